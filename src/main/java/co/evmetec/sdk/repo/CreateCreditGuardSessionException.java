package co.evmetec.sdk.repo;

/** No payment gateway session could be opened. */
public class CreateCreditGuardSessionException extends Exception {
    public CreateCreditGuardSessionException() {
    }
}
