package co.evmetec.sdk.repo;

/** A cash sale needs the kiosk PIN and none was entered. */
public class POSPinCodeMissingException extends Exception {
    public POSPinCodeMissingException() {
    }
}
