/*
 * Record of one card transaction: time, card, amount, terminal, type and station.
 */
package co.evmetec.sdk.database.entity;

import java.time.ZonedDateTime;

public class TransactionRecord {

    public int transactionId;
    public ZonedDateTime timestamp;
    public String cardNumber;
    /**
     * Sits beside amountCents, which is nullable and given in whole cents.
     */
    public double amount;
    public String terminalId;
    public String description;
    public String type;
    public String cardType;
    public Integer stationId;
    public Integer deviceId;
    public Long amountCents;
    public String currency;
}
