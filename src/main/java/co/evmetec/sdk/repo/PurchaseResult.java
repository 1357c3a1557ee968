package co.evmetec.sdk.repo;

/** How a sale ended: code 0 is success, any other code names the failure; message is the server's text. */
public class PurchaseResult {
    public int code;
    public String message;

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
