/*
 * Holds the JSON body for buying a contract with a coupon token, and can be created only through
 * the nested Builder because the constructor is private. The Builder collects values through
 * chained setters, then build() copies them onto a fresh body. On the way it turns a positive
 * millisecond timestamp into a UTC date string and keeps the price only when it is positive. Gson
 * writes each field under the key named in its @SerializedName, and the three device fields are
 * read from android.os.Build when the body is constructed.
 */
package co.evmetec.sdk.network.v1;

import android.os.Build;

import co.evmetec.ravkavlib.core.EvmeTecCardDump;
import co.evmetec.sdk.network.v1.models.RavkavCardStatus;

import com.google.gson.annotations.SerializedName;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BuyContractCodeCouponRequestBody {
    private static final String DATE_PATTERN = "yyyy-MM-dd";


    public static final String DEVICE_MANUFACTURER_QUERY_PARAM = "device_manufacturer";
    public static final String DEVICE_MODEL_CODE_QUERY_PARAM = "device_model_code";
    public static final String DEVICE_MODEL_NAME_QUERY_PARAM = "device_model_name";


    @SerializedName("couponToken")
    public String couponToken;

    @SerializedName("card_serial")
    public long card_serial;

    @SerializedName("contract_id")
    public int contract_id;

    @SerializedName("ravkav_status")
    public RavkavCardStatus ravkavCardStatus;

    @SerializedName("holderNumber")
    public long holderNumber;

    @SerializedName("startDate")
    public String startDate;

    /**
     * Private with no getter, yet still serialized, since Gson reads fields reflectively whatever
     * their access.
     */
    @SerializedName("card_dump")
    private EvmeTecCardDump cardDump;

    /**
     * Boxed, so it stays null unless build() sees a positive price.
     */
    @SerializedName("flexible_credit_value_price")
    public Integer price;

    /**
     * Filled from android.os.Build when the body is created, so each body names the phone that
     * built it.
     */
    @SerializedName(DEVICE_MANUFACTURER_QUERY_PARAM)
    public final String device_manufacturer = Build.MANUFACTURER;

    @SerializedName(DEVICE_MODEL_CODE_QUERY_PARAM)
    public final String device_model_code = Build.DEVICE;

    @SerializedName(DEVICE_MODEL_NAME_QUERY_PARAM)
    public final String device_model_name = Build.MODEL;

    /**
     * Formats epoch milliseconds as yyyy-MM-dd in UTC rather than the device zone: 86399999 gives
     * 1970-01-01 even where local time has already passed midnight. A new SimpleDateFormat is made
     * on each call, so no formatter is shared.
     */
    @Deprecated
    private void setStartDate(long startDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.startDate = simpleDateFormat.format(startDate);
    }


    private BuyContractCodeCouponRequestBody() {

    }

    public static class Builder {
        private int contractId;
        private long cardSerial;
        public long holderNumber;
        private RavkavCardStatus ravkavCardStatus;
        private long startMillis;
        private String startDate;
        private String couponToken;
        private EvmeTecCardDump cardDump;
        private int price;

        /**
         * Each call builds a new body from the Builder's current values, and setters called
         * afterwards leave earlier bodies unchanged.
         */
        public BuyContractCodeCouponRequestBody build() {
            BuyContractCodeCouponRequestBody body = new BuyContractCodeCouponRequestBody();
            body.contract_id = contractId;
            body.card_serial = cardSerial;

            // 0, the default when timestamp() was never called, and negative values skip the
            // formatting.
            if (startMillis > 0) {
                 body.setStartDate(startMillis);
            }
            if (null != startDate) {
                body.startDate = startDate;
            }
            // A price of 0 or below counts as unset, so the body's price stays null.
            if (price > 0) {
                body.price = price;
            }

            body.couponToken = couponToken;
            body.cardDump = cardDump;
            body.holderNumber = holderNumber;
            body.ravkavCardStatus = ravkavCardStatus;

            return body;
        }


        public Builder holderNumber(long holderNumber) {
            this.holderNumber = holderNumber;
            return this;
        }


        @Deprecated
        public Builder timestamp(long startMillis) {
            this.startMillis = startMillis;
            return this;
        }

        public Builder contractId(int contractId) {
            this.contractId = contractId;
            return this;
        }

        public Builder tagId(long cardSerial) {
            this.cardSerial = cardSerial;
            return this;
        }

        public Builder couponToken(String couponToken) {
            this.couponToken = couponToken;
            return this;
        }

        public Builder cardDump(EvmeTecCardDump mCardDump) {
            this.cardDump = mCardDump;
            return this;
        }

        public Builder cardStatus(RavkavCardStatus ravkavCardStatus) {
            this.ravkavCardStatus = ravkavCardStatus;
            return this;
        }

    }

}
