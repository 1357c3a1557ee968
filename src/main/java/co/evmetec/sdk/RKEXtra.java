/*
 * A central table of string constants used as bundle and intent extra keys, fragment tags, back
 * stack names, a support key and a cache id. Only the string values matter at runtime, so both
 * sides of a hand-off must use the same constant. Changing a value breaks anything stored or
 * queued under the old one. Two constants with different names but the same value would share a
 * slot, so new values need to stay distinct.
 */
package co.evmetec.sdk;

public class RKEXtra {

    /**
     * Keys prefixed EXTRA_ are plain strings, and lookups compare them exactly and
     * case-sensitively.
     */
    public static final String EXTRA_CONTRACT = "RKContract";
    public static final String EXTRA_CONTRACT_ID = "RKContractId";
    public static final String EXTRA_ETT_A = "RK_ETTA";
    public static final String EXTRA_ETT_B = "RK_ETTB";
    public static final String EXTRA_CONTRACT_DESCRIPTION = "contract_description";
    public static final String EXTRA_LONG_NFC_TAG_ID = "nfcTagId";

    /**
     * These two are distinct keys, "ravkavNumber" and "ravkav_number", so a value put under one is
     * not found under the other.
     */
    public static final String EXTRA_STRING_RAVKAV_NUMBER = "ravkavNumber";
    public static final String EXTRA_RAVKAV_NUMBER = "ravkav_number";

    public static final String EXTRA_RELATED_CONTRACT = "relatedContract";
    public static final String EXTRA_STUDENT_DATA = "studentData";
    public static final String EXTRA_ACADEMY = "academy";
    public static final String EXTRA_CARD_EXPIRE_DATE = "cardExpireDate";
    public static final String EXTRA_IS_NEW_STUDENT = "isNewStudent";
    public static final String EXTRA_ACADEMIC_SCHOOL_YEAR = "academicSchoolYear";
    /**
     * The value "noMonthly" differs from the constant's name, and lookups match on the value.
     */
    public static final String EXTRA_STUDENT_PROCESS = "noMonthly";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_BOOLEAN_ANONYMOUS = "anonymous";
    public static final String EXTRA_START_WRITING = "startWriting";

    public static final String EXTRA_SDK_TOKEN = "extraSdkToken";

    public static final String EXTRA_PARCELABLE_WRITE_ORDER = "writeOrder";
    public static final String EXTRA_PARCELABLE_TRANSFER_CONTRACS = "transferContractsParcelable";
    public static final String EXTRA_PARCELABLE_ARRAY_CODE_COUPONS = "codeCoupons";

    public static final String EXTRA_PAYMENT_BACK_PRESSED = "extraPaymentBackPressed";
    public static final String EXTRA_PAYMENT_BACK_PRESSED_PRE_ORDER = "extraPaymentBackPressedPreOrder";
    public static final String EXTRA_PARCELABLE_ARRAY_PRE_ORDER = "preOrder";
    public static final String EXTRA_PARCELABLE_ARRAY_COUPONS = "coupons";
    public static final String EXTRA_PARCELABLE_CODE_COUPON = "codeCoupon";
    public static final String EXTRA_PRE_ORDER_ID = "extraPreOrderId";
    public static final String EXTRA_IS_PRE_ORDER = "isPreOrder";
    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_CUSTOMER_ID = "customerId";

    public static final String EXTRA_LONG_START_TIME = "longStartTime";

    public static final String EXTRA_IS_PAID_WITH_COUPON = "extraIsPaidWithCoupon";
    public static final String EXTRA_COUPON_DISCOUNT = "extraCouponDiscount";
    public static final String EXTRA_BOOLEAN_IS_CASH = "extraIsCash";
    /**
     * The value's lowercase "is" must be matched exactly, so use the constant rather than retyping
     * the string.
     */
    public static final String EXTRA_BOOLEAN_IS_CREDIT_VALUE = "extraisCreditValue";
    public static final String EXTRA_BOOLEAN_IS_TO_HIDE_SAVE_CC_DETAILS = "extraIsToHideSaveCCDetails";

    public static final String EXTRA_TOP_UP_TOKEN = "extraTopUpToken";
    public static final String EXTRA_CONTRACT_NAME = "extraContractName";
    public static final String EXTRA_CONTRACT_TYPE = "extraContractType";

    public static final String EXTRA_INT_PROFILE_ID = "profileId";
    public static final String EXTRA_INT_BETTER_PROFILE_ID = "betterProfileId";
    public static final String EXTRA_INT_COUPON_INSTITUTE_CODE = "extraIntCouponInstituteCode";

    public static final String EXTRA_BOOLEAN_TOO_MANY_CONTRACTS = "extraBooleanTooManyContracts";
    public static final String EXTRA_CONTRACTS = "contracts";
    public static final String EXTRA_CANCEL_CONTRACT = "RKCancelContract";
    public static final String EXTRA_ACADEMIES = "academies";
    public static final String EXTRA_PARCEL_AGENCIES = "agencies";
    public static final String EXTRA_SELECTED_ACADEMY = "selectedAcademy";
    /**
     * The value starts with "RKFlex" even though the name says credit price, and matching goes by
     * the value.
     */
    public static final String EXTRA_FLEX_CREDIT_PRICE = "RKFlexContractPrice";

