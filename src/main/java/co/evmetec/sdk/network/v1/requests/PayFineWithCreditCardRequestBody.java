/*
 * Pays one fine with a card token, the card's company and its expiry date; there is no
 * constructor, so callers assign every field.
 */
package co.evmetec.sdk.network.v1.requests;

import com.google.gson.annotations.SerializedName;

/**
 * POST fine/payment/pos/cc.
 */
public class PayFineWithCreditCardRequestBody {
    @SerializedName("fine_id")
    public String fineId;
    @SerializedName("credit_card_token")
    public String creditCardToken;
    @SerializedName("credit_card_company")
    public String creditCardCompany;
    @SerializedName("credit_card_expire_date")
    public String creditCardExpireDate;
}
