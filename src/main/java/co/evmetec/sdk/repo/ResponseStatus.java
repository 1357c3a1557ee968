package co.evmetec.sdk.repo;

/**
 * Plain holder for a status code, message and error flag.
 */
public class ResponseStatus {
    public int code;
    public String message;
    public boolean isError;
}
