package co.evmetec.sdk.network.v1;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A list of saved credit cards.
 */
public class CreditCardsListV1 {
    @SerializedName("credit_cards")
    public ArrayList<CreditCardV1> creditCards;
}
