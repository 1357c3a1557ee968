/*
 * Describes a coupon charge for a passenger's phone. amountCents is a primitive long and always
 * sent, while contractId is boxed and may stay null. There is no constructor, so callers assign
 * each field.
 */
package co.evmetec.sdk.network.v1.requests;

import com.google.gson.annotations.SerializedName;

/**
 * POST coupons: charge Ravpass coupons.
 */
public class ChargeRPCouponsRequestBody {
    @SerializedName("phone")
    public String phone;
    @SerializedName("amount_cents")
    public long amountCents;
    @SerializedName("contract_id")
    public Integer contractId;
    @SerializedName("pin_code")
    public String pinCode;
    @SerializedName("cc_token")
    public String creditCardToken;
    @SerializedName("cc_expiration")
    public String creditCardExpiration;
}
