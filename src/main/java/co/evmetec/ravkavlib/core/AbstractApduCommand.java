package co.evmetec.ravkavlib.core;

/**
 * Abstract base class for APDU command objects.
 */
public abstract class AbstractApduCommand extends RavKavDecoderBase {
    /**
     * Subclasses define both reset and the status text.
     */
    public abstract int reset();

    public abstract String getStatus();
}
