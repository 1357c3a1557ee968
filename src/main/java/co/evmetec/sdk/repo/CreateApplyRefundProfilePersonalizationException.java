package co.evmetec.sdk.repo;

/** A refund for a profile personalization could not be requested. */
public class CreateApplyRefundProfilePersonalizationException extends Exception {
    public CreateApplyRefundProfilePersonalizationException() {
    }

    public CreateApplyRefundProfilePersonalizationException(Throwable cause) {
        super(cause);
    }
}
