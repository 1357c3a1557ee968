package co.evmetec.sdk.repo;

/** No top-up token could be had for the card: the reason is the message. */
public class RavkavCreateTokenException extends Exception {
    public RavkavCreateTokenException() {
    }

    public RavkavCreateTokenException(String message) {
        super(message);
    }

    public RavkavCreateTokenException(Throwable cause) {
        super(cause);
    }
}
