package co.evmetec.sdk.repo;

/** The server refused the stored credentials (status code 1): the user must sign in again. */
public class AuthException extends Exception {
    public AuthException() {
    }
}
