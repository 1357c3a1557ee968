package co.evmetec.ravkavlib.core;

/**
 * Checked exception for card failures, built from either a message or a cause.
 */
public class CardException extends Exception {
    /**
     * Constructs a new CardException.
     *
     * @param s the exception message
     */
    public CardException(String s) {
        super(s);
    }

    /**
     * Constructs a new CardException.
     *
     * @param cause the underlying cause
     */
    public CardException(Throwable cause) {
        super(cause);
    }
}
