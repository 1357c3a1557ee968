/*
 * Describes one card contract inside profile requests: ApplyForProfileRequestBody and
 * CheckRefundForProfilePersonalizationRequestBody send lists of it as valid_card_contracts.
 */
package co.evmetec.sdk.network.v1.models;

import com.google.gson.annotations.SerializedName;

/**
 * A contract on the card as a profile request describes it.
 */
public class SimpleCardContract {
    @SerializedName("profile_id")
    public int profileId;
    public int ett;
    @SerializedName("counter_value")
    public int counterValue;
    @SerializedName("contract_type")
    public String contractType;

    /**
     * These are the three contract_type strings defined here; contractType itself is a plain
     * String and is not limited to them.
     */
    public static final String CONTRACT_TYPE_STORED_VALUE = "stored_value";
    public static final String CONTRACT_TYPE_MULTI_RIDE = "multi_ride";
    public static final String CONTRACT_TYPE_OTHER = "other";
}
