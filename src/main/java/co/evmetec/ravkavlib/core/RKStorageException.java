package co.evmetec.ravkavlib.core;

/**
 * The card storage lacks what a transaction needs (no card read, no card number).
 */
public class RKStorageException extends Exception {
    public RKStorageException(String message) {
        super(message);
    }
}
