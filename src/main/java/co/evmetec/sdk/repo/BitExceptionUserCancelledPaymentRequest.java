package co.evmetec.sdk.repo;

/** The user cancelled the payment request. */
public class BitExceptionUserCancelledPaymentRequest extends Exception {
    public BitExceptionUserCancelledPaymentRequest() {
    }
}
