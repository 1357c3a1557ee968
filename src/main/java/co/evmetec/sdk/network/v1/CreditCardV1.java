/*
 * Gson model of one saved card, holding its token, last digits and expiry date as the server's
 * strings.
 */
package co.evmetec.sdk.network.v1;

import com.google.gson.annotations.SerializedName;

/**
 * A saved credit card.
 */
public class CreditCardV1 {
    public String token;
    @SerializedName("last_digits")
    public String lastDigits;
    @SerializedName("expiry_date")
    public String expiryDate;
}
