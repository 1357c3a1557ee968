/*
 * Sends the wanted profile with the card's valid contracts as SimpleCardContract entries. With no
 * constructor, callers assign both fields, and an unset profile id goes out as 0.
 */
package co.evmetec.sdk.network.v1.requests;

import co.evmetec.sdk.network.v1.models.SimpleCardContract;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * POST checkInaccessibleStoredValueRefund.
 */
public class CheckRefundForProfilePersonalizationRequestBody {
    @SerializedName("requested_profile_id")
    public int requestedProfileId;
    @SerializedName("valid_card_contracts")
    public ArrayList<SimpleCardContract> validCardContracts;
}
