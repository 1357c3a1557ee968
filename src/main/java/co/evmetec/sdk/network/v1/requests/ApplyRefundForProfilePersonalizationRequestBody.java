/*
 * Adds the refund method and the refund's payment details to the inherited profile request; Gson
 * writes the inherited and the added fields into one JSON object.
 */
package co.evmetec.sdk.network.v1.requests;

import com.google.gson.annotations.SerializedName;

/**
 * POST applyPersonalizationRefund: the profile request with how the stored value is refunded.
 */
public class ApplyRefundForProfilePersonalizationRequestBody extends ApplyForProfileRequestBody {
    @SerializedName("refund_method")
    public String refundMethod;
    @SerializedName("slip_id")
    public String slipId;
    @SerializedName("card_token")
    public String cardToken;
    @SerializedName("card_expiry")
    public String cardExpiry;
    @SerializedName("auth_number")
    public String authNumber;

    /**
     * Only passes the profile id up; the five refund fields start null.
     */
    public ApplyRefundForProfilePersonalizationRequestBody(int requestedProfileId) {
        super(requestedProfileId);
    }
}
