package co.evmetec.sdk.repo;

/** The kiosk's budget does not cover the sale; the server's message says so. */
public class POSBudgetException extends Exception {
    public POSBudgetException(String message) {
        super(message);
    }
}
