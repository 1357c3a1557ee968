package co.evmetec.sdk.repo;

/**
 * Plain holder for a status code, message and success flag.
 */
public class StatusInfo {
    public int code;
    public String message;
    public boolean success;
}
