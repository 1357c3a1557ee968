package co.evmetec.sdk.hoponcreditguard;

/**
 * What the payment gateway answered to a card verification (doDeal), as CreditGuardClient parses
 * it: the result code (0 approved) and its text, the messages, the transaction, the card's token
 * (cardId), mask, type, brand and company, and the hosted payment page's address.
 */
public class CreditCardVerifyResult {
    public int resultCode;
    public String resultCodeText;
    public String userMessage;
    public String extendedUserMessage;
    public String tranId;
    public String cardId;
    public String cardMask;
    public String cardType;
    public String cardBrand;
    public String creditCompany;
    public String mpiHostedPageUrl;
}
