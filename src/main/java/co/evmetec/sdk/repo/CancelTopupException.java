package co.evmetec.sdk.repo;

/** A top-up could not be cancelled: the reason is the message or the cause. */
public class CancelTopupException extends Exception {
    public CancelTopupException() {
    }

    public CancelTopupException(String message) {
        super(message);
    }

    public CancelTopupException(Throwable cause) {
        super(cause);
    }
}
