package co.evmetec.sdk.repo;

/** The server refused the kiosk PIN; its message says why. */
public class POSBPinCodetException extends Exception {
    public POSBPinCodetException(String message) {
        super(message);
    }
}
