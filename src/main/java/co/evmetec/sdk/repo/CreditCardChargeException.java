package co.evmetec.sdk.repo;

/** The server refused to charge the credit card: its status code and the card's error code. */
public class CreditCardChargeException extends Exception {
    public final int code;
    public final int cardErrorCode;

    public CreditCardChargeException(String message, int code, int cardErrorCode) {
        super(message);
        this.code = code;
        this.cardErrorCode = cardErrorCode;
    }
}
