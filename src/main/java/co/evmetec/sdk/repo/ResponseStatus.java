package co.evmetec.sdk.repo;

/**
 * Plain holder for a status code, message and success flag.
 */
public class ResponseStatus {
    public int code;
    public String message;
    public boolean success;
}
