package co.evmetec.ravkavlib.core;

/**
 * The card did not accept SELECT of the Rav-Kav application before a write.
 */
public class RavKavSelectApplicationException extends Exception {
    public RavKavSelectApplicationException(String message) {
        super(message);
    }
}
