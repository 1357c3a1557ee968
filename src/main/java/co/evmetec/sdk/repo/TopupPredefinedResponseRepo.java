package co.evmetec.sdk.repo;

/** How a predefined top-up ended: error 0 is success, any other code names the failure. */
public class TopupPredefinedResponseRepo {
    public int error;
    public String errorMsg;
    /** The server's own result code, when the server gave one (error 2). */
    public Integer serverError;
}
