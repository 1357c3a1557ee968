package co.evmetec.ravkavlib.core;

/**
 * The remote SAM / card-write service failed or answered something unusable.
 */
public class RemoteSamWsException extends Exception {
    public RemoteSamWsException(String message) {
        super(message);
    }

    public RemoteSamWsException(String message, Throwable cause) {
        super(message, cause);
    }
}
