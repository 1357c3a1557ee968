package co.evmetec.sdk.repo;

/** The card could not be assigned to the phone. */
public class AssignRavkavToPhoneException extends Exception {
    public AssignRavkavToPhoneException() {
    }

    public AssignRavkavToPhoneException(Throwable cause) {
        super(cause);
    }
}
