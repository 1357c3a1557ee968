/*
 * Holds a receipt's text and whether it has been printed.
 */
package co.evmetec.sdk.repo;

public class ReceiptInfo {
    public boolean printed;
    public String receiptText;
}