    public static final String EXTRA_SHOW_ACTIONS = "showActions";
    public static final String EXTRA_POP_TO_FRAGMENT = "popToFragment";
    /**
     * Uses the KEY_ prefix but is still a plain string key like the EXTRA_ entries.
     */
    public static final String KEY_PRE_PROFILE_REQUEST = "preProfileRequest";
    public static final String EXTRA_PRE_PAID_STATIONS_LIST = "prePaidStationsList";

    public static final String TAG_CARD_CUSTOMER_SUPPORT_FRAGMENT = "customerSupportFragment";
    public static final String TAG_CARD_RENEWAL_CONTAINER_FRAGMENT = "cardRenewalContainerFragment";
    public static final String TAG_STUDENT_RENEWAL_FRAGMENT = "studentRenewal";
    public static final String TAG_STUDENT_RENEWAL_WITH_ID_CHECK_FRAGMENT = "studentWithIdCheck";
    public static final String TAG_STUDENT_RENEWAL_WITH_ID_ONLY_FRAGMENT = "studentWithIdOnly";
    public static final String TAG_WAR_COMPENSATION = "warCompensation";

    // navigation
    public static final String BACK_STACK_WRITE_TO_CARD = "backStackWriteToCard";
    /**
     * Back stack names must be the exact strings used when a transaction was added, or popping by
     * name finds nothing.
     */
    public static final String BACK_STACK_CONTRACT_DETAILS = "backStackContractDetails";
    public static final String BACK_STACK_CONTRACT_STORE = "backStackContractStore";
    public static final String BACK_STACK_CARD_CONTENT = "backStackCardContent";
    public static final String BACK_STACK_CONTRACT_AREAS = "backStackContractAreas";
    /**
     * These two values start with an uppercase B, unlike the other back stack names, and the match
     * is case-sensitive.
     */
    public static final String BACK_STACK_CONTRACT_AREAS_MAP = "BackStackContractAreasMap";
    public static final String BACK_STACK_CONTRACT_AREAS_NAMES = "BackStackContractAreasNames";
    /**
     * An extra key placed among the back stack names; it is an ordinary key.
     */
    public static final String EXTRA_NFC_ONLY = "nfcOnly";

    public static final String EXTRA_PRE_PURCHASE_REQUEST_REPO = "PrePurchaseRequestRepo";

    public static final String EXTRA_PARCELABLE_PROFILE_IDS = "parcelableProfileIds";
    public static final String EXTRA_PARCELABLE_EXPIRED_PROFILE_IDS = "parcelableExpiredProfileIds";

    /**
     * These two values look like qualified names but are still plain keys, compared as whole
     * strings.
     */
    public static final String EXTRA_PARCELABLE_CARD_PROFILE_ID_KEY = "RKCardContentFragment.PARCELABLE.CARD_PROFILE_ID_KEY";
    public static final String EXTRA_PARCELABLE_CARD_PROFILE_IDS_KEY = "RKCardContentFragment.PARCELABLE.CARD_PROFILE_IDS_KEY";

    /**
     * Fragment tags must match exactly between adding a fragment and finding it by tag.
     */
    public static final String TAG_RK_CARD_CONTENT = "rkCardContent";
    public static final String TAG_PRE_ORDER_FRAGMENT = "preOrderFragment";
    public static final String TAG_CASH_FRAGMENT = "cashFragment";
    public static final String TAG_CARD_WRITE_FRAGMENT = "cardWriteFragment";
    public static final String TAG_CARD_WRITE_FRAGMENT_WRITING = "cardWriteFragmentWriting";
    public static final String TAG_LOADING_FRAGMENT = "loadingFragment";

    public static final String TAG_SELECT_TRAIN_TICKET = "selectTrainTicket";


    public static final String TAG_APPLY_FOR_PROFILE_AGE_75 = "applyForProfileAge75";
    public static final String TAG_CONTRACT_DETAILS = "contractDetails";
    /**
     * The value is spelled "contractExraInfo", so code finding this fragment must use the
     * constant.
     */
    public static final String TAG_CONTRACT_EXTRA_INFO = "contractExraInfo";

    /**
     * The value is spelled "canelTopupDone", and the same reliance on the constant applies.
     */
    public static final String TAG_CANCEL_TOPUP_DONE = "canelTopupDone";
    public static final String TAG_CANCEL_TOPUP_NOT_POSSIBLE = "topupNotPossible";
    public static final String TAG_CANCEL_CONTRACT = "cancelContract";

    //support
    public static final String PS_RK_SUPPORT = "psRKSupport";

    /**
     * A cache id rather than a bundle key; its value is spelled as shown.
     */
    public static final String CACHEID_STUDNET_DATA = "cacheStudentData";



}
