package co.evmetec.sdk.repo;

/** A fine could not be paid by credit card. */
public class FinePaymentPayWithCreditCardException extends Exception {
    public FinePaymentPayWithCreditCardException() {
    }

    public FinePaymentPayWithCreditCardException(String message) {
        super(message);
    }

    public FinePaymentPayWithCreditCardException(Throwable cause) {
        super(cause);
    }
}
