package co.evmetec.sdk.repo;

/** A refund that was sent, as its receipt shows it: the amount, the card's tag id, and for a credit-card refund the card. */
public class RefundRequestParams {
    public Integer refundCents;
    public Long tagId;
    private String last4Digits;
    private String cardSerial;
    private String cardToken;

    public void setLast4Digits(String last4Digits) {
        this.last4Digits = last4Digits;
    }

    public void setCardSerial(String cardSerial) {
        this.cardSerial = cardSerial;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public String getLast4Digits() {
        return last4Digits;
    }

    public String getCardToken() {
        return cardToken;
    }
}
