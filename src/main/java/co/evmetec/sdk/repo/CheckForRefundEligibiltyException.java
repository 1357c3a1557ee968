package co.evmetec.sdk.repo;

/** The refund eligibility of a contract could not be checked: the reason, or the server's bad parameters, is the message. */
public class CheckForRefundEligibiltyException extends Exception {
    public CheckForRefundEligibiltyException() {
    }

    public CheckForRefundEligibiltyException(String message) {
        super(message);
    }

    public CheckForRefundEligibiltyException(Throwable cause) {
        super(cause);
    }
}
