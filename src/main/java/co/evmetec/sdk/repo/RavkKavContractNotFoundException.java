package co.evmetec.sdk.repo;

/** The server does not know the contract that was to be bought. */
public class RavkKavContractNotFoundException extends Exception {
    public RavkKavContractNotFoundException() {
    }
}
