package co.evmetec.ravkavlib.core;

/**
 * The card-write service's answer to an open transaction: whether the call succeeded and the XML
 * it returned.
 */
public class CardInfo {
    public boolean success;
    public String response;

    public CardInfo(boolean success, String response) {
        this.success = success;
        this.response = response;
    }
}
