/*
 * Gson model of a card coupon that also implements Parcelable. writeToParcel flattens the fields
 * in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order. Adding or moving a field therefore means changing both methods in step, or every
 * later value is read into the wrong field.
 */
package co.evmetec.sdk.network.v1.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A coupon of the card (GET ravKavCoupon); couponValue is in agorot. Parcelable, so a list of
 * them travels in a dialog's arguments.
 */
public class CouponV1 implements Parcelable {
    @SerializedName("contract_id")
    public Integer contractId;
    @SerializedName("contract_start_date")
    public Date contractStartDate;
    @SerializedName("coupon_institute_code")
    public int couponInstituteCode;
    @SerializedName("coupon_institute_name")
    public String couponInstituteName;
    @SerializedName("coupon_value")
    public int couponValue;
    @SerializedName("coupon_value_type")
    public String couponValueType;
    @SerializedName("operator_id")
    public String operatorId;

    public CouponV1() {
    }

    protected CouponV1(Parcel in) {
        // readValue pairs with writeValue, which records null as well as a number, so a missing
        // contractId comes back as null.
        contractId = (Integer) in.readValue(Integer.class.getClassLoader());
        long date = in.readLong();
        // -1 marks a missing start date. Any other long is the Date's milliseconds since the
        // epoch.
        contractStartDate = date == -1 ? null : new Date(date);
        couponInstituteCode = in.readInt();
        couponInstituteName = in.readString();
        couponValue = in.readInt();
        couponValueType = in.readString();
        operatorId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(contractId);
        // Parcel has no Date method, so the date travels as getTime() milliseconds, with -1
        // written for null.
        dest.writeLong(contractStartDate == null ? -1 : contractStartDate.getTime());
        dest.writeInt(couponInstituteCode);
        dest.writeString(couponInstituteName);
        dest.writeInt(couponValue);
        dest.writeString(couponValueType);
        dest.writeString(operatorId);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild coupons from a Parcel. newArray supplies
     * typed arrays when a list is unparcelled.
     */
    public static final Creator<CouponV1> CREATOR = new Creator<CouponV1>() {
        @Override
        public CouponV1 createFromParcel(Parcel in) {
            return new CouponV1(in);
        }

        @Override
        public CouponV1[] newArray(int size) {
            return new CouponV1[size];
        }
    };
}
