package co.evmetec.sdk.repo;

/** The server has no credit card to charge: its status code. */
public class CreditCardMissingException extends Exception {
    public final int code;

    public CreditCardMissingException(String message, int code) {
        super(message);
        this.code = code;
    }
}
