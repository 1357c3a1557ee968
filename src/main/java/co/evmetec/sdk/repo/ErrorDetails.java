package co.evmetec.sdk.repo;

/**
 * Plain holder for an error code, its text and whether the charge was paid.
 */
public class ErrorDetails {
    public int code;
    public String text;
    public boolean paid;
}
