package co.evmetec.sdk.repo;

/** The kiosk PIN could not be verified. */
public class POSVerifyPinCodetException extends Exception {
    public POSVerifyPinCodetException() {
    }

    public POSVerifyPinCodetException(Throwable cause) {
        super(cause);
    }
}
