/*
 * Implements the point-of-sale side of the SDK repository: cash and coupon top-ups for a Rav-Kav
 * card, credit-card charges for an extra item, refund receipts, purchase history and printed
 * summaries, and a set of feature flags held in shared preferences. Network calls are synchronous
 * Retrofit executes run on the repository's pool or serial executors, and their outcomes reach
 * callers through LiveData objects created per call or shared as fields. A cash PIN ("label") is
 * kept in a timestamped database row and is valid only while it is not pending and its age is
 * under the remote settings interval. Purchase flows verify that PIN, request a top-up token,
 * store the open transaction, then build a receipt into the shared receipt LiveData. Extra-item
 * sales need setCurrentSession before their charge and receipt methods are used.
 */
package co.evmetec.sdk.repo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import co.evmetec.rksdk.settings.FlavorSettings;
import co.evmetec.sdk.ContractNameFormatter;
import co.evmetec.sdk.CurrencyFormatter;
import co.evmetec.sdk.PurchaseAttemptEvent;
import co.evmetec.sdk.PurchaseHistoryResources;
import co.evmetec.sdk.RequestConfig;
import co.evmetec.sdk.ReceiptData;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.R;
import co.evmetec.sdk.adapters.ContractAdapter;
import co.evmetec.sdk.database.entity.CodeEntry;
import co.evmetec.sdk.database.entity.PurchaseHistoryPrintOption;
import co.evmetec.sdk.database.entity.RemoteSettingsEntity;
import co.evmetec.sdk.database.entity.TimestampedLabel;
import co.evmetec.sdk.database.entity.TransactionRecord;
import co.evmetec.sdk.hoponcreditguard.CreditCardVerifyResult;
import co.evmetec.sdk.hoponcreditguard.CreditGuardClient;
import co.evmetec.sdk.hravkav.ContractI;
import co.evmetec.sdk.hravkav.HRavkavCard;
import co.evmetec.sdk.hravkav.OpenTransaction;
import co.evmetec.sdk.network.v1.BuyContractWithCashRequestBody;
import co.evmetec.sdk.network.v1.StudentDataV1;
import co.evmetec.sdk.network.v1.TopupTokenV1;
import co.evmetec.sdk.network.v1.models.ChargingStatus;
import co.evmetec.sdk.network.v1.models.Kiosk;
import co.evmetec.sdk.network.v1.models.PurchaseHistoryV1;
import co.evmetec.sdk.network.v1.models.PurchaseSummaryV1;
import co.evmetec.sdk.network.v1.responses.GenericResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.KioskResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.PurchaseHistoryResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.PurchaseHistorySummaryResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.TopupTokenResponseBody;
import co.evmetec.sdk.poswrapper.common.ReceiptPrinterCallback;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperAbs;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperAbs;
import co.evmetec.sdk.ui.common.HOCrashManager;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds only in-memory LiveData and session state; persistent values go through the wrapped
 * repository's preferences and database, so several instances over the same repository share flags
 * and the stored PIN but not receipts, kiosk or history.
 */
class DataRepositoryPosImpl implements SdkRepository {

    private static final String TAG = "DataRepositoryPosImpl";

    /**
     * Shared kiosk holder: startSync posts into it from a background thread, and observeKiosk,
     * getKiosk, getKioskLiveData and loadAccount read it.
     */
    private MutableLiveData<Kiosk> kioskLiveData;
    /**
     * Shared unfiltered history: observeLoggedIn clears it to null and later posts the fetched
     * list, and observeContracts either returns it or filters it by currency.
     */
    private MutableLiveData<List<TransactionRecord>> purchaseHistoryLiveData;
    /**
     * Current extra-item sale; null until setCurrentSession runs, so isSessionActive, refresh,
     * observeSnapshot and the receipt builder need that call first.
     */
    private ChargeReceipt additionalItemSale;
    private DataRepository repository;
    /**
     * Written by setSyncInterval with the last type passed to it.
     */
    private int syncInterval;
    /**
     * Weak so this repository does not keep the context alive; getContext then returns null once
     * it is collected, and callers that read strings or build receipts need a live context.
     */
    private WeakReference<Context> contextRef;
    /**
     * Created lazily by observeError; setAuthToken and clearCache post to it only after that, so
     * before the first observeError call their updates go nowhere.
     */
    private MutableLiveData<Boolean> pinCodeNeeded;
    /**
     * Holds the receipt of the last extra-item card charge; setCurrentSession clears it and the
     * compact-print methods read it.
     */
    private final MutableLiveData<ReceiptData> additionalItemReceiptLiveData;
    /**
     * Holds the current full receipt; purchase, refund and payment receipt builders post into it,
     * stopSync posts null, and printReceipt prints its value.
     */
    private final MutableLiveData<RequestConfig> receiptLiveData = new MutableLiveData<>();
    // 0 = entering, 1 = verified and waiting for confirmation, 2 = confirmed and saved
    int cashVerifyState = 0;

    /**
     * Stores the repository and a weak context and creates the history, kiosk and extra-item
     * LiveData; nothing is fetched until an observe or sync method runs.
     */
    public DataRepositoryPosImpl(Context context, DataRepository2 repository2) {
        this.repository = repository2;
        this.contextRef = new WeakReference<>(context);
        kioskLiveData = new MutableLiveData<>();
        purchaseHistoryLiveData = new MutableLiveData<>();
        additionalItemReceiptLiveData = new MutableLiveData<>();
    }

