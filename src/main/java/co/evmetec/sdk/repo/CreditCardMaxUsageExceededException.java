package co.evmetec.sdk.repo;

/** The credit card was used more times than the server allows. */
public class CreditCardMaxUsageExceededException extends Exception {
    public CreditCardMaxUsageExceededException() {
    }
}
