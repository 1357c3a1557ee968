package co.evmetec.sdk.repo;

/** A credit-card charge for an additional item: the card as typed or swiped. */
public class TransactionRequest {
    public String cardNumber;
    public String track;
    public String cardYear;
    public String cardMonth;
    public String idNumber;
    public String nameOnCard;
    public boolean isManual;
    public String dealId;
    public String cvv;

    /** MMYY, as the payment gateway reads it. */
    public String getCardExpiration() {
        return cardMonth + cardYear;
    }
}
