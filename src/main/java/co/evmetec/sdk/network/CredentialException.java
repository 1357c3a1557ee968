package co.evmetec.sdk.network;

/**
 * The stored credentials are missing or can't be read.
 */
public class CredentialException extends Exception {
    public CredentialException(String message) {
        super(message);
    }

    public CredentialException(Throwable cause) {
        super(cause);
    }
}
