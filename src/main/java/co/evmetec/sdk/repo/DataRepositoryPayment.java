/*
 * Handles the payment and coupon side of CouponRepository on top of a shared DataRepository
 * session. Coupon lists are fetched on the session's pool executor and cached per card tag id. A
 * credit-card purchase gets a gateway session id, verifies the card into a token, tries to assign
 * the card to the phone, asks the backend for a topup token, stores it as the session's
 * TopupTransaction, syncs the open transaction and records the payment. A code-coupon purchase
 * uses the coupon stored by setSelectedCoupon instead of a card token. Outcomes reach callers
 * through LiveData, with network and credential problems also posted to the session's shared error
 * LiveData.
 */
package co.evmetec.sdk.repo;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import co.evmetec.rksdk.settings.FlavorSettings;
import co.evmetec.sdk.PurchaseAttemptEvent;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.adapters.ContractAdapter;
import co.evmetec.sdk.hoponcreditguard.CreditCardVerifyResult;
import co.evmetec.sdk.hoponcreditguard.CreditGuardClient;
import co.evmetec.sdk.hravkav.ContractI;
import co.evmetec.sdk.hravkav.HRavkavCard;
import co.evmetec.sdk.hravkav.OpenTransaction;
import co.evmetec.sdk.network.v1.BuyContractCodeCouponRequestBody;
import co.evmetec.sdk.network.v1.BuyContractWithCCRequestBody;
import co.evmetec.sdk.network.v1.TopupTokenV1;
import co.evmetec.sdk.network.v1.models.ChargingStatus;
import co.evmetec.sdk.network.v1.models.CodeCoupon;
import co.evmetec.sdk.network.v1.models.CouponV1;
import co.evmetec.sdk.network.v1.responses.CodeCouponsResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.CreditGuardSessionResponseBody;
import co.evmetec.sdk.network.v1.responses.GenericResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.RavkavCouponResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.TopupTokenResponseBody;
import co.evmetec.sdk.ui.common.HOCrashManager;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * State here is written on pool threads and read on the caller's thread: the coupon cache, the
 * chosen code coupon, the session every call goes through, and a weak context used only for
 * analytics events.
 */
public class DataRepositoryPayment implements CouponRepository {
    private static final String TAG = "DataRepositoryPaymentM";

    /**
     * Last coupon result for a single card tag id, replaced whole by each successful fetch; the
     * fetch methods post it early and getCouponValue answers only from it.
     */
    private CouponCache cache;
    /**
     * Set by setSelectedCoupon and read by requestCodeCouponToken, whose request carries its
     * couponToken; when null, a code-coupon purchase ends with result code 2.
     */
    private CodeCoupon selectedCoupon;
    private DataRepository session;
    /**
     * Held weakly so this repository does not keep the context alive; getContext returns null once
     * it has been collected.
     */
    private WeakReference<Context> contextRef;

    public DataRepositoryPayment(Context context, DataRepository dataRepository) {
        this.session = dataRepository;
        this.contextRef = new WeakReference<>(context);
    }


    @Override
    public LiveData<PurchaseResult> buyRavkavWithCreditCard(BuyWithCreditCardRequest req) {
        SdkLog.info(TAG, "buyRavkavWithCreditCard");
        // This entry point always passes false; inside the shared flow the flag only changes the
        // log line.
        return buyRavkavWithCreditCardAfter3dsOr2fa(req, false);
    }

