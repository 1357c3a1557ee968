package co.evmetec.sdk.repo;

/** How a sale ended: code 0 is success, any other code names the failure; message is the server's text. */
public class PurchaseResult {
    public int code;
    public String message;
    /** The 3-D Secure page a card purchase must pass first, when the gateway asks for one. */
    public String redirectUrl;

    public PurchaseResult() {
    }

    public PurchaseResult(int code) {
        this.code = code;
    }

    public PurchaseResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
