package co.evmetec.ravkavlib.core;

/**
 * Checked wrapper for any failure while parsing XML results.
 */
public class XmlParseException extends Exception {
    /**
     * Constructs a new XmlParseException.
     *
     * @param cause the underlying cause
     */
    public XmlParseException(Throwable cause) {
        super(cause);
    }
}
