package co.evmetec.sdk.repo;

/**
 * Plain holder for a status code, message and error flag.
 */
public class StatusInfo {
    public int code;
    public String message;
    public boolean isError;
}
