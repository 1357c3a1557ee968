package co.evmetec.sdk.network.v1.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A coupon of the card (GET ravKavCoupon); couponValue is in agorot.
 */
public class CouponV1 {
    @SerializedName("contract_id")
    public Integer contractId;
    @SerializedName("contract_start_date")
    public Date contractStartDate;
    @SerializedName("coupon_institute_code")
    public String couponInstituteCode;
    @SerializedName("coupon_institute_name")
    public String couponInstituteName;
    @SerializedName("coupon_value")
    public int couponValue;
    @SerializedName("coupon_value_type")
    public String couponValueType;
    @SerializedName("operator_id")
    public String operatorId;
}
