/*
 * Declares the Retrofit contract for the main v1 service. Each method maps to an HTTP verb and a
 * path relative to the base URL, and returns an unexecuted Call that the caller runs with execute
 * or enqueue. A Call can run only once, so a retry needs clone. Bodies are serialized and
 * responses parsed by the converter of the Retrofit instance that creates the implementation.
 * Because paths carry no leading slash, they append to the base URL's path instead of replacing
 * it.
 */
package co.evmetec.sdk.network.v1;

import co.evmetec.sdk.network.v1.requests.ApplyForProfileRequestBody;
import co.evmetec.sdk.network.v1.requests.ApplyRefundForProfilePersonalizationRequestBody;
import co.evmetec.sdk.network.v1.requests.AssignRavkavToPhoneRequestBody;
import co.evmetec.sdk.network.v1.requests.AutoApprovedTopupRequestBody;
import co.evmetec.sdk.network.v1.requests.CancelTopupRequestBody;
import co.evmetec.sdk.network.v1.requests.CancellationStatusRequestBody;
import co.evmetec.sdk.network.v1.requests.CardDescRequest;
import co.evmetec.sdk.network.v1.requests.CardLoadRequest;
import co.evmetec.sdk.network.v1.requests.ChargeRPCouponsRequestBody;
import co.evmetec.sdk.network.v1.requests.ChargingStatusRequestBody;
import co.evmetec.sdk.network.v1.requests.CheckForRavkavActionsRequestBody;
import co.evmetec.sdk.network.v1.requests.CheckRefundForProfilePersonalizationRequestBody;
import co.evmetec.sdk.network.v1.requests.ContractDescRequest;
import co.evmetec.sdk.network.v1.requests.ExtendRavkavRequestBody;
import co.evmetec.sdk.network.v1.requests.ExtensionStudentProfileRequestBody;
import co.evmetec.sdk.network.v1.requests.FineSummaryRequestBody;
import co.evmetec.sdk.network.v1.requests.PayFineWithCashRequestBody;
import co.evmetec.sdk.network.v1.requests.PayFineWithCreditCardRequestBody;
import co.evmetec.sdk.network.v1.requests.PreMamashCancelContractRequest;
import co.evmetec.sdk.network.v1.requests.PreOrderStatus;
import co.evmetec.sdk.network.v1.requests.SelectFineRequestBody;
import co.evmetec.sdk.network.v1.requests.TopupPredefinedRequestBody;
import co.evmetec.sdk.network.v1.requests.TopupRequest;
import co.evmetec.sdk.network.v1.requests.TwoFactorAuthRequestBody;
import co.evmetec.sdk.network.v1.responses.AcademiesResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.ApplyForProfileResponseBody;
import co.evmetec.sdk.network.v1.responses.ApplyRefundForProfilePersonalizationResponseBody;
import co.evmetec.sdk.network.v1.responses.AssignRavkavToPhoneResponseBody;
import co.evmetec.sdk.network.v1.responses.AssignedRavkavToPhoneResponseBody;
import co.evmetec.sdk.network.v1.responses.AwsProfileUploadLinksDocsResponseBody;
import co.evmetec.sdk.network.v1.responses.CancelContractResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.CancelTopupResponseBody;
import co.evmetec.sdk.network.v1.responses.ChargeRPCouponsResponseBody;
import co.evmetec.sdk.network.v1.responses.CheckForCompensationEligibilityResponseBody;
import co.evmetec.sdk.network.v1.responses.CheckForRavkavActionsResponseBody;
import co.evmetec.sdk.network.v1.responses.CheckForRefundEligibilityResponseBody;
import co.evmetec.sdk.network.v1.responses.CheckRefundForProfilePersonalizationResponseBody;
import co.evmetec.sdk.network.v1.responses.CodeCouponsResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.ContractsResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.CreditGuardSessionResponseBody;
import co.evmetec.sdk.network.v1.responses.FineSummaryResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.GenericResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.KioskResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.PayFineWithCashResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.PayFineWithCreditCardResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.PreOrderContractResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.PredefinedTopupStatusResponseBody;
import co.evmetec.sdk.network.v1.responses.PurchaseHistoryResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.PurchaseHistorySummaryResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.RPPassengerResponseBody;
import co.evmetec.sdk.network.v1.responses.RavkKavParametersResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.RavkavCouponResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.RavkavReformAreaResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.SelectFineResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.SettingsResponseBody;
import co.evmetec.sdk.network.v1.responses.TopupTokenResponseBody;
import co.evmetec.sdk.network.v1.responses.UploadLinksResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.rp.RPContractsResponseBody;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Boxed parameters such as Integer or Long may be null, and Retrofit then omits that query pair.
 * For example, getContracts with addFlexibleContracts null sends no addFlexibleContracts key. A
 * primitive int or long, such as contract_id in getReformAreas, is always sent, zero included.
 */