    @Override
    public LiveData<ArrayList<CouponV1>> fetchCoupons() {
        SdkLog.info(TAG, "fetchCoupons");
        // Returned at once: it stays empty when there is no card or tag id, and otherwise it may
        // get a cached list right away and the fresh list later.
        final MutableLiveData<ArrayList<CouponV1>> couponsLiveData = new MutableLiveData<>();
        final HRavkavCard hRavkavCard = session.getHRavkavCard();
        if (hRavkavCard == null) {
            SdkLog.warn(TAG, "fetchCoupons hRavkavCard == null");
            return couponsLiveData;
        }
        final Long cardSerial = hRavkavCard.getTagId();
        if (cardSerial == null) {
            SdkLog.warn(TAG, "fetchCoupons cardSerial == null");
            return couponsLiveData;
        }
        // A cached list for the same tag id is posted first so observers see data before the
        // network answers; a cache built for another card is ignored.
        if (cache != null && (cache.tagId == cardSerial)) {
            couponsLiveData.postValue(cache.coupons.coupons);
        }
        session.getExecutors().getPoolExecutor().execute(() -> {
            try {
                Call<RavkavCouponResponseBodyV1> couponCall = session.getCalypsoApi().mainApi.getRavkavCoupons(cardSerial);

                retrofit2.Response<RavkavCouponResponseBodyV1> response = couponCall.execute();
                // Any completed HTTP exchange clears the network error flag, even when the body
                // turns out to be unusable.
                session.getNetworkErrorLiveData().postValue(false);
                if (response.body() != null && response.isSuccessful()) {
                    // Status 0 replaces the cache and posts the coupons, status 1 raises the
                    // credentials error, and any other status posts nothing, so observers keep
                    // only the cached value if there was one.
                    switch (response.body().status.code) {
                        case 0: {
                            cache = new CouponCache(cardSerial, response.body().data.coupons);
                            couponsLiveData.postValue(response.body().data.coupons);
                            break;
                        }
                        case 1: {
                            session.getCredentialsErrorLiveData().postValue(true);
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                // On IOException the network error flag is raised and the LiveData gets no new
                // value.
                SdkLog.warn(TAG, "fetchCoupons", e);
                session.getNetworkErrorLiveData().postValue(true);
            }
        });
        return couponsLiveData;
    }

    @Override
    public LiveData<PurchaseResult> continueBuyRavkavWithCreditCardAnd3ds() {
        SdkLog.info(TAG, "continueBuyRavkavWithCreditCardAnd3ds");
        SdkLog.warn(TAG, "continueBuyRavkavWithCreditCardAnd3ds:fail missing data from previous request");
        return new MutableLiveData<>();
    }

    @Override
    public LiveData<MultiCoupons> fetchCouponsAndCodeCoupons() {
        SdkLog.info(TAG, "fetchCouponsAndCodeCoupons");
        final HRavkavCard hRavkavCard = session.getHRavkavCard();
        final MutableLiveData<MultiCoupons> couponsLiveData = new MutableLiveData<>();
        if (hRavkavCard == null) {

            // Without a card, or without a tag id below, the caller gets a LiveData that never
            // receives a value.
            return couponsLiveData;
        }
        if(hRavkavCard.getTagId() == null) {
            return couponsLiveData;
        }
        // Unboxed once here so the background task captures a plain long.
        long tagId = hRavkavCard.getTagId();

        if (cache != null && cache.tagId == tagId) {
            couponsLiveData.postValue(cache.coupons);
        }
        session.getExecutors().getPoolExecutor().execute(() -> {
            try {
                Call<RavkavCouponResponseBodyV1> couponCall = session.getCalypsoApi().mainApi.getRavkavCoupons(tagId);

                Call<CodeCouponsResponseBodyV1> codeCouponsCall = session.getCalypsoApi().mainApi.getCodeCoupons(tagId);


                // Both calls run one after the other on the same pool thread; an IOException from
                // either skips all posting except the network error.
                retrofit2.Response<RavkavCouponResponseBodyV1> response = couponCall.execute();
                retrofit2.Response<CodeCouponsResponseBodyV1> codeCouponResponse = codeCouponsCall.execute();
                session.getNetworkErrorLiveData().postValue(false);
                // Both responses must be successful and have bodies; if either fails, nothing is
                // posted and no credential check is made.
                if (response.body() != null && response.isSuccessful() && codeCouponResponse.body() != null && codeCouponResponse.isSuccessful()) {
                    if (response.body().status.code == 0) {
                        if (response.body().data != null) {
                            if (codeCouponResponse.body().status.code == 0) {
                                if (codeCouponResponse.body().data != null) {
                                    // Published and cached only when both statuses are 0 and both
                                    // data blocks exist; for example, coupons with status 0 but
                                    // code coupons with status 3 posts nothing.
                                    MultiCoupons coupons = new MultiCoupons();
                                    coupons.coupons = response.body().data.coupons;
                                    coupons.codeCoupons = codeCouponResponse.body().data.codeCoupons;
                                    cache = new CouponCache(tagId, coupons);
                                    couponsLiveData.postValue(coupons);
                                }
                            }
                        }
                    }

                    // Status 1 on either response raises the credentials error, whether or not
                    // coupons were posted above.
                    if (response.body().status.code == 1 || codeCouponResponse.body().status.code == 1) {
                        session.getCredentialsErrorLiveData().postValue(true);
                    }
                }
            } catch (IOException e) {
                SdkLog.warn(TAG, "fetchCoupons", e);
                session.getNetworkErrorLiveData().postValue(true);
            }
        });
        return couponsLiveData;
    }


    @Override
    public CodeCoupon getSelectedCoupon() {
        return selectedCoupon;
    }

    /**
     * The result goes straight into SdkManager.onEvent calls and may be null after the context is
     * gone.
     */
    Context getContext() {
        return contextRef.get();
    }

    /**
     * Runs the whole credit-card purchase on a pool thread and posts one PurchaseResult: a default
     * one on success, or a code for each failure (1 card verify, 2 token, 3 open transaction, 7
     * charge, 11 contract not found, 12 max usage, 61 phone assignment, 71 gateway session). An
     * AuthException posts no result and raises the credentials error instead.
     */
    private LiveData<PurchaseResult> buyRavkavWithCreditCardAfter3dsOr2fa(BuyWithCreditCardRequest req, boolean isAfter3dsOr2fa) {
        SdkLog.info(TAG, "buyRavkavWithCreditCard:after3dsor2fa:" + isAfter3dsOr2fa);
        MutableLiveData<PurchaseResult> purchaseResult = new MutableLiveData<>();

        session.getExecutors().getPoolExecutor().execute(() -> {
            try {
                ContractI contract = req.contract;
                // Order matters: the gateway session id feeds card verification, and the verified
                // card token and company then feed the backend charge request.
                String sessionId = createCreditGuardSessionId();
                CreditCardVerifyResult verifyResult = createCreditCardToken(sessionId, req);
                try {
                    // Runs before the charge request, so a failure that is rethrown ends the
                    // purchase with code 61 before any topup token is requested.
                    session.assignRavkavToPhone();
                } catch (AssignRavkavToPhoneException e) {
                    // a failed assignment only stops the purchase when this contract type requires it
                    if (session.getSettingsRepo().canPerform(contract.getEtta_id(), contract.getEttb_id())) {
                        throw e;
                    }
                }
                // No 3DS validation id is passed on this path.
                TopupTokenV1 rkTopupToken = createRavkavChargeToken(req, verifyResult, null);
                // The payment type and coupon code values are picked from the student and coupon
                // flags and are stored only in the TopupTransaction, not sent in the charge
                // request.
                int paymentType = session.getPredefinedRepo().isStudentLoaded() ? 2 : 0;

                int couponInstitueCode = req.hasCoupon ? 13 : 2;

                // The price is boxed from getPriceCents; the transaction must be set before
                // syncOpenRavkavTransaction, whose OpenTransactionException becomes result code 3.
                session.setTopupTransaction(new TopupTransaction(
                        rkTopupToken.topupToken, paymentType, req.contract.getId(),
                        couponInstitueCode, rkTopupToken.operatorId, Integer.valueOf(req.getPriceCents())));
                session.syncOpenRavkavTransaction();

                // Reached only after the sync returns normally, so a failed open transaction
                // leaves no payment record from this flow.
                session.getSettingsRepo().recordPayment(req, verifyResult.creditCompany,
                        rkTopupToken.operatorId, null);

                purchaseResult.postValue(new PurchaseResult());
            } catch (CardVerifyException e) {
                PurchaseResult err = new PurchaseResult();
                err.code = 1;
                err.message = e.getErrorMessage();
                purchaseResult.postValue(err);
            } catch (RavkavCreateTokenException e) {
                PurchaseResult err = new PurchaseResult();
                err.code = 2;
                err.message = e.getMessage();
                purchaseResult.postValue(err);
            } catch (OpenTransaction.OpenTransactionException e) {
                // Besides the result code, a charging-status failure is posted for observers of
                // the charging flow.
                session.postChargingStatus(ChargingStatus.FAIL_OPEN_TRANSACTION.getIntValue(), null);
                PurchaseResult err = new PurchaseResult();
                err.code = 3;
                err.message = e.getMessage();
                purchaseResult.postValue(err);
            } catch (CreditCardChargeException e) {
                PurchaseResult err = new PurchaseResult();
                err.code = 7;
                err.message = e.getMessage();
                purchaseResult.postValue(err);
            } catch (AuthException e) {
                SdkLog.warn(TAG, "buyRavkavWithCreditCard", e);
                session.getCredentialsErrorLiveData().postValue(true);
            } catch (RavkKavContractNotFoundException e) {
                // The contract-not-found result carries no message.
                PurchaseResult err = new PurchaseResult();
                err.code = 11;
                purchaseResult.postValue(err);
            } catch (CreditCardMaxUsageExceededException e) {
                PurchaseResult err = new PurchaseResult();
                err.code = 12;
                err.message = e.getMessage();
                purchaseResult.postValue(err);
            } catch (AssignRavkavToPhoneException e) {
                PurchaseResult err = new PurchaseResult();
                err.code = 61;
                err.message = e.getMessage();
                purchaseResult.postValue(err);
            } catch (CreateCreditGuardSessionException e) {
                PurchaseResult err = new PurchaseResult();
                // A gateway session failure likewise carries only its code.
                err.code = 71;
                purchaseResult.postValue(err);
            }
        });
        return purchaseResult;

    }


    /**
     * Sends the code-coupon purchase request built from the selected coupon's token, the card's
     * tag id and holder number, the bundle's contract and timestamp, and the session's card dump
     * and status. It returns topup data only for status 0 with a non-empty token, and every other
     * outcome throws. HTTP 401 and auth-error bodies become AuthException, and everything else
     * becomes RavkavCreateTokenException.
     */
    private TopupTokenV1 requestCodeCouponToken(ContractBundle bundle) throws RavkavCreateTokenException, AuthException {
        CodeCoupon selectedCoupon = getSelectedCoupon();
        if (selectedCoupon == null) {
            throw new RavkavCreateTokenException("selectCoupon == null");
        }
        HRavkavCard hRavkavCard = session.getHRavkavCard();
        if (hRavkavCard == null) {
            throw new RavkavCreateTokenException("hRavkavCard == null");
        }
        Long cardHolderIdentifier = hRavkavCard.getHolderNumber();
        if (cardHolderIdentifier == null) {
            throw new RavkavCreateTokenException("holderNumber == null");
        }
        ContractI contract = bundle.contract;
        Long ravCardTagId = hRavkavCard.getTagId();
        if (ravCardTagId == null) {
            throw new RavkavCreateTokenException("ravkavnumber == null");
        }
        // The timestamp comes from the bundle rather than the clock, so the caller sets the moment
        // the request describes.
        long timeStamp = bundle.timestamp;
        BuyContractCodeCouponRequestBody body = new BuyContractCodeCouponRequestBody.Builder()
                .contractId(contract.getId())
                .tagId(ravCardTagId)
                .couponToken(selectedCoupon.couponToken)
                .timestamp(timeStamp)
                .cardDump(session.getCardDumpEvmeTec())
                .holderNumber(cardHolderIdentifier)
                .cardStatus(session.getRavkavCardStatus())
                .build();

        Call<TopupTokenResponseBody> buyContract = session.getCalypsoApi().mainApi.buyContractWithCodeCoupon(body);
        // Cleared before the call runs; an IOException below is reported as a token error rather
        // than through this flag.
        session.getNetworkErrorLiveData().postValue(false);


        String log = String.format(Locale.ENGLISH, "buyContractRequest:contractId=%d,tagId=%d", contract.getId(), ravCardTagId);
        SdkLog.debug(TAG, log);
        HOCrashManager.getInstance().log(0, TAG, log);
        try {
            Response<TopupTokenResponseBody> response = buyContract.execute();
            if (response.body() == null || !response.isSuccessful()) {
                if (response.code() == 401) {
                    throw new AuthException();
                }
                throw new RavkavCreateTokenException("http response code:" + response.code());
            }

            // Checked before the status switch, so an auth-error body becomes AuthException even
            // when HTTP succeeded.
            if (ResponseMapper.isAuthError(response.body())) {
                throw new AuthException();
            }


            switch (response.body().status.code) {

                case 0: {
                    SdkLog.info(TAG, "request success");
                    SdkManager.getInstance().onEvent(getContext(), new PurchaseAttemptEvent(ContractAdapter.getAnalyticsId(contract)));
                    // Status 0 alone is not enough: a null or empty topup token still fails.
                    if (response.body().data.topupToken == null || response.body().data.topupToken.length() == 0) {
                        throw new RavkavCreateTokenException("missing topupToken");
                    }
                    return response.body().data;
                }
                default: {
                    String message = String.format("buyContractRequest:ravKavKeyResponse:%s", response.body().status.message);
                    HOCrashManager.getInstance().log(0, TAG, message);
                    SdkManager.getInstance().onEvent(getContext(), new PurchaseAttemptEvent(ContractAdapter.getAnalyticsId(contract), response.body().status.message));
                    SdkLog.error(TAG, message);

                    // Statuses 1 and 2 throw with the badParams text; any other non-zero status
                    // breaks out and reaches the generic throw at the end.
                    if (response.body().status.code == 1 || response.body().status.code == 2) {
                        SdkLog.error(TAG, response.body().badParams);
                        throw new RavkavCreateTokenException(response.body().badParams);
                    }
                    break;
                }
            }
        } catch (IOException e) {
            throw new RavkavCreateTokenException(e);
        }
        // Reached only by a non-zero status other than 1 or 2.
        throw new RavkavCreateTokenException();
    }

    /**
     * Verifies a card with the gateway client synchronously on the calling thread and returns the
     * result only when resultCode is 0. A non-zero resultCode or any exception from the client
     * surfaces as CardVerifyException.
     */
    @Override
    public CreditCardVerifyResult createCreditCardTokenSync(String sessionId, String cardNo, String name, String uiFormatCardExpiration, String dealId, String cvvUI, boolean manual) throws CardVerifyException {

        SdkLog.info(TAG, "createCreditCardTokenSync");

        String language;
        // The language code iw selects HEB, and every other default locale gets ENG.
        if (Locale.getDefault().getLanguage().contains("iw")) {
            language = "HEB";
        } else {
            language = "ENG";
        }

        FlavorSettings flavorSettings = session.getFlavorSettings();
        // manual chooses between the manual-entry terminal and the magnetic terminal configured
        // for the flavor.
        String terminal = manual ? flavorSettings.creditGuard.terminalPOSManualCC : flavorSettings.creditGuard.terminalMagnetic;


        CreditGuardClient creditGuardClient = new CreditGuardClient.CreditGuardRequestBuilder()
                .setCardExpiration(uiFormatCardExpiration)
                .setLanguage(language)
                .setUrl(flavorSettings.creditGuard.url)
                .setTerminalNumber(terminal)
                .setSessionId(sessionId)
                .setMagnetic(false)
                .setCardNo(cardNo)
                .setUser(name)
                .setDealerNumber(flavorSettings.creditGuard.dealerNumber)
                .setVersion(flavorSettings.creditGuard.version)
                .setDealId(dealId)
                .setCvv(cvvUI)
                .build();

        CreditCardVerifyResult response;
        try {
            response = creditGuardClient.execute();
            // A result with a non-zero resultCode is wrapped in CardVerifyException so callers can
            // read it; the purchase flow reports it as code 1.
            if (response.resultCode != 0) {
                throw new CardVerifyException(response);
            }
        } catch (Exception e) {
            SdkLog.warn(TAG, "createCreditCardTokenSync", e);
            // The catch also sees the exception thrown just above, so that one is rethrown
            // unchanged instead of being wrapped a second time.
            if (e instanceof CardVerifyException) {
                throw (CardVerifyException) e;
            } else {
                throw new CardVerifyException(e);
            }
        }

        SdkLog.info(TAG, "createCreditCardTokenSync:done");
        return response;
    }

    /**
     * Sends the OTP on a pool thread. errorCode 0 posts an ok result; 1 raises the credentials
     * error and posts nothing; 51, 90 and -1 post a ResultCode carrying that code; any other
     * outcome posts nothing.
     */
    @Override
    public LiveData<ResultCode> verifyCCAuthCode(String otpCode) {
        SdkLog.info(TAG, "verifyCCAuthCode");
        final MutableLiveData<ResultCode> responseLiveData = new MutableLiveData<>();
        session.getExecutors().getPoolExecutor().execute(() -> {
            try {
                ResultCode result = new ResultCode();
                // Cleared before the request is sent, so it stays false for HTTP errors and is
                // raised only by IOException.
                session.getNetworkErrorLiveData().postValue(false);
                co.evmetec.sdk.network.v1.requests.TwoFactorAuthRequestBody body = new co.evmetec.sdk.network.v1.requests.TwoFactorAuthRequestBody(otpCode);
                Call<GenericResponseBodyV1> verifyTwoFactorAuth = session.getCalypsoApi().mainApi.verifyTwoFactorAuth(body);
                retrofit2.Response<GenericResponseBodyV1> response = verifyTwoFactorAuth.execute();

                if (response.isSuccessful() && response.body() != null && response.body().status != null
                        && response.body().status.errorCode == 0) {
                    result.ok = true;
                    responseLiveData.postValue(result);
                } else if (response.isSuccessful() && response.body() != null && response.body().status != null
                        && response.body().status.errorCode == 1) {
                    session.getCredentialsErrorLiveData().postValue(true);
                } else if (response.body() != null && response.body().status != null
                        && response.body().status.errorCode == 51) {
                    // Codes 51, 90 and -1 are taken even when the HTTP status is not successful,
                    // as long as a body with a status was parsed, while 0 and 1 require success.
                    result.setCode(51);
                    responseLiveData.postValue(result);
                } else if (response.body() != null && response.body().status != null
                        && response.body().status.errorCode == 90) {
                    result.setCode(90);
                    responseLiveData.postValue(result);
                } else if (response.body() != null && response.body().status != null
                        && response.body().status.errorCode == -1) {
                    result.setCode(-1);
                    responseLiveData.postValue(result);
                }

            } catch (IOException e) {
                SdkLog.warn(TAG, "verifyCCAuthCode", e);
                session.getNetworkErrorLiveData().postValue(true);
                // Posting null lets observers tell a network failure apart from the unmatched
                // codes above, which post nothing.
                responseLiveData.postValue(null);
            }
        });
        return responseLiveData;

    }

    /**
     * Asks the backend for a gateway session id and returns it only for HTTP success with status 0
     * and data present. An auth-error body throws AuthException, and every other outcome,
     * IOException included, throws CreateCreditGuardSessionException, which the purchase flow
     * reports as code 71.
     */
    @Override
    public String createCreditGuardSessionId() throws CreateCreditGuardSessionException, AuthException {
        SdkLog.info(TAG, "createCreditGuardSessionId");
        try {
            Call<CreditGuardSessionResponseBody> sessionCall = session.getCalypsoApi().mainApi.createCreditGuardSession();
            Response<CreditGuardSessionResponseBody> response = sessionCall.execute();
            if (response.isSuccessful() && response.body() != null) {
                if (ResponseMapper.isAuthError(response.body())) {
                    throw new AuthException();
                }
                if (response.body().status != null && response.body().status.code == 0 && response.body().data != null) {
                    return response.body().data.sessionId;
                }
            }
        } catch (IOException e) {
            throw new CreateCreditGuardSessionException();
        }
        throw new CreateCreditGuardSessionException();
    }

    /**
     * Unpacks the request's card fields into createCreditCardTokenSync and runs on the caller's
     * thread, which is the pool thread in the purchase flow.
     */
    @Override
    public CreditCardVerifyResult createCreditCardToken(String sessionId, final BuyWithCreditCardRequest req) throws CardVerifyException {

        return createCreditCardTokenSync(sessionId, req.cardNo, req.user, req.getCardExpiration(), req.dealId, req.cvv, req.manual);
    }


    /**
     * Builds the credit-card purchase request from the session's card, the verified card token and
     * the request, sends it synchronously and maps the status. 0 returns topup data with a
     * non-empty token, 1 is auth, 2 is contract-not-found or a token error, 4, 5 and 25 to 27 are
     * charge errors, and 61 is max usage. Other statuses log and end as a token error.
     */
    private TopupTokenV1 createRavkavChargeToken(final BuyWithCreditCardRequest req, CreditCardVerifyResult creditCardVerifyResult, String validation3dsUid) throws RavkavCreateTokenException, CreditCardChargeException, AuthException, RavkKavContractNotFoundException, CreditCardMaxUsageExceededException {
        SdkLog.info(TAG, "createRavkavChargeToken");


        int installments = req.numberOfPayments;
        int couponId = req.couponInstituteCode;
        ContractI contract = req.contract;
        long startTime = req.startMillis;

        final HRavkavCard hRavkavCard = session.getHRavkavCard();
        if (hRavkavCard == null) {
            throw new RavkavCreateTokenException("hRavkavCard == null");
        }
        Long cardHolderIdentifier = hRavkavCard.getHolderNumber();
        if (cardHolderIdentifier == null) {
            throw new RavkavCreateTokenException("holderNumber == null");
        }
        Long ravCardTagId = hRavkavCard.getTagId();
        if (ravCardTagId == null) {
            throw new RavkavCreateTokenException("ravkavnumber == null");
        }

        // prepare request body
        BuyContractWithCCRequestBody.Builder bodyBuilder = new BuyContractWithCCRequestBody.Builder()
                .contractId(contract.getId())
                .tagId(ravCardTagId)
                .installments(installments)
                .creditCardToken(creditCardVerifyResult.cardId)
                .creditCompany(creditCardVerifyResult.creditCompany)
                .issuerCompany(creditCardVerifyResult.cardBrand)
                .cardExpiration(req.getCreditCardExpireDate())
                .holderNumber(cardHolderIdentifier)
                .cardType(creditCardVerifyResult.cardType)
                .validation3dsUid(validation3dsUid)
                .cardDump(session.getCardDumpEvmeTec());


        // The price is sent only when it is positive and the contract's etta and ettb ids are 6
        // and 5; for example, a price of 0, or ettb 4, leaves it out of the body.
        if (req.price != null && req.price > 0 && contract.getEtta_id() == 6
                && contract.getEttb_id() == 5) {
            bodyBuilder.price(req.price);
        }

        // couponInstituteCode is added only when hasCoupon is set, so a non-zero code with
        // hasCoupon false is not sent.
        if (req.hasCoupon) {
            bodyBuilder.couponInstituteCode(couponId);
        }

        // Student data from the predefined repo rides along whenever it is loaded; the same flag
        // also chooses paymentType 2 in the purchase flow.
        if (session.getPredefinedRepo().isStudentLoaded()) {
            SdkLog.info(TAG, "createRavkavChargeToken:studentData!=null");
            bodyBuilder.setStudentData(session.getPredefinedRepo().getStudentData());
        } else {
            SdkLog.info(TAG, "createRavkavChargeToken:studentData==null");
        }
        // A startMillis of 0 or less counts as unset and is left out of the body.
        if (startTime > 0) {
            bodyBuilder.setStartMillis(startTime);
        }

        BuyContractWithCCRequestBody body = bodyBuilder.build();

        Call<TopupTokenResponseBody> buyContract = session.getCalypsoApi().mainApi.buyContractWithCreditCard(body);
        session.getNetworkErrorLiveData().postValue(false);


        String log = String.format(Locale.ENGLISH, "buyContractRequest:contractId=%d,tagId=%d", contract.getId(), ravCardTagId);
        SdkLog.debug(TAG, log);
        HOCrashManager.getInstance().log(0, TAG, log);
        try {
            Response<TopupTokenResponseBody> response = buyContract.execute();
            // HTTP 401 maps to AuthException, and any other failed or bodyless response throws a
            // token error without a message.
            if (response.body() == null || !response.isSuccessful()) {
                if (response.code() == 401) {
                    throw new AuthException();
                }
                throw new RavkavCreateTokenException();
            }
            switch (response.body().status.code) {
                case 0: {
                    SdkLog.info(TAG, "request success");
                    SdkManager.getInstance().onEvent(getContext(), new PurchaseAttemptEvent(ContractAdapter.getAnalyticsId(contract)));
                    if (response.body().data.topupToken == null || response.body().data.topupToken.length() == 0) {
                        throw new RavkavCreateTokenException("missing topupToken");
                    }
                    return response.body().data;
                }
                case 1: {
                    throw new AuthException();
                }
                case 2: {
                    // Decided by a substring of badParams, so the exact server wording chooses
                    // between result code 11 and code 2.
                    if (response.body().badParams.contains("contract was not found or is not sold")) {
                        throw new RavkKavContractNotFoundException();
                    } else {
                        throw new RavkavCreateTokenException(response.body().badParams);
                    }
                }
                case 4:
                case 5:
                case 25:
                case 26:
                case 27: {
                    // ccErrorCode defaults to 0 when the response has no data block.
                    int authNum = 0;
                    if (response.body().data != null) {
                        authNum = response.body().data.ccErrorCode;
                    }
                    SdkManager.getInstance().onEvent(getContext(), new PurchaseAttemptEvent(ContractAdapter.getAnalyticsId(contract), response.body().status.message));
                    // The status code and ccErrorCode travel in the exception, and the purchase
                    // flow reports it as code 7 with its message.
                    throw new CreditCardChargeException(null, response.body().status.code, authNum);
                }

                case 61: {
                    throw new CreditCardMaxUsageExceededException();
                }
                // Unknown statuses only log and record an analytics event, then leave the switch
                // and reach the Unknown token error below.
                default: {
                    String message = String.format("buyContractRequest:ravKavKeyResponse:%s", response.body().status.message);
                    HOCrashManager.getInstance().log(0, TAG, message);
                    SdkManager.getInstance().onEvent(getContext(), new PurchaseAttemptEvent(ContractAdapter.getAnalyticsId(contract), response.body().status.message));
                    SdkLog.error(TAG, message);
                }
            }

        } catch (IOException | JsonSyntaxException e) {
            // Here JsonSyntaxException is caught together with IOException, so a malformed body
            // also becomes a token error.
            throw new RavkavCreateTokenException(e);
        }
        throw new RavkavCreateTokenException("Unknown");
    }


    /**
     * @return value of coupon in 00.00 format or NULL if not found
     */
    @Override
    public BigDecimal getCouponValue(int couponId, long cardSerial) {
        // Answers only from the cache, never the network, so it returns null until a fetch for
        // this card serial has succeeded.
        if (cache == null || cache.coupons == null
                || cache.coupons.coupons == null || cache.coupons.coupons.size() < 1
                || cache.tagId != cardSerial) {
            SdkLog.warn(TAG, "getCouponValue noCoupon in cache matching cardSerial");
            return null;
        }
        for (CouponV1 coupon : cache.coupons.coupons) {
            // The first coupon whose institute code matches wins.
            if (couponId == coupon.couponInstituteCode) {
                // couponValue is divided by 100, so 1250 becomes 12.50.
                return BigDecimal.valueOf(coupon.couponValue).movePointLeft(2);
            }
        }
        SdkLog.warn(TAG, "getCouponValue noCoupon in cache matching couponInstituteCode:" + couponId);
        return null;
    }

    @Override
    public void setSelectedCoupon(CodeCoupon coupon) {
        // Replaces the coupon used by the next buyRavkavWithCodeCoupon; null is accepted and makes
        // that purchase fail with code 2.
        selectedCoupon = coupon;
    }

    /**
     * Runs the code-coupon purchase on a pool thread: it requests a topup token, stores it as a
     * TopupTransaction with coupon code 13 and the contract's price, syncs, and posts a default
     * PurchaseResult. Failures post code 3 or 2, and an AuthException posts nothing and raises the
     * credentials error.
     */
    @Override
    public LiveData<PurchaseResult> buyRavkavWithCodeCoupon(ContractBundle bundle) {
        SdkLog.info(TAG, "buyRavkavWithCodeCoupon");
        MutableLiveData<PurchaseResult> purchaseResult = new MutableLiveData<>();
        session.getExecutors().getPoolExecutor().execute(() -> {
            try {
                TopupTokenV1 rkTopupToken = requestCodeCouponToken(bundle);
                String topupToken = rkTopupToken.topupToken;
                if (topupToken != null) {
                    // Here bundle.active picks the payment type, while the credit-card flow uses
                    // the student flag.
                    int paymentType = bundle.active ? 2 : 0;
                    session.setTopupTransaction(new TopupTransaction(
                            topupToken, paymentType, bundle.contract.getId(), 13,
                            rkTopupToken.operatorId, Integer.valueOf(bundle.contract.getPriceCents())));
                }
                // The sync runs after the transaction is stored; its OpenTransactionException also
                // posts a charging-status failure before the code 3 result.
                session.syncOpenRavkavTransaction();
                purchaseResult.postValue(new PurchaseResult());
            } catch (OpenTransaction.OpenTransactionException e) {
                session.postChargingStatus(ChargingStatus.FAIL_OPEN_TRANSACTION.getIntValue(), null);
                PurchaseResult err = new PurchaseResult();
                err.code = 3;
                err.message = e.getMessage();
                purchaseResult.postValue(err);
            } catch (RavkavCreateTokenException e) {
                PurchaseResult err = new PurchaseResult();
                err.code = 2;
                err.message = e.getMessage();
                purchaseResult.postValue(err);
            } catch (AuthException e) {
                e.printStackTrace();
                session.getCredentialsErrorLiveData().postValue(true);
            }
        });
        return purchaseResult;
    }
}
