/*
 * Holds the JSON body of a contract purchase paid by card. It carries a card token, credit
 * company, issuer, expiry string and card type alongside the contract id, card serial, coupon,
 * price and optional student data. The constructor is private, so bodies come only from
 * Builder.build(), which copies the collected values onto a new body in one pass. The price is a
 * nullable Integer copied without a check, while the institute code is an int kept only when
 * positive. A non-null StudentDataV1 fills the personal and document fields and sets
 * writeContractAndProfile, and the device fields are read from android.os.Build.
 */
package co.evmetec.sdk.network.v1;

import android.os.Build;

import co.evmetec.ravkavlib.core.EvmeTecCardDump;

import com.google.gson.annotations.SerializedName;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BuyContractWithCCRequestBody {
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    public static final String DEVICE_MANUFACTURER_QUERY_PARAM = "device_manufacturer";
    public static final String DEVICE_MODEL_CODE_QUERY_PARAM = "device_model_code";
    public static final String DEVICE_MODEL_NAME_QUERY_PARAM = "device_model_name";


    @SerializedName("cardType")
    public String cardType;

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

    /**
     * Stays 0 without student data or without an academy in it.
     */
    @SerializedName("universityId")
    public int universityId;

    @SerializedName("cc_exp_date")
    public String creditCardExpireDate;

    @SerializedName("cc_token")
    public String creditCardToken;

    @SerializedName("cc_credit_company")
    public String creditCardCompany;

    @SerializedName("issuerCreditCompany")
    public String issuerCreditCompany;


    @SerializedName("couponToken")
    public String couponToken;

    @SerializedName("card_serial")
    public long card_serial;

    @SerializedName("contract_id")
    public int contract_id;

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
     * Set to true only by build(), and only when student data is present.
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
     * Copied as is from the Builder, so it is null when price(...) was not called or was given
     * null, and 0 is sent as 0.
     */
    @SerializedName("flexible_credit_value_price")
    public Integer price;

    /**
     * Private with no getter but still serialized, since Gson reads fields reflectively.
     */
    @SerializedName("card_dump")
    private EvmeTecCardDump cardDump;

    /**
     * Read from android.os.Build at construction, so each body names the phone that built it.
     */
    @SerializedName(DEVICE_MANUFACTURER_QUERY_PARAM)
    public final String device_manufacturer = Build.MANUFACTURER;

    @SerializedName(DEVICE_MODEL_CODE_QUERY_PARAM)
    public final String device_model_code = Build.DEVICE;

    @SerializedName(DEVICE_MODEL_NAME_QUERY_PARAM)
    public final String device_model_name = Build.MODEL;

    /**
     * Formats epoch milliseconds as yyyy-MM-dd in UTC; 86400000 gives 1970-01-02 whatever the
     * device zone. Each call makes its own SimpleDateFormat, so no formatter is shared.
     */
    @Deprecated
    private void setStartDate(long startDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.startDate = simpleDateFormat.format(startDate);
    }

    @SerializedName("validation3dsUid")
    public String validation3dsUid;


    /**
     * Private, so instances come only from Builder.build().
     */
    private BuyContractWithCCRequestBody() {

    }

    public static class Builder {
        private int contractId;
        private long cardSerial;
        private StudentDataV1 studentData;
        private int numberOfPayments;
        private String creditCardToken;

        private String creditCardCompany;
        private String issuerCreditCompany;
        private String creditCardExpireDate;
        private long startMillis;
        private String startDate;
        private String couponToken;
        private EvmeTecCardDump cardDump;

        private Integer price;
        public long holderNumber;
        /**
         * Primitive, so an unset code is 0, which build() treats as no code.
         */
        private int couponInstituteCode;
        private String validation3dsUid;
        private String cardType;

        /**
         * Each call builds a new body from the Builder's current values, and later setter calls
         * leave built bodies unchanged.
         */
        public BuyContractWithCCRequestBody build() {
            BuyContractWithCCRequestBody body = new BuyContractWithCCRequestBody();
            body.contract_id = contractId;
            body.card_serial = cardSerial;
            body.numberOfPayments = numberOfPayments;
            // A code of 0, the default, or below leaves the body's code null; 37 would be sent as
            // 37.
            if (couponInstituteCode > 0) {
                body.couponInstituteCode = couponInstituteCode;
            }

            // 0, the default, and negative values skip the formatting.
            if (startMillis > 0) {
                body.setStartDate(startMillis);
            }

            // Checked after the millis path, so a non-null date string replaces a date formatted
            // from millis.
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

                // Without an academy, universityId keeps 0.
                if (null != studentData.academy) {
                    body.universityId = studentData.academy.id;
                }
                body.ravkavDocName = studentData.ravKavDocName;

            }
            body.couponToken = couponToken;
            body.creditCardToken = creditCardToken;
            body.creditCardCompany = creditCardCompany;

            body.issuerCreditCompany = issuerCreditCompany;
            body.creditCardExpireDate = creditCardExpireDate;
            body.price = price;
            body.cardDump = cardDump;
            body.holderNumber = holderNumber;

            body.cardType = cardType;
            body.validation3dsUid = validation3dsUid;

            return body;
        }

        public Builder couponInstituteCode(int couponInstituteCode) {
            this.couponInstituteCode = couponInstituteCode;
            return this;
        }

        public Builder installments(int numberOfPayments) {
            this.numberOfPayments = numberOfPayments;
            return this;
        }

        public Builder creditCardToken(String creditCardToken) {
            this.creditCardToken = creditCardToken;
            return this;
        }

        public Builder issuerCompany(String issuerCreditCompany) {
            this.issuerCreditCompany = issuerCreditCompany;
            return this;
        }


        public Builder validation3dsUid(String validation3dsUid) {
            this.validation3dsUid = validation3dsUid;
            return this;
        }

        public Builder creditCompany(String creditCardCompany) {
            this.creditCardCompany = creditCardCompany;
            return this;
        }


        /**
         * Takes epoch milliseconds; build() formats only positive values, as a UTC yyyy-MM-dd
         * date.
         */
        @Deprecated
        public Builder setStartMillis(long startMillis) {
            this.startMillis = startMillis;
            return this;
        }

        public Builder holderNumber(long holderNumber) {
            this.holderNumber = holderNumber;
            return this;
        }

        public Builder cardExpiration(String creditCardExpireDate) {
            this.creditCardExpireDate = creditCardExpireDate;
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

        /**
         * Passing null drops earlier student data, so build() sets no student fields and leaves
         * writeContractAndProfile false.
         */
        public Builder setStudentData(StudentDataV1 studentData) {
            this.studentData = studentData;
            return this;
        }

        public Builder price(Integer price) {
            this.price = price;
            return this;
        }

        public Builder cardDump(EvmeTecCardDump cardDump) {
            this.cardDump = cardDump;
            return this;
        }

        public Builder cardType(String cardType) {
            this.cardType = cardType;
            return this;
        }
    }

}