public interface MainApi {

    // region RavKav
    @GET("ravkavContracts")
    Call<ContractsResponseBodyV1> getContracts(
            @Query("device_manufacturer") String deviceManufacturer,
            @Query("device_model_code") String deviceModelCode,
            @Query("device_model_name") String deviceModelName,
            @Query("addFlexibleContracts") Integer addFlexibleContracts,
            @Query("addFlexibleCreditContracts") Integer addFlexibleCreditContracts,
            @Query("is_paybox") Integer isPayboxDevice
    );

    @POST("charging_stations/pre_order_contracts_status")
    Call<GenericResponseBodyV1> postPreOrderStatus(@Body PreOrderStatus preOrderStatus);

    @POST("cancelContract")
    Call<CancelContractResponseBodyV1> cancelContract(@Body PreMamashCancelContractRequest preMamashCancelContractRequest);

    @POST("ravkavCancellationChargingState")
    Call<GenericResponseBodyV1> postCancellationStatus(@Body CancellationStatusRequestBody cancelContractCardLoadRequest);

    @POST("ravkavChargingState")
    Call<GenericResponseBodyV1> postChargingStatus(@Body ChargingStatusRequestBody cardLoadTerminal);

    @POST("checkInaccessibleStoredValueRefund")
    Call<CheckRefundForProfilePersonalizationResponseBody> checkRefundForProfilePersonalization(@Body CheckRefundForProfilePersonalizationRequestBody checkRefundForProfilePersonalizationRequestBody);

    /**
     * createRavkavToken, extendRavkav, the buyContract variants, requestTopup and the other
     * topup-style calls all return TopupTokenResponseBody, so one handler for that type can serve
     * them all.
     */
    @POST("autoApprovedTopup")
    Call<TopupTokenResponseBody> createRavkavToken(@Body AutoApprovedTopupRequestBody autoApprovedTopupRequestBody);

    @GET("ravkavReformAreas")
    Call<RavkavReformAreaResponseBodyV1> getReformAreas(@Query("contract_id") int contractId);

    @POST("checkForRavkavActions")
    Call<CheckForRavkavActionsResponseBody> checkForRavkavActions(@Body CheckForRavkavActionsRequestBody checkForRavkavActionsRequestBody);

    @POST("extendRavkav")
    Call<TopupTokenResponseBody> extendRavkav(@Body ExtendRavkavRequestBody extendRavkavRequestBody);

    @POST("fine/payment/pos/cc")
    Call<PayFineWithCreditCardResponseBodyV1> payFineWithCreditCard(@Body PayFineWithCreditCardRequestBody payFineWithCreditCardRequestBody);

    @POST("fine/payment/pos/cash")
    Call<PayFineWithCashResponseBodyV1> payFineWithCash(@Body PayFineWithCashRequestBody payFineWithCashRequestBody);

    @POST("fine/pos")
    Call<SelectFineResponseBodyV1> selectFine(@Body SelectFineRequestBody selectFineRequestBody);

