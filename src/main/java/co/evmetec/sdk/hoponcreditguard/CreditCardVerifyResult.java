package co.evmetec.sdk.hoponcreditguard;

/**
 * What the payment gateway answered to a card verification (doDeal), as CreditGuardClient parses
 * it: the result code (0 approved) and the card's token, mask, type and company.
 */
public class CreditCardVerifyResult {
    public int resultCode;
    public String resultCodeText;
    public int status;
    public int errorCode;
    public String errorMessage;
    public String message;
    public String userMessage;
    public String extendedUserMessage;
    public String tranId;
    public String transactionId;
    public String authNumber;
    public String cardId;
    public String cardMask;
    public String cardToken;
    public String cardType;
    public String cardBrand;
    public String creditCompany;
    public String creditCardToken;
    public String creditCardCompany;
    public String issuerCompany;
    public String receiptCode;
    public String paymentDetails;
    public String mpiHostedPageUrl;
}
