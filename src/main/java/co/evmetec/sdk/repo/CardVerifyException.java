package co.evmetec.sdk.repo;

import co.evmetec.sdk.hoponcreditguard.CreditCardVerifyResult;

/**
 * A card verification failed: the gateway declined the card (with its code and message), its
 * answer couldn't be read, or the request couldn't be sent.
 */
public class CardVerifyException extends Exception {
    public int errorType;
    public int errorCode;
    private String errorMessage;

    public CardVerifyException() {
    }

    public CardVerifyException(String message) {
        super(message);
        errorMessage = message;
    }

    public CardVerifyException(Throwable cause) {
        super(cause);
    }

    public CardVerifyException(CreditCardVerifyResult result) {
        this(result.resultCode, result.userMessage);
    }

    public CardVerifyException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