    @POST("fine/pos/summary")
    Call<FineSummaryResponseBodyV1> getFineSummary(@Body FineSummaryRequestBody fineSummaryRequestBody);

    /**
     * card_serial is a primitive long here, so it is always sent; getCodeCoupons takes a Long
     * instead, where null drops the parameter.
     */
    @GET("predefinedTopups")
    Call<PredefinedTopupStatusResponseBody> getPredefinedTopupStatus(@Query("card_serial") long card_serial);

    @POST("createPredefinedTopup")
    Call<ApplyForProfileResponseBody> applyForProfile(@Body ApplyForProfileRequestBody applyForProfileRequestbody);

    @POST("applyPersonalizationRefund")
    Call<ApplyRefundForProfilePersonalizationResponseBody> applyRefundForProfilePersonalization(@Body ApplyRefundForProfilePersonalizationRequestBody applyRefundForProfilePersonalizationRequestBody);

    /**
     * buyContract and buyContractWithCodeCoupon post to the same topupToken path; the two requests
     * differ only in the JSON produced for each body type.
     */
    @POST("topupToken")
    Call<TopupTokenResponseBody> buyContract(@Body BuyContractRequestBody buyContractRequestBody);

    @POST("compensationTopup")
    Call<TopupTokenResponseBody> requestTopup(@Body TopupRequest compensationRequestBody);

    @POST("topupToken")
    Call<TopupTokenResponseBody> buyContractWithCodeCoupon(@Body BuyContractCodeCouponRequestBody buyContractRequestBody);

    /**
     * The predefinedTopups path is read with GET in getPredefinedTopupStatus and written with POST
     * here; only the verb tells them apart.
     */
    @POST("predefinedTopups")
    Call<TopupTokenResponseBody> topupPredefined(@Body TopupPredefinedRequestBody topupPredefinedRequestBody);

    @POST("cancelTopup")
    Call<CancelTopupResponseBody> cancelTopup(@Body CancelTopupRequestBody cancelTopupRequestBody);

    @POST("verify_cc_auth_code")
    Call<GenericResponseBodyV1> verifyTwoFactorAuth(@Body TwoFactorAuthRequestBody twoFactorAuthRequestBody);

    @GET("codeCouponApp")
    Call<CodeCouponsResponseBodyV1> getCodeCoupons(@Query("card_serial") Long card_serial);

    /**
     * Takes no parameters, so the request is just the path plus whatever headers the client's
     * interceptors add.
     */
    @GET("purchase_history")
    Call<PurchaseHistoryResponseBodyV1> getPurchaseHistory();

    /**
     * The fixed from and until pairs come first and the map entries follow in the map's iteration
     * order. For example, from=100, until=200 and the map {type=1} yield
     * ?from=100&until=200&type=1. A null from or until is dropped, but a null value inside the map
     * makes Retrofit throw IllegalArgumentException when the request is built.
     */
    @GET("purchase_history_sum")
    Call<PurchaseHistorySummaryResponseBodyV1> getPurchaseSummaryRange(@Query("from") Long from, @Query("until") Long until, @QueryMap Map<String, Integer> params);

    /**
     * Uses the same path as getPurchaseSummaryRange but takes only the map, so any range must come
     * from its keys; an empty map sends the bare path.
     */
    @GET("purchase_history_sum")
    Call<PurchaseHistorySummaryResponseBodyV1> getPurchaseSummary(@QueryMap Map<String, Integer> params);

    @GET("universities")
    Call<AcademiesResponseBodyV1> getAcademies();

    @POST("convertStoredValueTopup")
    Call<TopupTokenResponseBody> loadStoredValue(@Body CardLoadRequest topupRequestBody);

    @POST("checkForCompensationEligibility")
    Call<CheckForCompensationEligibilityResponseBody> checkForCompensationEligibility(@Body CardDescRequest cardDescRequest);

