package co.evmetec.sdk.repo;

/** The student renewal data could not be kept: no card, or no context. */
public class StudentRenewalStorageException extends Exception {
    public StudentRenewalStorageException(String message) {
        super(message);
    }
}
