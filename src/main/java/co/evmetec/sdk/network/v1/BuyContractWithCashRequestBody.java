/*
 * Holds the JSON body of a contract purchase paid in cash. It starts with cashTransaction set to
 * true and carries a PIN code string alongside the contract id, card serial, coupon, price and
 * optional student data. The private constructor leaves Builder.build() as the only way to create
 * it. build() copies the Builder's values onto a fresh body, keeping the institute code only when
 * positive and the start date only when one was given. Device fields are read from
 * android.os.Build at construction.
 */
package co.evmetec.sdk.network.v1;

import android.os.Build;

import co.evmetec.ravkavlib.core.EvmeTecCardDump;

import com.google.gson.annotations.SerializedName;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BuyContractWithCashRequestBody {
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    public static final String DEVICE_MANUFACTURER_QUERY_PARAM = "device_manufacturer";
    public static final String DEVICE_MODEL_CODE_QUERY_PARAM = "device_model_code";
    public static final String DEVICE_MODEL_NAME_QUERY_PARAM = "device_model_name";


    /**
     * The constructor sets this to true, so every built body starts as a cash transaction.
     */
    @SerializedName("cashTransaction")
    public boolean cashTransaction;

    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("birthDate")
    public String birthDate;

    @SerializedName("personalId")
    public String personalId;

    @SerializedName("idDocName")
    public String idDocName;

    @SerializedName("ravKavDocName")
    public String ravkavDocName;

    @SerializedName("academicSchoolYear")
    public String academicSchoolYear;

    @SerializedName("academicDocName")
    public String academicDocName;

    @SerializedName("studentDocName")
    public String studentDocName;

    @SerializedName("universityId")
    public int universityId;

    @SerializedName("couponToken")
    public String couponToken;

    @SerializedName("card_serial")
    public long card_serial;

    @SerializedName("contract_id")
    public int contract_id;

    /**
     * Sent as given; null when setPinCode(...) was not called.
     */
    @SerializedName("pin_code")
    public String pinCode;

    @SerializedName("numberOfPayments")
    public int numberOfPayments;

    /**
     * Null unless the Builder's code was positive.
     */
    @SerializedName("couponInstituteCode")
    public Integer couponInstituteCode;

    @SerializedName("holderProfDate")
    public String holderProfDate;

    /**
     * True only when build() received student data.
     */
    @SerializedName("writeContractAndProfile")
    public boolean writeContractAndProfile;

    @SerializedName("holderProfCode")
    public int holderProfCode;

    @SerializedName("startDate")
    public String startDate;

    @SerializedName("holderNumber")
    public long holderNumber;

    /**
     * Copied as is, so null when setPrice(...) was never called or was given null.
     */
    @SerializedName("flexible_credit_value_price")
    public Integer price;

    /**
     * Private with no getter but still serialized, since Gson reads fields reflectively.
     */
    @SerializedName("card_dump")
    private EvmeTecCardDump cardDump;

    /**
     * Read from android.os.Build when the body is created.
     */
    @SerializedName(DEVICE_MANUFACTURER_QUERY_PARAM)
    public final String device_manufacturer = Build.MANUFACTURER;

    @SerializedName(DEVICE_MODEL_CODE_QUERY_PARAM)
    public final String device_model_code = Build.DEVICE;

    @SerializedName(DEVICE_MODEL_NAME_QUERY_PARAM)
    public final String device_model_name = Build.MODEL;

    /**
     * Formats epoch milliseconds as yyyy-MM-dd in UTC; 86399999 gives 1970-01-01 whatever the
     * device zone. A new SimpleDateFormat per call means no formatter is shared.
     */
    @Deprecated
    private void setStartDate(long startDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.startDate = simpleDateFormat.format(startDate);
    }


    /**
     * Private, so bodies come only from build(), and setting the flag here means no Builder path
     * leaves it false.
     */
    private BuyContractWithCashRequestBody() {
        this.cashTransaction = true;
    }

    public static class Builder {
        private int contractId;
        private long cardSerial;
        private StudentDataV1 studentData;

        private String pinCode;

        private long startMillis;
        private String startDate;
        private String couponToken;
        private EvmeTecCardDump cardDump;

        private Integer price;
        public long holderNumber;
        /**
         * Primitive, so an unset code is 0, which build() drops.
         */
        private int couponInstituteCode;

        /**
         * Builds a new body from the Builder's current values each time it is called, and later
         * setter calls leave earlier bodies unchanged.
         */
        public BuyContractWithCashRequestBody build() {
            BuyContractWithCashRequestBody body = new BuyContractWithCashRequestBody();
            body.contract_id = contractId;
            body.card_serial = cardSerial;
            body.pinCode = pinCode;

            // 0, the default, and negative codes leave the body's code null; 12 would be sent as
            // 12.
            if (couponInstituteCode > 0) {
                body.couponInstituteCode = couponInstituteCode;
            }

            // 0 and negative millis are skipped, so a date is only formatted when
            // setStartMillis(...) got a positive value.
            if (startMillis > 0) {
                body.setStartDate(startMillis);
            }

            if (null != startDate) {
                body.startDate = startDate;
            }

            // Student data turns on writing both contract and profile and copies the holder's
            // profile, identity and document fields.
            if (null != studentData) {
                body.writeContractAndProfile = true;

                body.academicSchoolYear = studentData.academicSchoolYear;
                body.holderProfDate = studentData.profileIdToExtendDate;
                body.holderProfCode = studentData.profileIdToExtendId;

                body.firstName = studentData.firstName;
                body.lastName = studentData.lastName;
                body.birthDate = studentData.birthDate;
                body.personalId = studentData.idNumber;

                body.idDocName = studentData.idDocName;
                body.academicDocName = studentData.academicDocName;
                body.studentDocName = studentData.studentDocName;

                // Without an academy, universityId stays 0.
                if (null != studentData.academy) {
                    body.universityId = studentData.academy.id;
                }
                body.ravkavDocName = studentData.ravKavDocName;
            }
            body.couponToken = couponToken;
            body.price = price;
            body.cardDump = cardDump;
            body.holderNumber = holderNumber;
            return body;
        }

        public Builder setCouponInstituteCode(int couponInstituteCode) {
            this.couponInstituteCode = couponInstituteCode;
            return this;
        }

        /**
         * Takes epoch milliseconds; build() formats only positive values.
         */
        @Deprecated
        public Builder setStartMillis(long startMillis) {
            this.startMillis = startMillis;
            return this;
        }

        public Builder setHolderNumber(long holderNumber) {
            this.holderNumber = holderNumber;
            return this;
        }

        public Builder setContractId(int contractId) {
            this.contractId = contractId;
            return this;
        }

        public Builder setCardSerial(long cardSerial) {
            this.cardSerial = cardSerial;
            return this;
        }

        /**
         * Passing null drops earlier student data, so build() sets no student fields.
         */
        public Builder setStudentData(StudentDataV1 studentData) {
            this.studentData = studentData;
            return this;
        }

        public Builder setPinCode(String pinCode) {
            this.pinCode = pinCode;
            return this;
        }

        public Builder setPrice(Integer price) {
            this.price = price;
            return this;
        }

        public Builder setCardDump(EvmeTecCardDump cardDump) {
            this.cardDump = cardDump;
            return this;
        }
    }

}
