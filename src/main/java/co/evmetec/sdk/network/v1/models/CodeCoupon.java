package co.evmetec.sdk.network.v1.models;

import com.google.gson.annotations.SerializedName;

/**
 * A code coupon (GET codeCouponApp): a coupon bought with its token.
 */
public class CodeCoupon extends CouponV1 {
    @SerializedName("coupon_token")
    public String couponToken;
}
