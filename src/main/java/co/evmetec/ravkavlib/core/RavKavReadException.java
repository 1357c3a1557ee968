/*
 * Can carry no detail, a message, or the cause that stopped the read.
 */
package co.evmetec.ravkavlib.core;

/**
 * Reading a Rav-Kav card failed.
 */
public class RavKavReadException extends Exception {
    public RavKavReadException() {
    }

    public RavKavReadException(String message) {
        super(message);
    }

    public RavKavReadException(Throwable cause) {
        super(cause);
    }
}
