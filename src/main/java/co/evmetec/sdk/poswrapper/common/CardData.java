package co.evmetec.sdk.poswrapper.common;

/**
 * A payment card read from a magnetic stripe: number, two-digit expiry year and month, and the
 * holder's name and raw track where the reader gives them.
 */
public class CardData {
    public String cardNumber;
    public String expiryYear;
    public String expiryMonth;
    public String cardholderName;
    public String track;

    public CardData(String cardNumber, String expiryYear, String expiryMonth) {
        this.cardNumber = cardNumber;
        this.expiryYear = expiryYear;
        this.expiryMonth = expiryMonth;
    }
}
