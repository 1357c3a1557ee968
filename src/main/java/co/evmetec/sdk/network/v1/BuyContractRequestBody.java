/*
 * Holds the JSON body of a contract purchase, combining card, contract, payment, coupon,
 * train-station, student-profile and device data in one object. The private constructor leaves
 * Builder.build() as the only way to create it: the Builder gathers values through chained setters
 * and build() copies them onto a new body in one pass. Several inputs are copied only under a
 * condition, namely positive millis or price, a non-null date string, stations and student data,
 * so anything never set keeps its Java default on the body. A non-null StudentDataV1 fans out into
 * twelve personal, profile and document fields and turns on writeContractAndProfile.
 */
package co.evmetec.sdk.network.v1;

import android.os.Build;

import co.evmetec.ravkavlib.core.EvmeTecCardDump;
import co.evmetec.sdk.network.v1.models.RavkavCardStatus;

import com.google.gson.annotations.SerializedName;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BuyContractRequestBody {
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    public static final String DEVICE_MANUFACTURER_QUERY_PARAM = "device_manufacturer";
    public static final String DEVICE_MODEL_CODE_QUERY_PARAM = "device_model_code";
    public static final String DEVICE_MODEL_NAME_QUERY_PARAM = "device_model_name";


    @SerializedName("validationUid")
    public String validation3dsUid;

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

    @SerializedName("couponToken")
    public String couponToken;

    @SerializedName("academicSchoolYear")
    public String academicSchoolYear;

    @SerializedName("academicDocName")
    public String academicDocName;

    @SerializedName("studentDocName")
    public String studentDocName;

    /**
     * Stays 0 when there is no student data or the student data has no academy.
     */
    @SerializedName("universityId")
    public int universityId;

    @SerializedName("card_serial")
    public long card_serial;

    @SerializedName("ravkav_status")
    public RavkavCardStatus ravkavCardStatus;

    @SerializedName("numberOfPayments")
    public int numberOfPayments;

    /**
     * Boxed and copied as is from the Builder, so it is null until couponInstituteCode(...) is
     * called, and after that even 0 is sent.
     */
    @SerializedName("couponInstituteCode")
    public Integer couponInstituteCode;

    @SerializedName("holderProfDate")
    public String holderProfDate;

    @SerializedName("contract_id")
    public int contract_id;

    /**
     * Only build() sets this, to true, and only when student data was given.
     */
    @SerializedName("writeContractAndProfile")
    public boolean writeContractAndProfile;

    @SerializedName("startDate")
    public String startDate;

    @SerializedName("holderNumber")
    public long holderNumber;

    @SerializedName("payment_data")
    public String paymentData;

    @SerializedName("stored_value_cents")
    public Integer storedValueCents;

    /**
     * Declared as Object, so the JSON shape comes from whatever object the caller passed to
     * requestData(...).
     */
    @SerializedName("request_data")
    public Object requestData;

    @SerializedName("promotion_code")
    public String promotionCode;

    @SerializedName("holderProfCode")
    public int holderProfCode;

    /**
     * Null unless the Builder held a positive price.
     */
    @SerializedName("flexible_credit_value_price")
    public Integer price;

    @SerializedName("orig_station")
    public Long trainOrigin;

    @SerializedName("des_station")
    public Long trainDestination;

    @SerializedName("bit_reference_key")
    public String bitReferenceKey;

    /**
     * Private with no getter but still serialized, because Gson reads fields reflectively.
     */
    @SerializedName("card_dump")
    private EvmeTecCardDump cardDump;

    /**
     * Read from android.os.Build when the body is created, so each body describes the phone that
     * built it.
     */
    @SerializedName(DEVICE_MANUFACTURER_QUERY_PARAM)
    public final String device_manufacturer = Build.MANUFACTURER;

    @SerializedName(DEVICE_MODEL_CODE_QUERY_PARAM)
    public final String device_model_code = Build.DEVICE;

    @SerializedName(DEVICE_MODEL_NAME_QUERY_PARAM)
    public final String device_model_name = Build.MODEL;

    /**
     * Turns epoch milliseconds into a yyyy-MM-dd string in UTC, so the date does not shift with
     * the device zone. For example, 0 would give 1970-01-01, though build() only calls this for
     * positive values. A fresh SimpleDateFormat per call keeps formatter state from being shared.
     */
    @Deprecated
    private void setStartDate(long startDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.startDate = simpleDateFormat.format(startDate);
    }


    private BuyContractRequestBody() {

    }

    public static class Builder {
        private int contractId;
        private long cardSerial;
        /**
         * When non-null, build() copies its profile, identity and document fields onto the body.
         */
        private StudentDataV1 studentData;
        private int numberOfPayments;
        /**
         * Boxed so that, if left unset, the body's code is null rather than 0.
         */
        private Integer couponInstituteCode;
        private long startMillis;
        private String startDate;
        private Long trainOrigin;
        private Long trainDestination;
        public String bitReferenceKey;
        private EvmeTecCardDump cardDump;

        private String couponToken;
        private int price;
        private long holderNumber;
        private String validation3dsUid;

        /**
         * Copies the Builder's current values onto a new body. Calling it twice yields two
         * separate bodies, and later setter calls don't change bodies already built.
         */
        public BuyContractRequestBody build() {
            BuyContractRequestBody body = new BuyContractRequestBody();
            body.contract_id = contractId;
            body.card_serial = cardSerial;
            body.numberOfPayments = numberOfPayments;
            body.couponInstituteCode = couponInstituteCode;

            if (startMillis > 0) {
                body.setStartDate(startMillis);
            }
            // This runs after the millis path, so a date string given through setStartDate
            // overrides a date derived from millis.
            if (null != startDate) {
                body.startDate = startDate;
            }

            // 0, the default, and negative prices count as unset; for example setPrice(0) leaves
            // body.price null while setPrice(1500) sends 1500.
            if (price > 0) {
                body.price = price;
            }


            // Student data switches the request to writing both contract and profile, and supplies
            // the holder's profile, identity and document fields.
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

                // Without an academy, universityId keeps its default of 0.
                if (null != studentData.academy) {
                    body.universityId = studentData.academy.id;
                }
                body.ravkavDocName = studentData.ravKavDocName;
            }
            body.couponToken = couponToken;

            if (trainOrigin != null) {
                body.trainOrigin = trainOrigin;
            }
            if (trainDestination != null) {
                body.trainDestination = trainDestination;
            }
            body.bitReferenceKey = bitReferenceKey;
            body.cardDump = cardDump;
            body.holderNumber = holderNumber;
            body.validation3dsUid = validation3dsUid;
            body.ravkavCardStatus = ravkavCardStatus;
            body.paymentData = paymentData;
            body.storedValueCents = storedValueCents;
            body.requestData = requestData;
            body.promotionCode = promotionCode;
            return body;
        }

        /**
         * The int is autoboxed into the Builder's Integer, so once this is called any value, 0
         * included, reaches the body.
         */
        public Builder couponInstituteCode(int couponInstituteCode) {
            this.couponInstituteCode = couponInstituteCode;
            return this;
        }

        public Builder setPrice(int price) {
            this.price = price;
            return this;
        }

        public Builder paymentsNumber(int numberOfPayments) {
            this.numberOfPayments = numberOfPayments;
            return this;
        }

        /**
         * The string is sent as given, with no check against the yyyy-MM-dd pattern used for
         * millis.
         */
        public Builder setStartDate(String startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder setValidation3dsUid(String validation3dsUid) {
            this.validation3dsUid = validation3dsUid;
            return this;
        }

        public Builder holderNumber(long holderNumber) {
            this.holderNumber = holderNumber;
            return this;
        }


        public Builder contractId(int contractId) {
            this.contractId = contractId;
            return this;
        }

        public Builder cardSerial(long cardSerial) {
            this.cardSerial = cardSerial;
            return this;
        }

        /**
         * Passing null drops earlier student data, so build() then sets none of the student fields
         * and leaves writeContractAndProfile false.
         */
        public Builder setStudentData(StudentDataV1 studentData) {
            this.studentData = studentData;
            return this;
        }


        public Builder bitReferenceKey(String bitReferenceKey) {
            this.bitReferenceKey = bitReferenceKey;
            return this;
        }

        public Builder cardDump(EvmeTecCardDump cardDump) {
            this.cardDump = cardDump;
            return this;
        }
        
        RavkavCardStatus ravkavCardStatus;

        public Builder cardStatus(RavkavCardStatus ravkavCardStatus) {
            this.ravkavCardStatus = ravkavCardStatus;
            return this;
        }

        /**
         * Unlike price, these four are copied by build() with no check, so each is null until its
         * setter is called.
         */
        private String paymentData;
        private Integer storedValueCents;
        private Object requestData;
        private String promotionCode;

        public Builder paymentData(String paymentData) {
            this.paymentData = paymentData;
            return this;
        }

        /**
         * The flexible amount of a stored-value contract, in agorot.
         */
        public Builder storedValueCents(Integer storedValueCents) {
            this.storedValueCents = storedValueCents;
            return this;
        }

        /**
         * The predefined flow's request, sent as it is.
         */
        public Builder requestData(Object requestData) {
            this.requestData = requestData;
            return this;
        }

        public Builder promotionCode(String promotionCode) {
            this.promotionCode = promotionCode;
            return this;
        }
    }

}