    /**
     * Builds the compact receipt for the card-charged extra item from fields set by
     * observeSnapshot and posts it; runs on a pool thread, hence the post rather than a direct
     * set.
     */
    private void generateCCAdditionItemSaleReceipt() {
        SdkLog.info(TAG, "generateCCAdditionItemSaleReceipt");
        // Without a transaction id or price no receipt is posted, so the compact-print methods
        // find nothing and only log.
        if (additionalItemSale.transactionId == null) {
            SdkLog.warn(TAG, "generateCCAdditionItemSaleReceipt:transactionId == null");
            return;
        }

        if (additionalItemSale.price == null) {
            SdkLog.warn(TAG, "generateCCAdditionItemSaleReceipt:price == null");
            return;
        }

        Kiosk kiosk = repository.getSettingsRepo().getKiosk();
        // The printed name is the kiosk's POS name when the settings repository has a kiosk with
        // one, and otherwise the user identifier.
        String accountId = kiosk != null && kiosk.getPosName() != null ? kiosk.getPosName() : repository.getUserIdentifier();
        // The address slot carries the charge time, taken from createdAt in milliseconds and shown
        // in the device's zone in the short localized date-time style.
        Instant instant = Instant.ofEpochMilli(additionalItemSale.createdAt);
        ReceiptData receiptData = new ReceiptData.Builder(getContext())
            .withName(accountId)
            .withAddress(ZonedDateTime.ofInstant(instant, ZoneId.systemDefault()).format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)))
            .withFooter(additionalItemSale.transactionId)
            .withContact(CurrencyFormatter.formatCurrency(new BigDecimal(additionalItemSale.price), "ILS"))
            .withPhone(additionalItemSale.phone)
            .withDate(additionalItemSale.receiptCode)
            .build();
        postAdditionalItemReceipt(receiptData);
    }

    private Context getContext() {
        return contextRef.get();
    }

    private ReceiptData getAdditionalItemReceipt() {
        return additionalItemReceiptLiveData.getValue();
    }

    @Override
    public boolean isStudentRenewEnabled() {
        // The default for the "student_renew" flag is true only while the current time lies
        // strictly between two fixed calendar instants; any value saved by setNotificationsEnabled
        // wins over it.
        Calendar calendarStart = Calendar.getInstance();
        // Calendar is lenient by default, so the day value 0 rolls back to the last day of the
        // previous month; the fields not passed here keep the current time's seconds and
        // milliseconds.
        calendarStart.set(2020, 8, 0, 0, 0);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.set(2020, 10, 15, 23, 59);
        boolean isSailorTime = calendarStart.getTimeInMillis() < Calendar.getInstance().getTimeInMillis() &&
            calendarEnd.getTimeInMillis() > Calendar.getInstance().getTimeInMillis();
        return repository.getSharedPreferences().getBoolean("student_renew", isSailorTime);

    }

    @Override
    public void setAuthToken(String pinCode) {
        // Stores the given PIN as a new timestamped label on the serial executor, so it is ordered
        // with clearCache inserts and the observeError read; getPinCode and observeConnected then
        // measure its age from this row.
        SdkLog.info(TAG, "setNoPinCodeForCash");
        repository.getExecutors().getSerialExecutor().execute(() -> {
            repository.getDatabase().getTimestampedLabelDao().insert(new TimestampedLabel(pinCode));
            // Tells any observer of observeError that a PIN is no longer needed, once the row is
            // written.
            if (pinCodeNeeded != null) {
                pinCodeNeeded.postValue(false);
            }
        });
    }

    public boolean isUseCash() {
        // Reads the "use_cash" preference written by setUseCash and setSyncInterval; false when
        // never set.
        return repository.getSharedPreferences().getBoolean("use_cash", false);
    }

    @Override
    public LiveData<Kiosk> observeKiosk() {
        SdkLog.info(TAG, "fetchKioskStatus");
        // Starts a kiosk fetch in the background and returns the shared holder at once, so
        // observers first see the previous value (null before any fetch) and get the new kiosk
        // when startSync posts it.
        repository.getExecutors().getPoolExecutor().execute(
            this::startSync
        );
        return kioskLiveData;

    }

    @Override
    public void setVerbose(boolean isVerbose) {
        // Writes the "barcode_printing" flag that hasPinCode and observeInitialized read; apply
        // saves asynchronously.
        repository.getSharedPreferences().edit().putBoolean("barcode_printing", isVerbose).apply();
    }

    public void setUseCash(boolean useCash) {
        repository.getSharedPreferences().edit().putBoolean("use_cash", useCash).apply();
    }

    @Override
    public String getPinCode() throws POSPinCodeMissingException {
        // Each check throws POSPinCodeMissingException: no remote settings row, no label row, a
        // null label, a pending label, or an expired one; observeTransaction reacts to it by
        // clearing the stored PIN and posting result code 14.
        RemoteSettingsEntity remoteSettingsEntity = repository.getDatabase().getQueueDao().get();
        if (remoteSettingsEntity == null) {
            throw new POSPinCodeMissingException();
        }
        TimestampedLabel cash = repository.getDatabase().getTimestampedLabelDao().get();
        if (cash == null) {
            throw new POSPinCodeMissingException();
        }
        if (cash.label == null) {
            throw new POSPinCodeMissingException();
        }
        if (cash.isPending) {
            throw new POSPinCodeMissingException();
        }
        // The PIN is valid while its age is under the interval. With createdAt 1000, an interval
        // of 60000 and now 50000, 61000 > 50000 and the label is returned; at now 61000 the sum is
        // no longer greater and the method throws.
        if (cash.createdAt + remoteSettingsEntity.getKioskCashCodeValidationIntervalms() > System.currentTimeMillis()) {
            return cash.label;
        } else {
            throw new POSPinCodeMissingException();
        }
    }

    @Override
    public Kiosk getKiosk() {
        // Returns the last value already dispatched to the holder, so a kiosk posted from
        // startSync but not yet delivered on the main thread is not seen.
        return kioskLiveData.getValue();
    }

    @Override
    public LiveData<Boolean> observeInitialized() {
        // Each of these flag observers returns a new LiveData holding one snapshot of a
        // preference; later preference changes do not update it.
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        // Posts the "barcode_printing" flag, since hasPinCode reads that preference.
        liveData.postValue(hasPinCode());
        return liveData;
    }

    @Override
    public LiveData<Boolean> observeSyncing() {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        // Posts the "student_renew" flag with its date-range default.
        liveData.postValue(isStudentRenewEnabled());
        return liveData;
    }

    @Override
    public ChargeReceipt getCurrentSession() {
        return additionalItemSale;
    }

    @Override
    public boolean isSessionActive() {
        // True only after refresh marked the current sale completed; throws if setCurrentSession
        // has not set a sale.
        return additionalItemSale.completed;
    }

    @Override
    public LiveData<RequestConfig> observeAccount() {
        return receiptLiveData;
    }

    @Override
    public boolean hasPinCode() {
        // Reads "barcode_printing"; when true, updateTransaction adds the contract's barcode to
        // the cash receipt.
        return repository.getSharedPreferences().getBoolean("barcode_printing", false);
    }

    @Override
    public LiveData<List<PurchaseHistoryPrintOption>> observePrintOptions() {
        SdkLog.info(TAG, "getPurchaseHistoryPrintOptions");
        MutableLiveData<List<PurchaseHistoryPrintOption>> liveData = new MutableLiveData<>();
        List<PurchaseHistoryPrintOption> list = new ArrayList<>();
        list.add(new PurchaseHistoryPrintOption(getContext().getString(R.string.rk_purchase_history_filter_1_day_back), "daily_sum"));
        list.add(new PurchaseHistoryPrintOption(getContext().getString(R.string.rk_purchase_history_filter_2_day_back), "yesterday_sum"));
        list.add(new PurchaseHistoryPrintOption(getContext().getString(R.string.rk_purchase_history_filter_start_of_week), "weekly_sum"));
        list.add(new PurchaseHistoryPrintOption(PurchaseHistoryResources.getLastWeekFilter(getContext()), "prev_week_sum"));
        list.add(new PurchaseHistoryPrintOption(getContext().getString(R.string.rk_purchase_history_filter_start_of_month), "monthly_sum"));
        list.add(new PurchaseHistoryPrintOption(getContext().getString(R.string.rk_purchase_history_filter_last_month), "prev_monthly_sum"));
        // The list is posted rather than set, so observers receive it on the next main-thread
        // pass.
        liveData.postValue(list);

        return liveData;
    }

    @Override
    public boolean isKioskMode() {
        // Runs the DAO query on the calling thread, so callers keep it off the main thread;
        // observeError and observeTransaction call it from executors.
        TimestampedLabel cash = repository.getDatabase().getTimestampedLabelDao().get();
        // True when no PIN row exists or the row is pending; expiry is not checked here, unlike
        // getPinCode and observeConnected.
        boolean isRequestPinCode = cash == null || cash.isPending;
        SdkLog.info(TAG, "isCashCodeFeatureSync:" + isRequestPinCode);
        return isRequestPinCode;
    }

    @Override
    public MutableLiveData<Kiosk> getKioskLiveData() {
        return kioskLiveData;
    }

    @Override
    public boolean isOnline() {
        // Reads "pos_profile_feature", written by setDebugMode; false when never set.
        return repository.getSharedPreferences().getBoolean("pos_profile_feature", false);
    }

    @Override
    public LiveData<Boolean> observeRefreshing() {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        // Posts a single snapshot of the "use_cash" flag.
        liveData.postValue(isUseCash());
        return liveData;
    }

    @Override
    public void startSync() {
        SdkLog.info(TAG, "refreshKioskStatusSync");
        // An earlier credentials error is only logged; the kiosk request is still sent.
        if (repository.getCredentialsErrorLiveData().getValue() != null && repository.getCredentialsErrorLiveData().getValue()) {
            SdkLog.warn(TAG, "refreshKioskStatusSync Need login");
        }

        try {
            // Synchronous request, so this must run off the main thread; observeKiosk and
            // observeTransaction call it from executors.
            Response<KioskResponseBodyV1> responseBody = repository.getCalypsoApi().mainApi.getKiosk().execute();
            if (responseBody.isSuccessful()) {
                assert responseBody.body() != null;
                // Status code 0 publishes the kiosk, 1 raises the shared credentials error, and
                // any other code is only logged and leaves the previous kiosk in place.
                switch (responseBody.body().status.errorCode) {
                    case 0:
                        kioskLiveData.postValue(responseBody.body().data.kiosk);
                        break;
                    case 1:
                        repository.getCredentialsErrorLiveData().postValue(true);
                        break;
                    default:
                        SdkLog.warn(TAG, "fetchKioskStatus:responseBody.body().status.errorCode:" + responseBody.body().status.errorCode);
                        break;
                }
            } else {
                // HTTP 401 is treated like status code 1; other HTTP failures are only logged.
                if (responseBody.code() == 401) {
                    repository.getCredentialsErrorLiveData().postValue(true);
                } else {
                    SdkLog.warn(TAG, "fetchKioskStatus:responseBody.code() == :" + responseBody.code());
                }
            }
        } catch (IOException e) {
            SdkLog.warn(TAG, "fetchKioskStatus", e);
            // A transport failure raises the shared network error flag; createTopupToken resets it
            // to false before its own request.
            repository.getNetworkErrorLiveData().postValue(true);
        }
    }

    @Override
    public void stopSync() {
        // Posts null as the current receipt, so printReceipt finds nothing to print until a new
        // receipt is built.
        setAccount((RequestConfig) null);
    }

    @Override
    public LiveData<Boolean> observeError() {
        if (pinCodeNeeded == null) {
            // The holder is created once and reused by later calls, so setAuthToken and clearCache
            // can update the same object the caller observes.
            pinCodeNeeded = new MutableLiveData<>();
        }
        // The check runs on the serial executor, after any PIN writes already queued there by
        // setAuthToken or clearCache, so it reads their result.
        repository.getExecutors().getSerialExecutor().execute(() -> {
            pinCodeNeeded.postValue(isKioskMode());
        });
        return pinCodeNeeded;
    }

    @Override
    public LiveData<Boolean> observeLoggedIn() {
        SdkLog.info(TAG, "refreshPurchaseHistory");
        // Result is true once the history was fetched and published, false on any failed or empty
        // response or transport error.
        MutableLiveData result = new MutableLiveData<>();
        // setValue is synchronous and LiveData only allows it on the main thread, so this method
        // must be called there; filtered views from observeContracts ignore this null.
        purchaseHistoryLiveData.setValue(null);
        SdkLog.info(TAG, "refreshPurchaseHistory:refreshing");
        repository.getExecutors().getPoolExecutor().execute(() -> {
            try {
                Response<PurchaseHistoryResponseBodyV1> responseBody = repository.getCalypsoApi().mainApi.getPurchaseHistory().execute();
                // A successful HTTP response without a body or data counts as a failure, and the
                // shared history keeps the null set above.
                if (responseBody.isSuccessful() && responseBody.body() != null && responseBody.body().data != null) {
                    List<TransactionRecord> items = new ArrayList<>();
                    // Each server record becomes one TransactionRecord through toPurchaseEntity,
                    // in server order.
                    for (PurchaseHistoryV1 purchaseHistory : responseBody.body().data.purchaseHistories) {
                        items.add(toPurchaseEntity(purchaseHistory));
                    }
                    purchaseHistoryLiveData.postValue(items);
                    result.postValue(true);

                } else {
                    result.postValue(false);
                }
            } catch (IOException e) {
                SdkLog.warn(TAG, "refreshPurchaseHistory", e);
                result.postValue(false);
                // A transport failure posts false here and also raises the shared network error
                // flag.
                repository.getNetworkErrorLiveData().postValue(true);
            }
        });

        return result;
    }

    @Override
    public void setAccount(RequestConfig receiptData) {
        // Posted, so the value reaches observers and printReceipt only after the main thread
        // processes it.
        receiptLiveData.postValue(receiptData);
    }

    @Override
    public void clearCache() {
        // Stores a label row built with the no-argument constructor on the serial executor, which
        // isKioskMode and the PIN checks then read instead of the previous PIN.
        SdkLog.info(TAG, "setUsePinCodeForCash");
        repository.getExecutors().getSerialExecutor().execute(() -> {
            TimestampedLabel pinCode = new TimestampedLabel();
            repository.getDatabase().getTimestampedLabelDao().insert(pinCode);
            if (pinCodeNeeded != null) {
                // Tells any observer of observeError that a PIN is needed again.
                pinCodeNeeded.postValue(true);
            }
        });
    }

    @Override
    public LiveData<Boolean> observeConnected() {
        SdkLog.info(TAG, "isPayWithCashNeedsPinCode");
        // Result is true when a new cash PIN must be entered and false when the stored one can
        // still be used.
        MutableLiveData liveData = new MutableLiveData();
        // Asks the repository to refresh remote settings before the check; the check then reads
        // whatever settings row is stored when the serial task runs.
        repository.refreshRemoteSettings();
        repository.getExecutors().getSerialExecutor().execute(() -> {
            RemoteSettingsEntity remoteSettingsEntity = repository.getDatabase().getQueueDao().get();
            if (remoteSettingsEntity == null) {
                // Missing remote settings or a missing PIN row both mean a PIN must be entered.
                liveData.postValue(true);
                return;
            }
            SdkLog.verbose(TAG, "isPayWithCashNeedsPinCode:got remoteSettingsEntity");
            SdkLog.verbose(TAG, "isPayWithCashNeedsPinCode:remoteSettingsEntity:kioskCashCodeValidationIntervalMinutes:" + remoteSettingsEntity.kioskCashCodeValidationIntervalMinutes);

            TimestampedLabel cash = repository.getDatabase().getTimestampedLabelDao().get();
            if (cash == null) {
                liveData.postValue(true);
                return;
            }
            SdkLog.verbose(TAG, "isPayWithCashNeedsPinCode:got cashEntity");
            SdkLog.verbose(TAG, "isPayWithCashNeedsPinCode:isRequestPinCode:" + cash.isPending);
            // The timestamp is formatted for the log only when set; a zero createdAt prints no
            // date.
            if (cash.createdAt > 0) {
                String lastCodeDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(cash.createdAt);
                SdkLog.verbose(TAG, "lastCodeDateTime:" + lastCodeDateTime);
            }

            // Same expiry rule as getPinCode, seen from the other side: with createdAt 1000 and
            // interval 60000, now 61000 already requires a new PIN because 61000 <= 61000.
            if (cash.isPending || cash.createdAt + remoteSettingsEntity.getKioskCashCodeValidationIntervalms() <= System.currentTimeMillis()) {
                liveData.postValue(true);
            } else {
                liveData.postValue(false);
            }
        });


        return liveData;
    }

    @Override
    public LiveData<PurchaseResult> observeTransaction(ContractPriceInfo dto) {
        SdkLog.info(TAG, "buyRavkavWithCash");
        // Receives exactly one PurchaseResult unless an AuthException occurs, in which case only
        // the shared credentials error is raised and this result never gets a value.
        MutableLiveData liveData = new MutableLiveData();
        repository.getExecutors().getPoolExecutor().execute(() -> {

            try {
                // Without a given label the stored PIN is used; getPinCode throws when it is
                // missing or expired, which leads to clearCache and result code 14 below.
                if (dto.label == null) {
                    String pinCode = getPinCode();
                    verifyPin(pinCode);
                    dto.label = pinCode;
                } else {
                    // When a valid PIN row exists, a given label is verified and then saved as the
                    // new PIN with a fresh timestamp; when isKioskMode is true it goes to
                    // createTopupToken as it is.
                    if (!isKioskMode()) {
                        verifyPin(dto.label);
                        setAuthToken(dto.label);
                    }
                }

                ContractI contract = dto.contract;
                try {
                    repository.assignRavkavToPhone();
                } catch (AssignRavkavToPhoneException e) {
                    // A failed phone assignment stops the purchase only for contracts canPerform
                    // accepts, such as etta 2 with ettb 4; for etta 6 with ettb 5 the error is
                    // ignored and the top-up continues.
                    if (!canPerform(contract.getEtta_id(), contract.getEttb_id())) {
                        // Charge anyway
                    } else {
                        throw e;
                    }
                }
                final TopupTokenV1 topupToken = createTopupToken(dto);
                // vendorId is 2 when student data is loaded and 0 otherwise; vendorAppId is 13 for
                // an active request and 1 otherwise.
                int vendorId = repository.getPredefinedRepo().isStudentLoaded() ? 2 : 0;
                int vendorAppId = dto.isActive ? 13 : 1;
                TopupTransaction topup = new TopupTransaction(
                    topupToken.topupToken, vendorId, dto.contract.getId(), vendorAppId, topupToken.operatorId, dto.getPrice()
                );
                // The top-up is stored on the repository before syncOpenRavkavTransaction runs; an
                // OpenTransactionException from that call maps to result code 3 and a
                // FAIL_OPEN_TRANSACTION charging status.
                repository.setTopupTransaction(topup);
                repository.syncOpenRavkavTransaction();

                PurchaseResult result = new PurchaseResult();
                // Builds the cash receipt before the success result is posted, with the token's
                // operator id as the code-entry key and no price override.
                updateTransaction(dto, topupToken.operatorId, null);
                liveData.postValue(result);


                // Refreshes the kiosk on this same pool thread after the result is posted, so the
                // caller does not wait for it.
                startSync();

            } catch (RavkavCreateTokenException e) {
                PurchaseResult result = new PurchaseResult();
                result.code = 2;
                result.message = e.getMessage();
                liveData.postValue(result);
            } catch (OpenTransaction.OpenTransactionException e) {
                repository.postChargingStatus(ChargingStatus.FAIL_OPEN_TRANSACTION.getIntValue(), null);
                PurchaseResult result = new PurchaseResult();
                result.code = 3;
                result.message = e.getMessage();
                liveData.postValue(result);
            } catch (CreditCardChargeException e) {
                PurchaseResult result = new PurchaseResult();
                result.code = 7;
                result.message = e.getMessage();
                liveData.postValue(result);
            } catch (AuthException e) {
                e.printStackTrace();
                repository.getCredentialsErrorLiveData().postValue(true);
            } catch (POSBudgetException e) {
                PurchaseResult result = new PurchaseResult();
                result.code = 8;
                result.message = e.getMessage();
                liveData.postValue(result);
            } catch (POSBPinCodetException e) {
                PurchaseResult result = new PurchaseResult();
                result.code = 9;
                result.message = e.getMessage();
                liveData.postValue(result);
            } catch (RavkKavContractNotFoundException e) {
                PurchaseResult result = new PurchaseResult();
                result.code = 11;
                liveData.postValue(result);
            } catch (POSVerifyPinCodetException e) {
                PurchaseResult result = new PurchaseResult();
                result.code = 13;
                result.message = e.getMessage();
                liveData.postValue(result);
            } catch (POSPinCodeMissingException e) {
                // A missing or expired PIN also resets the stored PIN, so observeError and
                // observeConnected report that a new PIN is needed.
                clearCache();
                PurchaseResult result = new PurchaseResult();
                result.code = 14;
                result.message = e.getMessage();
                liveData.postValue(result);
            } catch (AssignRavkavToPhoneException e) {
                PurchaseResult result = new PurchaseResult();
                result.code = 61;
                result.message = e.getMessage();
                liveData.postValue(result);
            }

        });

        return liveData;
    }

    @Override
    public void setNotificationsEnabled(boolean studentRenewEnabled) {
        // Overrides the date-range default used by isStudentRenewEnabled; apply saves
        // asynchronously.
        repository.getSharedPreferences().edit().putBoolean("student_renew", studentRenewEnabled).apply();
    }

    @Override
    public LiveData<Boolean> observeCardBlocked(String pinCode) {
        SdkLog.info(TAG, "cashCodeVerify");
        // First step of the two-step cash PIN entry: the state is reset to 0 synchronously, and
        // moves to 1 only after the server accepts the PIN, which observeAvailability requires.
        cashVerifyState = 0;
        MutableLiveData result = new MutableLiveData();
        repository.getExecutors().getPoolExecutor().execute(() -> {
            try {
                // A rejected PIN posts false and leaves the state at 0; an AuthException raises
                // the credentials error and posts nothing to this result.
                verifyPin(pinCode);
                result.postValue(true);
                cashVerifyState = 1;
            } catch (POSVerifyPinCodetException e) {
                result.postValue(false);
            } catch (AuthException e) {
                repository.getCredentialsErrorLiveData().postValue(true);
            }
        });
        return result;
    }

    private boolean isPosEmvEnabled(int type) {
        SharedPreferences sharedPreferences = repository.getSharedPreferences();
        // When "pos_emv" was never saved, the default depends on type: 2 or more gives true, 0 or
        // 1 gives false; setOfflineMode writes the saved value.
        return sharedPreferences.getBoolean("pos_emv", type >= 2);
    }

    @Override
    public void refresh() {
        // Marks the current sale completed, which isSessionActive then reports; throws if
        // setCurrentSession has not set a sale.
        additionalItemSale.completed = true;
    }

    @Override
    public LiveData<List<TransactionRecord>> observeContracts(String currency) {
        // A null currency returns the shared unfiltered history itself rather than a filtered
        // copy.
        if (currency == null) {
            return purchaseHistoryLiveData;
        }
        MediatorLiveData<List<TransactionRecord>> liveData = new MediatorLiveData<>();
        // The source is observed only while the returned LiveData is observed. The null posted
        // during a refresh is skipped, so the filtered list keeps its last value until the new one
        // arrives.
        liveData.addSource(purchaseHistoryLiveData, items -> {
            // Keeps records whose currency equals the requested one exactly; with records A, B, A
            // and a filter of A, the first and third are posted. Note that toPurchaseEntity fills
            // currency from the purchase type.
            if (items != null) {
                List<TransactionRecord> filtered = new ArrayList<>();
                for (TransactionRecord item : items) {
                    if (currency.equals(item.currency)) {
                        filtered.add(item);
                    }
                }
                liveData.postValue(filtered);
            }
        });

        return liveData;

    }

    @Override
    public void verifyPin(String pinCode) throws POSVerifyPinCodetException, AuthException {
        try {
            // Synchronous request, so callers run it on an executor; it returns normally only for
            // a successful response whose status code is 0.
            Response<GenericResponseBodyV1> response = repository.getCalypsoApi().mainApi.verifyPin(pinCode).execute();
            // Status code 1 on an otherwise successful response means the session credentials
            // failed, kept apart so callers raise the credentials error instead of reporting a
            // wrong PIN.
            if (response.isSuccessful() && response.body() != null && response.body().status != null
                && response.body().status.errorCode == 1) {
                throw new AuthException();
            } else if (!response.isSuccessful() || response.body() == null || response.body().status == null
                || response.body().status.errorCode != 0) {
                throw new POSVerifyPinCodetException();
            }
        } catch (IOException e) {
            // Transport errors are reported as a PIN verification failure, with the IOException
            // kept as the cause.
            throw new POSVerifyPinCodetException(e);
        }
    }

    @Override
    public LiveData<Boolean> observeFlag(int type) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        // One snapshot of the EMV flag for the given type; see isPosEmvEnabled for the default.
        liveData.postValue(isPosEmvEnabled(type));
        return liveData;
    }

    /**
     * Sends the cash purchase request and returns the server's top-up token, turning each server
     * status code into a specific exception that observeTransaction maps to a result code.
     */
    private TopupTokenV1 createTopupToken(ContractPriceInfo dto) throws RavkavCreateTokenException, CreditCardChargeException, AuthException, POSBudgetException, POSBPinCodetException, RavkKavContractNotFoundException {
        // The request's zone id is sent as the coupon institute code, and only when the request is
        // active.
        int couponInstituteCode = dto.zoneId;
        StudentDataV1 studentData = repository.getPredefinedRepo().getStudentData();
        ContractI contract = dto.contract;
        long startMillis = dto.timestamp;

        HRavkavCard hRavkavCard = repository.getHRavkavCard();

        // The card, its tag id and its holder number are all required; each missing one stops the
        // purchase with a token exception naming it.
        if (hRavkavCard == null) {
            throw new RavkavCreateTokenException("hRavkavCard == null");
        }
        Long ravkavnumber = hRavkavCard.getTagId();

        if (ravkavnumber == null) {
            throw new RavkavCreateTokenException("ravkavnumber == null");
        }

        Long holderNumber = hRavkavCard.getHolderNumber();
        if (holderNumber == null) {
            throw new RavkavCreateTokenException("holderNumber == null");
        }

        final BuyContractWithCashRequestBody.Builder body = new BuyContractWithCashRequestBody.Builder()
            .setContractId(contract.getId()).setCardSerial(ravkavnumber)
            .setPinCode(dto.label).setHolderNumber(holderNumber)
            .setCardDump(repository.getCardDumpEvmeTec());

        // A price override is sent only when it is positive and the contract has etta 6 and ettb
        // 5; any other contract is charged at the server's own price.
        if (dto.priceOverride != null && dto.priceOverride > 0 && contract.getEtta_id() == 6 && contract.getEttb_id() == 5) {
            body.setPrice(dto.priceOverride);
        }

        if (dto.isActive) {
            body.setCouponInstituteCode(couponInstituteCode);
        }

        if (studentData != null) {
            SdkLog.info(TAG, "createRavkavChargeToken:studentData!=null");
            body.setStudentData(studentData);
        } else {
            SdkLog.info(TAG, "createRavkavChargeToken:studentData==null");
        }
        // A start time of zero or less is left out of the request.
        if (startMillis > 0) {
            body.setStartMillis(startMillis);
        }
        Call<TopupTokenResponseBody> responseBody = repository.getCalypsoApi().mainApi.buyContractWithCash(body.build());

        // Clears the shared network error flag before sending, so a stale error from an earlier
        // call is not shown during this purchase.
        repository.getNetworkErrorLiveData().postValue(false);

        // Locale.ENGLISH keeps the digits ASCII in the logged line regardless of the device
        // locale.
        String logTxt = String.format(Locale.ENGLISH, "buyContractRequest:contractId=%d,tagId=%d", contract.getId(), ravkavnumber);
        SdkLog.debug(TAG, logTxt);
        HOCrashManager.getInstance().log(0, TAG, logTxt);

        try {
            Response<TopupTokenResponseBody> response = responseBody.execute();
            // Only a successful response with a body and status reaches the status switch; HTTP
            // 401 becomes AuthException and other failures a token exception without a message.
            if (response.isSuccessful() && response.body() != null && response.body().status != null) {

                switch (response.body().status.errorCode) {
                    case 0:
                        SdkLog.info(TAG, "request success");
                        // Success is reported as a purchase attempt event for the contract before
                        // the token data is returned.
                        SdkManager.getInstance().onEvent(getContext(), new PurchaseAttemptEvent(ContractAdapter.getAnalyticsId(contract)));
                        return response.body().data;
                    case 48:
                    case 50:
                        throw new POSBudgetException(response.body().status.errorMessage);
                    case 51:
                        throw new POSBPinCodetException(response.body().status.errorMessage);
                    case 25:
                    case 26:
                    case 27:
                    case 4:
                    case 5:
                        // Card charge failures are reported as an attempt event with the server
                        // message, and carry the server status code plus the card error code,
                        // which stays 0 when the response has no data.
                        SdkManager.getInstance().onEvent(getContext(),
                            new PurchaseAttemptEvent(ContractAdapter.getAnalyticsId(contract), (response.body().status.errorMessage)));
                        int cardError = 0;
                        if (response.body().data != null) {
                            cardError = response.body().data.ccErrorCode;
                        }
                        throw new CreditCardChargeException(null, response.body().status.errorCode, cardError);
                    case 1:
                        throw new AuthException();
                    case 2:
                        // Status 2 is split by its bad-params text: the exact phrase checked here
                        // means contract not found, code 11 in the caller, and any other text
                        // becomes the token exception's message.
                        if (response.body().badParams.contains("contract was not found or is not sold")) {
                            throw new RavkKavContractNotFoundException();
                        } else {
                            throw new RavkavCreateTokenException(response.body().badParams);
                        }
                    default:
                        // Unknown status codes are logged to the crash manager and the SDK log and
                        // sent as an attempt event before failing with the message "Unknown".
                        String s = String.format("buyContractRequest:ravKavKeyResponse:%s", response.body().status.errorMessage);
                        HOCrashManager.getInstance().log(0, TAG, s);
                        SdkManager.getInstance().onEvent(getContext(), new PurchaseAttemptEvent(ContractAdapter.getAnalyticsId(contract), (response.body().status.errorMessage)));
                        SdkLog.error(TAG, s);
                        throw new RavkavCreateTokenException("Unknown");
                }
            } else if (response.code() == 401) {
                throw new AuthException();
            } else {
                throw new RavkavCreateTokenException();
            }
        } catch (IOException e) {
            SdkLog.warn(TAG, "createRavkavChargeToken", e);
            throw new RavkavCreateTokenException();
        }
    }

    @Override
    public RequestConfig loadAccount(TransactionRecord transactionRecord) {
        Kiosk kiosk = kioskLiveData.getValue();
        // The receipt name comes from the kiosk in this repository's own holder, with the user
        // identifier when no POS name is known.
        String appName = kiosk != null && kiosk.getPosName() != null ? kiosk.getPosName() : repository.getUserIdentifier();
        return ResponseMapper.buildReceiptItem(getContext(), transactionRecord, appName);
    }

    /**
     * Copies one server history entry into the record shape used by the history LiveData, each
     * server field into the record field assigned here; the total price becomes a double.
     */
    private TransactionRecord toPurchaseEntity(PurchaseHistoryV1 purchaseHistoryV1) {
        TransactionRecord transactionRecord = new TransactionRecord();
        transactionRecord.terminalId = purchaseHistoryV1.getUniqueId();
        transactionRecord.type = purchaseHistoryV1.getProduct();
        transactionRecord.description = purchaseHistoryV1.getEttbName();
        transactionRecord.timestamp = purchaseHistoryV1.getPurchaseDate();
        transactionRecord.amountCents = purchaseHistoryV1.getRavkavNumber();
        transactionRecord.amount = purchaseHistoryV1.getTotalPrice().doubleValue();
        transactionRecord.currency = purchaseHistoryV1.getPurchaseType();
        transactionRecord.stationId = purchaseHistoryV1.getEtta();
        transactionRecord.deviceId = purchaseHistoryV1.getEttb();
        transactionRecord.cardNumber = purchaseHistoryV1.getLastDigits();
        transactionRecord.cardType = purchaseHistoryV1.getPassengerPhone();
        return transactionRecord;
    }

    @Override
    public void printReceipt(ReceiptPrinterCallback listener, List<Pair<String, String>> extras) {
        // Reads the last dispatched receipt, so a receipt posted by setAccount moments earlier may
        // not be visible until the main thread has delivered it.
        RequestConfig posReceipt = observeAccount().getValue();
        if (posReceipt == null) {
            SdkLog.warn(TAG, "printReceipt:posReceipt == null");
            return;
        }
        SdkLog.verbose(TAG, "printReceipt:posReceipt.headers:" + Arrays.toString(posReceipt.headers));
        if (listener != null) {
            // Receipts built with debug mode set are printed in full without the caller's extra
            // lines; all others get the extras appended.
            if (posReceipt.isDebugMode()) {
                listener.onFullReceipt(posReceipt);
            } else {
                listener.onFullReceiptWithExtras(posReceipt, extras);
            }
        }
    }

    @Override
    public List<Pair<String, String>> buildPrintLines(PurchaseHistoryPrintOption option) {
        SdkLog.info(TAG, "getPurchaseSummaryForPrint");
        try {
            Call<PurchaseHistorySummaryResponseBodyV1> call = null;
            // A typed option asks for that summary by name with the value 1, plus sendEmail set to
            // 1.
            if (option.type != null) {
                HashMap<String, Integer> options = new HashMap<>();
                options.put(option.type, 1);
                options.put("sendEmail", 1);
                call = repository.getCalypsoApi().mainApi.getPurchaseSummary(options);
            }
            // When both dates are set the range request replaces the typed one; milliseconds
            // become whole seconds by integer division, so 90500 gives 90.
            if (option.fromDate != null && option.toDate != null) {
                HashMap<String, Integer> options = new HashMap<>();
                options.put(option.type, 1);
                options.put("sendEmail", 1);
                call = repository.getCalypsoApi().mainApi.getPurchaseSummaryRange(
                    option.fromDate / 1000,
                    option.toDate / 1000,
                    options
                );
            }
            if (call == null) return null;
            Response<PurchaseHistorySummaryResponseBodyV1> response = call.execute();
            if (response.isSuccessful() && response.body() != null
                && response.body().status != null
                && response.body().status.errorCode == 0
                && response.body().data != null && response.body().data.history != null) {
                PurchaseSummaryV1 summary = null;
                if (option.type != null) {
                    // The option type chooses which summary in the response is printed; a type
                    // outside these cases leaves summary null and the method returns null.
                    switch (option.type) {
                        case "daily_sum":
                            summary = response.body().data.history.dailySum;
                            break;
                        case "yesterday_sum":
                            summary = response.body().data.history.yesterdaySum;
                            break;
                        case "weekly_sum":
                            summary = response.body().data.history.weeklySum;
                            break;
                        case "prev_week_sum":
                            summary = response.body().data.history.prevWeeklySum;
                            break;
                        case "monthly_sum":
                            summary = response.body().data.history.monthlySum;
                            break;
                        case "prev_monthly_sum":
                            summary = response.body().data.history.prevMonthlySum;
                            break;
                        case "custom_date_sum":
                            summary = response.body().data.history.customDateSum;
                            break;
                    }
                }
                if (summary != null) {
                    List<Pair<String, String>> lines = new ArrayList<>();

                    // The first line is the option title with an empty value.
                    lines.add(new Pair(option.title, ""));

                    // Date and amount lines appear only for fields the server filled, in this
                    // fixed order, with all amounts formatted as ILS.
                    if (summary.startDate != null) {
                        String formattedStartDate = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).format(summary.startDate);
                        lines.add(new Pair(PurchaseHistoryResources.getPrintStartDateLabel(getContext()), formattedStartDate));
                    }
                    if (summary.endDate != null) {
                        String formattedEndDate = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).format(summary.endDate);
                        lines.add(new Pair(PurchaseHistoryResources.getPrintEndDateLabel(getContext()), formattedEndDate));
                    }

                    if (summary.creditAmount != null) {
                        lines.add(new Pair(getContext().getString(R.string.rk_purchase_history_purchase_type_credit), CurrencyFormatter.formatCurrency(summary.creditAmount, "ILS")));
                    }
                    if (summary.cashAmount != null) {
                        lines.add(new Pair(getContext().getString(R.string.rk_purchase_history_purchase_type_cash), CurrencyFormatter.formatCurrency(summary.cashAmount, "ILS")));
                    }
                    if (summary.couponsAmount != null) {
                        lines.add(new Pair(getContext().getString(R.string.rk_purchase_history_purchase_type_coupon), CurrencyFormatter.formatCurrency(summary.couponsAmount, "ILS")));
                    }
                    if (summary.payboxAmount != null) {
                        lines.add(new Pair(PurchaseHistoryResources.getPayboxTypeLabel(getContext()), CurrencyFormatter.formatCurrency(summary.payboxAmount, "ILS")));
                    }
                    if (summary.totalAmount != null) {
                        lines.add(new Pair(getContext().getString(R.string.rk_purchase_history_summary_total), CurrencyFormatter.formatCurrency(summary.totalAmount, "ILS")));
                    }

                    // The print time and the contract count are always added last.
                    String timeString = LocalDateTime.now().format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT));
                    lines.add(new Pair(PurchaseHistoryResources.getPrintDateTimeLabel(getContext()), timeString));
                    lines.add(new Pair(getContext().getString(R.string.rk_purchase_history_summary_total_contracts), String.valueOf(summary.totalSum)));

                    return lines;
                }
            }
        } catch (IOException e) {
            SdkLog.warn(TAG, "purchaseSummary", e);
        }
        return null;
    }

    @Override
    public LiveData<Boolean> observeAvailability(String pinCode) {
        SdkLog.info(TAG, "cashCodeVerify2");
        MutableLiveData result = new MutableLiveData();

        // Second step of the two-step cash PIN entry: unless the first step has already moved the
        // state to 1, the state returns to 0 and false is posted without any request.
        if (cashVerifyState != 1) {
            cashVerifyState = 0;
            result.postValue(false);
        } else {
            repository.getExecutors().getPoolExecutor().execute(() -> {
                try {
                    // The PIN is verified again; on success the state becomes 2 and the PIN is
                    // stored with a fresh timestamp through setAuthToken before true is posted.
                    verifyPin(pinCode);
                    cashVerifyState = 2;
                    setAuthToken(pinCode);
                    result.postValue(true);
                } catch (POSVerifyPinCodetException e) {
                    result.postValue(false);
                } catch (AuthException e) {
                    // An AuthException raises the credentials error, posts nothing to this result
                    // and leaves the state at 1.
                    repository.getCredentialsErrorLiveData().postValue(true);
                }
            });
        }
        return result;
    }

    @Override
    public void unregisterListener(ReceiptPrinterCallback listener) {
        // Prints the card-charged extra-item receipt with onCompactReceipt; nothing happens when
        // no receipt has been built or the listener is null.
        ReceiptData posReceipt = getAdditionalItemReceipt();
        if (posReceipt == null) {
            SdkLog.warn(TAG, "printAdditionalItemReceipt:posReceipt == null");
            return;
        }
        if (listener != null) {
            listener.onCompactReceipt(posReceipt);
        }
    }

    @Override
    public boolean isLoggedIn() {
        // True when any of the four device checks matches, tried in this order with
        // short-circuiting; the last check differs from isReady's.
        return BluePOSWrapperAbs.isTopwiseDevice()
            || SunmiPOSWrapperAbs.isSunmiDevice(getContext())
            || PaxPOSWrapperAbs.isA920Device()
            || UrovoPOSWrapperAbs.isSmartCardTerminal();
    }

    @Override
    public void clearEventHandler(RefundRequestParams refundRequestParams) {
        SdkLog.info(TAG, "applyForRefundWithCashGenerateReceipt");
        repository.getSettingsRepo().setAccount((RequestConfig) null);
        Kiosk kiosk = repository.getSettingsRepo().getKiosk();
        String appName = kiosk != null && kiosk.getPosName() != null ? kiosk.getPosName() : repository.getUserIdentifier();
        // Cents become currency units through float division, so 1250 gives 12.5; the refund
        // amount goes in the region slot and a zero amount in the org slot.
        BigDecimal rand = new BigDecimal(refundRequestParams.refundCents / 100f);
        RequestConfig receiptData = new RequestConfig.Builder(getContext())
            .withTestMode(true)
            .withAppId(appName)
            .withSecret(String.valueOf(refundRequestParams.tagId))
            .withCountry(ZonedDateTime.now().format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)))
            .withRegion(CurrencyFormatter.formatCurrency(rand, "ILS"))
            .withOrg(CurrencyFormatter.formatCurrency(0L, "ILS"))
            .build();
        repository.getSettingsRepo().setAccount(receiptData);
    }

    @Override
    public void setDebugMode(boolean code) {
        // Writes "pos_profile_feature", read back by isOnline.
        repository.getSharedPreferences().edit().putBoolean("pos_profile_feature", code).apply();
    }

    @Override
    public void setOfflineMode(boolean code) {
        // Writes "pos_emv", which then replaces the type-based default in isPosEmvEnabled.
        repository.getSharedPreferences().edit().putBoolean("pos_emv", code).apply();
    }

    @Override
    public void setSettingAsync(int type, Callback2<Boolean> callback) {
        // Reads the preference on the serial executor and hands the result to the callback on the
        // main thread, so the callback can touch UI directly.
        repository.getExecutors().getSerialExecutor().execute(() -> {
            boolean emvEnabled = isPosEmvEnabled(type);
            repository.getExecutors().getMainThreadExecutor().execute(() -> {
                callback.onResult(emvEnabled);
            });
        });
    }

    @Override
    public void setSyncInterval(int type) {
        // Types 1 and 2 both turn cash use on; any other type leaves "use_cash" as it was but is
        // still stored.
        switch (type) {
            case 1:
                setUseCash(true);
                break;
            case 2:
                setUseCash(true);
                break;
        }

        this.syncInterval = type;
    }

    @Override
    public void updateTransaction(ContractPriceInfo contractPriceInfo, int n, Double p) {
        BigDecimal shekel = null;
        // The old receipt is cleared first, so if the card or tag id is missing below, no receipt
        // stays current and printReceipt prints nothing.
        setAccount((RequestConfig) null);
        if (repository.getHRavkavCard() == null) {
            SdkLog.warn(TAG, "buyRavkavWithCashGenerateReceipt:hRavkavCard == null");
            return;
        }

        Long ravkavnumber = repository.getHRavkavCard().getTagId();
        if (ravkavnumber == null) {
            SdkLog.warn(TAG, "buyRavkavWithCashGenerateReceipt:ravkavNumber == null");
            return;
        }

        ContractI contract = contractPriceInfo.contract;

        Kiosk kiosk = getKiosk();
        String appName = kiosk != null && kiosk.getPosName() != null ? kiosk.getPosName() : repository.getUserIdentifier();

        // Price is in cents: 2000 becomes 20.00. With p 5.0 the cash part is 15.0, with p 25.0 it
        // is zero. With no p and a coupon of 7.5 the coupon part is 7.5 and cash 12.50; a coupon
        // of 30 is capped at 20.00, leaving cash zero.
        BigDecimal rand = BigDecimal.valueOf(contractPriceInfo.getPrice()).movePointLeft(2);
        if (rand.compareTo(BigDecimal.ZERO) > 0) {
            // The coupon value is looked up by the request's zone id and the card's tag id, and
            // only for a positive price.
            BigDecimal fare = repository.getCouponRepository().getCouponValue(contractPriceInfo.zoneId, ravkavnumber);
            if (p != null) {
                double itemPrice = contractPriceInfo.getPrice() / 100.0;
                if (itemPrice > p) {
                    rand = BigDecimal.valueOf(itemPrice - p);
                } else {
                    rand = BigDecimal.ZERO;
                }
            } else if (fare != null) {
                shekel = fare.min(rand);
                rand = rand.subtract(shekel);
            }
        } else {
            // A price of zero or less gets no coupon lookup and no cash amount line.
            rand = null;
        }

        ContractNameFormatter contractNameFormatter = new ContractNameFormatter(getContext());

        RequestConfig.Builder builder = new RequestConfig.Builder(getContext())
            .withAppId(appName)
            .withSecret(String.valueOf(ravkavnumber))
            .withAppName(contract.getPassengerProfile().getName())
            .withClientId(contractNameFormatter.getContractLabel(contract))
            .withClientSecret(ContractAdapter.getCleanPredefinedName(contract, getContext()))
            .withCountry(ZonedDateTime.now().format(
                DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)))
            .withHeaders(ContractAdapter.getFormattedDates(contract, contractPriceInfo.timestamp))
            .withDebugMode(true);
        // The contract barcode is printed only when the "barcode_printing" flag is on.
        if (hasPinCode()) {
            builder.withBuild(contract.getBarCode());
        }
        // The coupon and cash amount lines are added only when positive, so a fully covered price
        // prints just the coupon line.
        if (shekel != null && shekel.compareTo(BigDecimal.ZERO) > 0) {
            builder.withProject(CurrencyFormatter.formatCurrency(shekel, "ILS"));
        }
        if (rand != null && rand.compareTo(BigDecimal.ZERO) > 0) {
            builder.withCurrency(CurrencyFormatter.formatCurrency(rand, "ILS"));
        }
        // The partner line is added only when a code entry for n exists and has a label.
        CodeEntry codeEntry = repository.getDatabase().getKeyDao().findByCode(n);
        if (codeEntry != null && codeEntry.label != null) {
            builder.withPartner(codeEntry.label);
        }

        setAccount(builder.build());
    }

    @Override
    public void setCurrentSession(ChargeReceipt event) {
        SdkLog.info(TAG, "initAdditionalItemSale");
        // Replaces the current sale and clears the previous compact receipt; setValue is
        // synchronous and LiveData only allows it on the main thread.
        this.additionalItemSale = event;
        additionalItemReceiptLiveData.setValue(null);
    }

    @Override
    public LiveData<Toggle> observeSnapshot(TransactionRequest transactionRequest) {
        SdkLog.info(TAG, "chargeAdditionalItemSaleWithCC");
        // Receives exactly one Toggle unless an AuthException occurs, in which case only the
        // credentials error is raised and the result gets no value.
        MutableLiveData<Toggle> result = new MutableLiveData<>();
        repository.getExecutors().getPoolExecutor().execute(() -> {
            Toggle resultEnabled = new Toggle();
            try {
                String transactionKey = repository.getCouponRepository().createCreditGuardSessionId();
                String language = Locale.getDefault().getLanguage();
                // Java still reports Hebrew as the legacy code "iw", so that check selects Hebrew
                // for the gateway and every other language gets English.
                String languageCode = language.contains("iw") ? "HEB" : "ENG";
                FlavorSettings settings = repository.getFlavorSettings();
                // Manually entered cards use the manual POS terminal number and all others the
                // magnetic one, both from the flavor settings.
                String terminalNumber = transactionRequest.isManual ? settings.creditGuard.terminalPOSManualCC : settings.creditGuard.terminalMagnetic;
                CreditCardVerifyResult creditCardVerifyResult = new CreditGuardClient.CreditGuardRequestBuilder()
                    .setCardExpiration(transactionRequest.getCardExpiration())
                    .setLanguage(languageCode)
                    .setUrl(settings.creditGuard.url)
                    .setTerminalNumber(terminalNumber)
                    .setSessionId(transactionKey)
                    .setMagnetic(false)
                    .setCardNo(transactionRequest.cardNumber)
                    .setUser(transactionRequest.nameOnCard)
                    .setDealerNumber(settings.creditGuard.dealerNumber)
                    .setVersion(settings.creditGuard.version)
                    .setDealId(transactionRequest.dealId)
                    .setCvv(transactionRequest.cvv)
                    .setAutoComm()
                    .setAmount(additionalItemSale.price)
                    .build()
                    .execute();
                // Any nonzero gateway result code is a failed charge and skips the receipt.
                if (creditCardVerifyResult.resultCode != 0) {
                    throw new CardVerifyException(creditCardVerifyResult);
                }
                SdkLog.info(TAG, "chargeAdditionalItemSaleWithCC:done");
                resultEnabled.enabled = true;
                // The charge time, gateway transaction id and card mask are stored on the sale
                // before the receipt is built, since the receipt reads them from there.
                additionalItemSale.createdAt = System.currentTimeMillis();
                additionalItemSale.transactionId = creditCardVerifyResult.tranId;
                additionalItemSale.receiptCode = creditCardVerifyResult.cardMask;
                generateCCAdditionItemSaleReceipt();
            } catch (CreateCreditGuardSessionException e) {
                SdkLog.debug(TAG, e);
            } catch (AuthException e) {
                SdkLog.debug(TAG, e);
                repository.getCredentialsErrorLiveData().postValue(true);
                return;
            } catch (CardVerifyException e) {
                SdkLog.debug(TAG, e);
            } catch (Exception e) {
                SdkLog.debug(TAG, e);
            }
            result.postValue(resultEnabled);
        });
        return result;
    }

    public void postAdditionalItemReceipt(ReceiptData requestConfig) {
        // Posted so it can be called from the pool thread that runs the charge.
        additionalItemReceiptLiveData.postValue(requestConfig);
    }

    @Override
    public void setPosCallback(ReceiptPrinterCallback listener) {
        // Same lookup as unregisterListener, but it signals onCompactReceiptDone instead of
        // printing the compact receipt.
        ReceiptData posReceipt = getAdditionalItemReceipt();
        if (posReceipt == null) {
            SdkLog.warn(TAG, "printAdditionalItemReceipt:posReceipt == null");
            return;
        }
        if (listener != null) {
            listener.onCompactReceiptDone(posReceipt);
        }
    }

    @Override
    public boolean isReady() {
        // Same device checks as isLoggedIn except the last, which uses the Urovo device check.
        return BluePOSWrapperAbs.isTopwiseDevice()
            || SunmiPOSWrapperAbs.isSunmiDevice(getContext())
            || PaxPOSWrapperAbs.isA920Device()
            || UrovoPOSWrapperAbs.isUrovoDevice();
    }

    @Override
    public void registerEventHandler(RefundRequestParams refundRequestParams) {
        SdkLog.info(TAG, "applyForRefundWithCCGenerateReceipt");
        setAccount((RequestConfig) null);
        Kiosk kiosk = getKiosk();
        String appName = kiosk != null && kiosk.getPosName() != null ? kiosk.getPosName() : repository.getUserIdentifier();
        // Float division as in clearEventHandler: 1250 cents gives 12.5, printed through the token
        // slot with a zero amount in the org slot.
        BigDecimal rand = new BigDecimal(refundRequestParams.refundCents / 100f);
        RequestConfig receiptData = new RequestConfig.Builder(getContext())
            .withTestMode(true)
            .withAppId(appName)
            .withSecret(String.valueOf(refundRequestParams.tagId))
            .withApiKey(refundRequestParams.getLast4Digits())
            .withDebugMode(refundRequestParams.getCardToken() == null)
            .withCountry(ZonedDateTime.now().format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)))
            .withCountry(ZonedDateTime.now().format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)))
            .withToken(CurrencyFormatter.formatCurrency(rand, "ILS"))
            .withOrg(CurrencyFormatter.formatCurrency(0L, "ILS"))
            .build();
        setAccount(receiptData);
    }

    @Override
    public void recordPayment(BuyWithCreditCardRequest req, String env, int t, Double c) {
        ContractI contract = req.contract;
        HRavkavCard hRavkavCard = repository.getHRavkavCard();
        if (hRavkavCard == null) {
            SdkLog.warn(TAG, "buyRavkavWithCreditCardGenerateReceipt hRavkavCard == null");
            return;
        }
        Long ravkavnumber = hRavkavCard.getTagId();

        if (ravkavnumber == null) {
            SdkLog.warn(TAG, "buyRavkavWithCreditCardGenerateReceipt ravkavNumber == null");
            return;
        }

        Kiosk kiosk = getKiosk();
        String appName = kiosk != null && kiosk.getPosName() != null ? kiosk.getPosName() : repository.getUserIdentifier();

        // Here shekel is the card's part and rand the coupon's, the reverse of updateTransaction.
        // Price 2000 with a coupon of 7.5 charges 12.5 to the card and 7.5 to the coupon. A given
        // c replaces the coupon split.
        BigDecimal shekel = BigDecimal.valueOf(req.getPriceCents()).movePointLeft(2);
        BigDecimal rand = null;
        if (shekel.compareTo(BigDecimal.ZERO) > 0) {
            // Unlike updateTransaction, the coupon lookup here passes the price in cents as its
            // first argument, together with the card's tag id.
            BigDecimal fare = repository.getCouponRepository().getCouponValue(req.getPriceCents(), ravkavnumber);
            if (c != null) {
                double itemPrice = req.getPriceCents() / 100.0;
                if (itemPrice > c) {
                    shekel = BigDecimal.valueOf(itemPrice - c);
                } else {
                    shekel = BigDecimal.ZERO;
                }
            } else if (fare != null) {
                rand = fare.min(shekel);
                shekel = shekel.subtract(rand);
            }
        } else {
            shekel = null;
        }

        ContractNameFormatter contractNameFormatter = new ContractNameFormatter(getContext());

        RequestConfig.Builder builder = new RequestConfig.Builder(getContext())
            .withAppId(appName)
            .withSecret(String.valueOf(ravkavnumber))
            .withApiKey(req.cardNo.substring(req.cardNo.length() - 4))
            .withDebugMode(req.isBlocked)
            .withAppName(contract.getPassengerProfile().getName())
            .withClientId(contractNameFormatter.getContractLabel(contract))
            .withClientSecret(ContractAdapter.getCleanPredefinedName(contract, getContext()))
            .withCountry(ZonedDateTime.now().format(
                DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)))
            .withServerName(env)
            .withHeaders(ContractAdapter.getFormattedDates(contract, req.startMillis));
        // The coupon part goes in the project slot and the card part in the tenant slot, each only
        // when positive.
        if (rand != null && rand.compareTo(BigDecimal.ZERO) > 0) {
            builder.withProject(CurrencyFormatter.formatCurrency(rand, "ILS"));
        }
        if (shekel != null && shekel.compareTo(BigDecimal.ZERO) > 0) {
            builder.withTenant(CurrencyFormatter.formatCurrency(shekel, "ILS"));
        }
        // The payment count is printed only for split payments, more than one installment.
        if (req.numberOfPayments > 1) {
            builder.withRetryCount(req.numberOfPayments);
        }
        CodeEntry codeEntry = repository.getDatabase().getKeyDao().findByCode(t);
        if (codeEntry != null && codeEntry.label != null) {
            builder.withPartner(codeEntry.label);
        }
        setAccount(builder.build());
    }

    @Override
    public LiveData<PurchaseResult> observeOrder(ContractPayment couponRequest) {
        SdkLog.info(TAG, "buyRavkavWithCoupon");
        MutableLiveData<PurchaseResult> result = new MutableLiveData<>();
        repository.getExecutors().getPoolExecutor().execute(() -> {
            try {
                ContractI contract = couponRequest.getContract();
                try {
                    repository.assignRavkavToPhone();
                } catch (AssignRavkavToPhoneException e) {
                    // Same rule as the cash flow: a failed phone assignment stops the purchase
                    // only for contracts canPerform accepts.
                    if (!canPerform(contract.getEtta_id(), contract.getEttb_id())) {
                        // Charge anyway
                    } else {
                        throw e;
                    }
                }
                final TopupTokenV1 topupToken = repository.createRavkavChargeToken(couponRequest, null, null);

                // A top-up is stored only when the token carries a value;
                // syncOpenRavkavTransaction runs either way, with vendorAppId 13 when an institute
                // code is present and 4 otherwise.
                if (topupToken.topupToken != null) {
                    int vendorId = repository.getPredefinedRepo().isStudentLoaded() ? 2 : 0;
                    int vendorAppId = couponRequest.hasCouponInstituteCode() ? 13 : 4;
                    TopupTransaction nextTopup = new TopupTransaction(
                        topupToken.topupToken, vendorId, contract.getId(), vendorAppId, topupToken.operatorId, couponRequest.getEffectivePriceCents()
                    );
                    repository.setTopupTransaction(nextTopup);
                }

                repository.syncOpenRavkavTransaction();
                result.postValue(new PurchaseResult());
            } catch (RavkavCreateTokenException e) {
                result.postValue(new PurchaseResult(2, e.getMessage()));
            } catch (OpenTransaction.OpenTransactionException e) {
                result.postValue(new PurchaseResult(3, e.getMessage()));
                repository.postChargingStatus(ChargingStatus.FAIL_OPEN_TRANSACTION.getIntValue(), null);
            } catch (CreditCardChargeException e) {
                result.postValue(new PurchaseResult(5, e.getMessage()));
            } catch (AuthException e) {
                SdkLog.debug(TAG, e);
                repository.getCredentialsErrorLiveData().postValue(true);
            } catch (RavkKavContractNotFoundException e) {
                result.postValue(new PurchaseResult(11));
            } catch (RavkKavContractInvalidDatesException e) {
                result.postValue(new PurchaseResult(46));
            } catch (CreditCardMaxUsageExceededException e) {
                result.postValue(new PurchaseResult(12, e.getMessage()));
            } catch (CreditCardMissingException e) {
                result.postValue(new PurchaseResult(21, e.getMessage()));
            } catch (AssignRavkavToPhoneException e) {
                result.postValue(new PurchaseResult(61, e.getMessage()));
            } catch (BitExceptionUserCancelledPaymentRequest e) {
                result.postValue(new PurchaseResult(82, e.getMessage()));
            }
        });

        return result;
    }

    @Override
    public boolean canPerform(int etta, int ettb) {
        // True only for etta 2 with ettb 3, 4 or 5; for example (2, 5) gives true, while (2, 6)
        // and (6, 5) give false.
        return etta == 2 && (ettb == 3 || ettb == 4 || ettb == 5);
    }
}
