package co.evmetec.sdk.repo;

/** The server refused the contract's validity dates. */
public class RavkKavContractInvalidDatesException extends Exception {
    public RavkKavContractInvalidDatesException() {
    }
}
