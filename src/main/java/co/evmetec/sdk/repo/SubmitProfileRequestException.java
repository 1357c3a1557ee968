package co.evmetec.sdk.repo;

/** A profile request could not be sent. */
public class SubmitProfileRequestException extends Exception {
    public SubmitProfileRequestException() {
    }
}
