package co.evmetec.sdk.repo;

/** The server refused to cancel a contract, or could not be asked; the message is shown to the user. */
public class CancelContractException extends Exception {
    public CancelContractException() {
    }

    public CancelContractException(String message) {
        super(message);
    }
}
