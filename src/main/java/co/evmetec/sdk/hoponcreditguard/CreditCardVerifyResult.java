package co.evmetec.sdk.hoponcreditguard;

/**
 * What the payment gateway answered to a card verification (doDeal), as CreditGuardClient parses
 * it: the result code (0 approved), its message, the transaction, and the card's token (cardId),
 * mask, type, brand and company.
 */
public class CreditCardVerifyResult {
    public int resultCode;
    public String userMessage;
    public String tranId;
    public String cardId;
    public String cardMask;
    public String cardType;
    public String cardBrand;
    public String creditCompany;
}