    @POST("checkForRefundEligibility")
    Call<CheckForRefundEligibilityResponseBody> checkForRefundEligibility(@Body ContractDescRequest contractDescRequest);

    /**
     * id_doc is a primitive int and always sent, while a null card_serial is left out.
     */
    @GET("awsProfileUploadLinksDocs")
    Call<AwsProfileUploadLinksDocsResponseBody> getProfileUploadLinks(@Query("card_serial") Long card_serial, @Query("id_doc") int id_doc);

    /**
     * A null academicSchoolYear is omitted; non-null values are percent-encoded into the query.
     */
    @GET("topupProfileUploadLinks")
    Call<UploadLinksResponseBodyV1> fetchUploadLinks(@Query("card_serial") Long card_serial, @Query("academicSchoolYear") String academicSchoolYear);

    @GET("charging_stations/pre_order_contracts/{card_serial}")
    Call<PreOrderContractResponseBodyV1> getPreOrders(@Path("card_serial") Long card_serial);

    @POST("extensionStudentProfile")
    Call<TopupTokenResponseBody> extendStudentProfile(@Body ExtensionStudentProfileRequestBody extensionStudentProfileRequestBody);

    /**
     * Shares the assignRavkavToPhone path with the POST below; the GET adds the serial as an extra
     * path segment.
     */
    @GET("assignRavkavToPhone/{card_serial}")
    Call<AssignedRavkavToPhoneResponseBody> getAssignedRavkavToPhone(@Path("card_serial") long cardSerial);

    @POST("assignRavkavToPhone")
    Call<AssignRavkavToPhoneResponseBody> assignRavkavToPhone(@Body AssignRavkavToPhoneRequestBody assignRavkavToPhoneRequestBody);

    /**
     * Takes no parameters; the session data comes back entirely in the response body.
     */
    @GET("session_id")
    Call<CreditGuardSessionResponseBody> createCreditGuardSession();

    @PUT("coupons/{couponId}")
    Call<GenericResponseBodyV1> updateCoupon(@Path("couponId") String couponId);

    /**
     * buyContractWithCreditCard and buyContractWithCash both post to topupTokenPos; only the body
     * type differs.
     */
    @POST("topupTokenPos")
    Call<TopupTokenResponseBody> buyContractWithCreditCard(@Body BuyContractWithCCRequestBody BuyContractWithCCRequestBody);

    @POST("topupTokenPos")
    Call<TopupTokenResponseBody> buyContractWithCash(@Body BuyContractWithCashRequestBody buyContractWithCashRequestBody);
    // endregion

    // region RavPass
    @POST("coupons")
    Call<ChargeRPCouponsResponseBody> chargeRpCoupons(@Body ChargeRPCouponsRequestBody chargeRPCouponsRequestBody);

    /**
     * phoneNum becomes a single percent-encoded path segment, so a '/' in it cannot add another
     * segment.
     */
    @GET("kiosk/passenger/{phoneNumber}")
    Call<RPPassengerResponseBody> fetchRpPassenger(@Path("phoneNumber") String phoneNum);

    @GET("settings")
    Call<SettingsResponseBody> getSettings();

    @GET("ravKavCoupon")
    Call<RavkavCouponResponseBodyV1> getRavkavCoupons(@Query("card_serial") long cardSerial);

    /**
     * Unlike fetchRpPassenger, the phone travels as a query parameter; null omits it.
     */
    @GET("kiosk/ravpass_contracts")
    Call<RPContractsResponseBody> fetchRpContracts(@Query("phone") String phone);

    @GET("kiosk")
    Call<KioskResponseBodyV1> getKiosk();

    /**
     * A null code drops pin_code from the request entirely.
     */
    @GET("kiosk/validate/pin_code")
    Call<GenericResponseBodyV1> verifyPin(@Query("pin_code") String code);
    // endregion

    @GET("topupParameters")
    Call<RavkKavParametersResponseBodyV1> getRavkavParameters();
}
