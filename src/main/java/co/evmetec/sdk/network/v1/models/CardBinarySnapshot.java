/*
 * Gson model carrying the card's record contents as strings under card_binary_snapshot_* keys. It
 * holds the environment and holder, the contract, three event-log records, the contract counter
 * and the special event, plus one numeric pointer.
 */
package co.evmetec.sdk.network.v1.models;

import com.google.gson.annotations.SerializedName;

/**
 * The card records as last read (hex), sent with a charging status.
 */
public class CardBinarySnapshot {
    @SerializedName("card_binary_snapshot_environment_and_holder")
    public String cardBinarySnapshotEnvironmentAndHolder;
    @SerializedName("card_binary_snapshot_contract")
    public String cardBinarySnapshotContract;
    @SerializedName("card_binary_snapshot_event_log_record1")
    public String cardBinarySnapshotEventLogRecord1;
    @SerializedName("card_binary_snapshot_event_log_record2")
    public String cardBinarySnapshotEventLogRecord2;
    @SerializedName("card_binary_snapshot_event_log_record3")
    public String cardBinarySnapshotEventLogRecord3;
    @SerializedName("card_binary_snapshot_contract_counter")
    public String cardBinarySnapshotContractCounter;
    @SerializedName("card_binary_snapshot_special_event")
    public String cardBinarySnapshotSpecialEvent;
    /**
     * This is the one non-string field. As an Integer it can stay null, where a primitive int
     * would always carry a number, defaulting to 0.
     */
    @SerializedName("card_binary_snapshot_transaction_contract_pointer")
    public Integer cardBinarySnapshotTransactionContractPointer;
}
