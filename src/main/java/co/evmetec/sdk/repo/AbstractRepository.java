/*
 * Forwards each call to the DataRepository given to the constructor, passing the arguments through
 * and returning the result, and any exception, unchanged, so a subclass changes behaviour only in
 * the methods it overrides. Wrapper and wrapped share one state: a setter called through either
 * changes what the other's getters return. Calls the wrapped repository makes on itself reach its
 * own methods, not a subclass's overrides, so an override is seen only by callers holding the
 * wrapper.
 */
package co.evmetec.sdk.repo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import co.evmetec.ravkavlib.core.EvmeTecCardDesc;
import co.evmetec.ravkavlib.core.EvmeTecCardDump;
import co.evmetec.rksdk.settings.FlavorSettings;
import co.evmetec.sdk.ExecutorProvider;
import co.evmetec.sdk.analytics2.HOAnalyticEvent;
import co.evmetec.sdk.database.HODatabase;
import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.database.entity.GroupTree;
import co.evmetec.sdk.database.entity.PredefinedContract;
import co.evmetec.sdk.database.entity.PrimaryGroup;
import co.evmetec.sdk.database.entity.RemoteSettingsEntity;
import co.evmetec.sdk.database.entity.TimedNote;
import co.evmetec.sdk.hravkav.HRavkavCard;
import co.evmetec.sdk.hravkav.OpenTransaction;
import co.evmetec.sdk.hravkav.TransferContract;
import co.evmetec.sdk.network.v1.HORavkavProfileNameV1;
import co.evmetec.sdk.network.v1.MainClient;
import co.evmetec.sdk.network.v1.RavkavReformAreaV1;
import co.evmetec.sdk.network.v1.TopupTokenV1;
import co.evmetec.sdk.network.v1.models.PreOrderContractV1;
import co.evmetec.sdk.network.v1.models.RavkavActions;
import co.evmetec.sdk.network.v1.models.RavkavCardStatus;
import co.evmetec.sdk.network.v1.requests.PreMamashCancelContractRequest;
import co.evmetec.sdk.network.v1.responses.AgencyResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.PredefinedTopupStatusResponseBody;
import java.util.ArrayList;
import java.util.List;

/**
 * A repository that hands every call to the repository it wraps; subclasses answer some calls
 * themselves.
 */
public abstract class AbstractRepository implements DataRepository {
    /**
     * This is the only field, so wrappers hold no state of their own; being final, the delegate
     * cannot be swapped after construction.
     */
    protected final DataRepository repository;

    /**
     * Stores the delegate as given; with null, the first forwarded call throws
     * NullPointerException.
     */
    protected AbstractRepository(DataRepository repository) {
        this.repository = repository;
    }

    @Override
    public void postChargingStatus(int status, Integer productCode) {
        // productCode may be null and is passed on as is, with no default filled in.
        repository.postChargingStatus(status, productCode);
    }

    @Override
    public void ravkavPreOrderSuccess(String preOrderId) {
        repository.ravkavPreOrderSuccess(preOrderId);
    }

    @Override
    public void setPhoneToAssign(String phone) {
        // Pairs with getPhoneToAssign: both reach the wrapped repository, so the value set here is
        // what that getter returns, unless a subclass overrides only one of the two.
        repository.setPhoneToAssign(phone);
    }

    @Override
    public void setTopupTransaction(TopupTransaction topupTransaction) {
        // Pairs with getTopupTransaction in the same way; the transaction object is passed by
        // reference and not copied here.
        repository.setTopupTransaction(topupTransaction);
    }

    @Override
    public boolean isNoCardOperation() {
        return repository.isNoCardOperation();
    }

    @Override
    public void setNoCardOperation(boolean newValue) {
        // Writes the flag that isNoCardOperation reads; both act on the wrapped repository.
        repository.setNoCardOperation(newValue);
    }

    @Override
    public void setRavkavPhone(String ravkavPhone1) {
        repository.setRavkavPhone(ravkavPhone1);
    }

    /**
     * This getter and the flags after it are read on each call, not copied at construction, so
     * changes in the wrapped repository show at once.
     */
    @Override
    public String getCardWriteAddress() {
        return repository.getCardWriteAddress();
    }

    @Override
    public boolean isTestModeEnabled() {
        return repository.isTestModeEnabled();
    }

    @Override
    public boolean isIcCardSupported() {
        return repository.isIcCardSupported();
    }

    @Override
    public String getUserIdentifier() {
        return repository.getUserIdentifier();
    }

    /**
     * Returns the wrapped repository's own sub-repository, so calls made on it skip any override
     * in a subclass of this class. The same holds for the coupon, predefined, card-settings,
     * profile-data and war-compensation repositories below.
     */
    @Override
    public SdkRepository getSettingsRepo() {
        return repository.getSettingsRepo();
    }

    @Override
    public FlavorSettings getFlavorSettings() {
        return repository.getFlavorSettings();
    }

    /**
     * Whether each call yields a new description is up to the wrapped repository; nothing is
     * cached here.
     */
    @Override
    public EvmeTecCardDesc createEvmeTecCardDesc() {
        return repository.createEvmeTecCardDesc();
    }

    @Override
    public MutableLiveData<Boolean> getCredentialsErrorLiveData() {
        // Hands out the wrapped repository's MutableLiveData itself, so a value set or posted
        // through it reaches every observer of that one instance.
        return repository.getCredentialsErrorLiveData();
    }

    @Override
    public MutableLiveData<Boolean> getNetworkErrorLiveData() {
        return repository.getNetworkErrorLiveData();
    }

    @Override
    public CouponRepository getCouponRepository() {
        return repository.getCouponRepository();
    }

    @Override
    public RavkavRepository getPredefinedRepo() {
        return repository.getPredefinedRepo();
    }

    @Override
    public RpContractRepository getCardSettingsRepo() {
        return repository.getCardSettingsRepo();
    }

    @Override
    public ProfileDataRepository getProfileDataRepository() {
        return repository.getProfileDataRepository();
    }

    @Override
    public WarCompensationRepository getWarCompensationRepository() {
        return repository.getWarCompensationRepository();
    }

    /**
     * The API client, executors, database and preferences below are the wrapped repository's
     * instances; this class creates none of its own.
     */
    @Override
    public MainClient getCalypsoApi() {
        return repository.getCalypsoApi();
    }

    @Override
    public ExecutorProvider getExecutors() {
        return repository.getExecutors();
    }

    @Override
    public HODatabase getDatabase() {
        return repository.getDatabase();
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return repository.getSharedPreferences();
    }

    /**
     * Observers attach to the LiveData the wrapped repository built; this layer adds no mapping,
     * filtering or caching.
     */
    @Override
    public LiveData<List<PredefinedContract>> getPredefinedContracts() {
        return repository.getPredefinedContracts();
    }

    @Override
    public LiveData<Boolean> smsHasCredentials() {
        return repository.smsHasCredentials();
    }

    /**
     * Any filtering of duplicates happens in the wrapped repository; nothing is removed here.
     */
    @Override
    public LiveData<List<ContractF>> fetchRavkavContractsUserRelatedFilterDuplicates() {
        return repository.fetchRavkavContractsUserRelatedFilterDuplicates();
    }

    @Override
    public LiveData<List<GroupTree>> fetchContractPrimaryGroups() {
        return repository.fetchContractPrimaryGroups();
    }

    @Override
    public LiveData<List<CardContractDisplay>> fetchDisplayContracts() {
        return repository.fetchDisplayContracts();
    }

    @Override
    public EvmeTecCardDump getCardDumpEvmeTec() {
        return repository.getCardDumpEvmeTec();
    }

    @Override
    public LiveData<List<ContractF>> fetchStoreContractForStoredValue() {
        return repository.fetchStoreContractForStoredValue();
    }

    @Override
    public LiveData<List<ContractF>> fetchStoreContractForWarCompensation() {
        return repository.fetchStoreContractForWarCompensation();
    }

    @Override
    public LiveData<List<ContractF>> fetchStoreContractForSelectedGroup() {
        return repository.fetchStoreContractForSelectedGroup();
    }

    @Override
    public LiveData<RemoteSettingsEntity> fetchRemoteSettings() {
        return repository.fetchRemoteSettings();
    }

    /**
     * The country code and phone pass through unchanged; no formatting or validation happens in
     * this layer.
     */
    @Override
    public LiveData<SmsLoginRequestCodeResponse> smsLoginRequestCode(String countryCode, String phone) {
        return repository.smsLoginRequestCode(countryCode, phone);
    }

    @Override
    public LiveData<SmsLoginSendCodeResponse> smsLoginSendCode(String countryCode, String phone, String verificationCode) {
        return repository.smsLoginSendCode(countryCode, phone, verificationCode);
    }

    /**
     * Pairs with getCardContractDisplay below; if a subclass overrides only one of them, the
     * getter no longer returns what the setter was given.
     */
    @Override
    public void setCardContractDisplay(CardContractDisplay cardContractDisplay) {
        repository.setCardContractDisplay(cardContractDisplay);
    }

    @Override
    public CardContractDisplay getCardContractDisplay() {
        return repository.getCardContractDisplay();
    }

    /**
     * This is the asynchronous way to open the card transaction, and syncOpenRavkavTransaction
     * below is the blocking one; overriding one does not change the other.
     */
    @Override
    public LiveData<Boolean> openRavkavTransaction() {
        return repository.openRavkavTransaction();
    }

    /**
     * OpenTransactionException is not caught, so it reaches the caller exactly as the wrapped
     * repository throws it.
     */
    @Override
    public void syncOpenRavkavTransaction() throws OpenTransaction.OpenTransactionException {
        repository.syncOpenRavkavTransaction();
    }

    @Override
    public TopupTransaction getTopupTransaction() {
        return repository.getTopupTransaction();
    }

    @Override
    public void setLegacyFlag(boolean flag) {
        repository.setLegacyFlag(flag);
    }

    /**
     * The request is passed by reference, so any fields the wrapped repository assigns on it are
     * visible to the caller afterwards.
     */
    @Override
    public LiveData<CardProfile> cancelContract(PreMamashCancelContractRequest request) {
        return repository.cancelContract(request);
    }

    @Override
    public LiveData<PurchaseResult> buyRavkavWithPreOrder(PreOrderHolder holder) {
        return repository.buyRavkavWithPreOrder(holder);
    }

    /**
     * preOrderId is forwarded without a null check, together with the write's status code.
     */
    @Override
    public void onWriteServiceResult(int buyStatus, String preOrderId) {
        repository.onWriteServiceResult(buyStatus, preOrderId);
    }

    @Override
    public boolean isEnabled() {
        return repository.isEnabled();
    }

    @Override
    public boolean isKioskMode() {
        return repository.isKioskMode();
    }

    @Override
    public boolean isSkipCheckCancelContract() {
        return repository.isSkipCheckCancelContract();
    }

    /**
     * Starts the actions lookup; getRavkavActions below reads the wrapped repository's current
     * value, with no caching in this class.
     */
    @Override
    public LiveData<RavkavActions> checkForRavkavActions() {
        return repository.checkForRavkavActions();
    }

    @Override
    public RavkavActions getRavkavActions() {
        return repository.getRavkavActions();
    }

    @Override
    public RavkavCardStatus getRavkavCardStatus() {
        return repository.getRavkavCardStatus();
    }

    /**
     * Both checked exceptions propagate unchanged; nothing is caught or retried here.
     */
    @Override
    public TopupTokenV1 createRavkavChargeTokenPredefined() throws RavkavCreateTokenException, AuthException {
        return repository.createRavkavChargeTokenPredefined();
    }

    /**
     * Both card-date checks are worked out by the wrapped repository; this class has no clock or
     * card data.
     */
    @Override
    public boolean isCardInRenewalWindow() {
        return repository.isCardInRenewalWindow();
    }

    @Override
    public boolean isCardExpiringWithinTwoMonths() {
        return repository.isCardExpiringWithinTwoMonths();
    }

    @Override
    public void initRavkavOperations() {
        repository.initRavkavOperations();
    }

    @Override
    public void refreshRavKavContracts() {
        repository.refreshRavKavContracts();
    }

    /**
     * All eight checked exceptions pass through with no translation, so callers handle them as
     * they would for the wrapped repository; a subclass override may declare only these or fewer.
     */
    @Override
    public TopupTokenV1 createRavkavChargeToken(ContractPayment payment, String paymentData, String bitReferenceKey) throws RavkavCreateTokenException, CreditCardChargeException, AuthException, RavkKavContractNotFoundException, RavkKavContractInvalidDatesException, CreditCardMaxUsageExceededException, CreditCardMissingException, BitExceptionUserCancelledPaymentRequest {
        return repository.createRavkavChargeToken(payment, paymentData, bitReferenceKey);
    }

    @Override
    public void refreshRemoteSettings() {
        repository.refreshRemoteSettings();
    }

    @Override
    public LiveData<Boolean> unlockOrConvertStoredValue() {
        return repository.unlockOrConvertStoredValue();
    }

    @Override
    public LiveData<Boolean> extendRavkav() {
        return repository.extendRavkav();
    }

    @Override
    public LiveData<Boolean> convertRavkav() {
        return repository.convertRavkav();
    }

    @Override
    public LiveData<PreordersAndPredefinedResult> fetchRavkavPredefinedAndPreorders() {
        return repository.fetchRavkavPredefinedAndPreorders();
    }

    @Override
    public HRavkavCard getHRavkavCard() {
        return repository.getHRavkavCard();
    }

    @Override
    public LiveData<CheckForRefundEligibilityResult> checkForRefundEligibility() {
        return repository.checkForRefundEligibility();
    }

    /**
     * The result is a boxed Integer: a null from the wrapped repository comes back as null, and
     * unboxing it to int would throw.
     */
    @Override
    public Integer getOpenTransactionResult() {
        return repository.getOpenTransactionResult();
    }

    /**
     * Takes no arguments, so what it cancels comes from state the wrapped repository already
     * holds.
     */
    @Override
    public LiveData<OperationResult> cancelTopup() {
        return repository.cancelTopup();
    }

    @Override
    public boolean isRefundStoredValue() {
        return repository.isRefundStoredValue();
    }

    @Override
    public void clearTopupState() {
        repository.clearTopupState();
    }

    @Override
    public LiveData<RavkavReformAreaV1> fetchReformAreas(int contractId) {
        return repository.fetchReformAreas(contractId);
    }

    @Override
    public LiveData<ReceiptInfo> getAssignedRavkavToPhone() {
        return repository.getAssignedRavkavToPhone();
    }

    /**
     * Takes no arguments, so the card and phone come from state outside this call;
     * AssignRavkavToPhoneException passes through uncaught.
     */
    @Override
    public void assignRavkavToPhone() throws AssignRavkavToPhoneException {
        repository.assignRavkavToPhone();
    }

    @Override
    public LiveData<ContractF> getContract(int contractId) {
        return repository.getContract(contractId);
    }

    @Override
    public LiveData<PredefinedContract> getPredefinedContract(int contractId) {
        return repository.getPredefinedContract(contractId);
    }

    @Override
    public LiveData<TimedNote> getCacheInfo(String name) {
        return repository.getCacheInfo(name);
    }

    @Override
    public LiveData<ContractF> getTopupContract() {
        return repository.getTopupContract();
    }

    @Override
    public void resetRavkavState() {
        repository.resetRavkavState();
    }

    @Override
    public String getPhoneToAssign() {
        return repository.getPhoneToAssign();
    }

    /**
     * transfer is forwarded without a null check; the verdict comes from the wrapped repository.
     */
    @Override
    public boolean isTransferContractValid(TransferContract transfer) {
        return repository.isTransferContractValid(transfer);
    }

    @Override
    public int getPredefinedGroupCode() {
        return repository.getPredefinedGroupCode();
    }

    /**
     * Both JSON strings go on unchanged, and the Intent returned is the one the wrapped repository
     * builds.
     */
    @Override
    public Intent createReportIntent(String requestJson, String responseJson) {
        return repository.createReportIntent(requestJson, responseJson);
    }

    @Override
    public String getTrainStationName(long stationId) {
        return repository.getTrainStationName(stationId);
    }

    @Override
    public void storeContractGroupSelected(PrimaryGroup primaryGroup) {
        repository.storeContractGroupSelected(primaryGroup);
    }

    @Override
    public String getSelectedGroupName() {
        return repository.getSelectedGroupName();
    }

    @Override
    public LiveData<AgencyResponseBodyV1> getAgencies() {
        return repository.getAgencies();
    }

    /**
     * The index is kept by the wrapped repository and is not range-checked here.
     */
    @Override
    public void setSelectedContractIndex(int contractIndex) {
        repository.setSelectedContractIndex(contractIndex);
    }

    @Override
    public void setContractsRequestFlag(boolean newValue) {
        repository.setContractsRequestFlag(newValue);
    }

    @Override
    public LiveData<List<HORavkavProfileNameV1>> fetchRavkavProfiles() {
        return repository.fetchRavkavProfiles();
    }

    @Override
    public LiveData<ArrayList<PreOrderContractV1>> fetchPreorders() {
        return repository.fetchPreorders();
    }

    @Override
    public LiveData<TopupPredefinedResponseRepo> topupPredefined() {
        return repository.topupPredefined();
    }

    /**
     * The two overloads are forwarded separately: the form without arguments does not route
     * through this one. A subclass overriding one overload therefore leaves the other going
     * straight to the wrapped repository.
     */
    @Override
    public LiveData<TopupPredefinedResponseRepo> topupPredefined(boolean fetchStatus) {
        return repository.topupPredefined(fetchStatus);
    }

    /**
     * Reads the pre-orders synchronously, unlike fetchPreorders, which returns LiveData; no copy
     * of the list is made here.
     */
    @Override
    public ArrayList<PreOrderContractV1> getPreOrders() {
        return repository.getPreOrders();
    }

    @Override
    public PredefinedTopupStatusResponseBody.Data getPredefinedTopupData() {
        return repository.getPredefinedTopupData();
    }

    /**
     * The runnable is handed on as is; when, and on which thread, it runs is up to the wrapped
     * repository.
     */
    @Override
    public void clearRepository(Context context, Runnable runnable) {
        repository.clearRepository(context, runnable);
    }

    @Override
    public String getDeleteAccountLinkUrl() {
        return repository.getDeleteAccountLinkUrl();
    }

    /**
     * Events are not filtered or batched here; each one reaches the wrapped repository, as errors
     * do below.
     */
    @Override
    public void postAnalyticEvent(HOAnalyticEvent event) {
        repository.postAnalyticEvent(event);
    }

    @Override
    public void reportError(HOReportError error) {
        repository.reportError(error);
    }

    @Override
    public String getDeviceId() {
        return repository.getDeviceId();
    }

    /**
     * The result is boxed: a null operator id is returned as null, so unboxing it into an int
     * would throw.
     */
    @Override
    public Integer getOperatorId() {
        return repository.getOperatorId();
    }

    @Override
    public boolean supportsPrinting() {
        return repository.supportsPrinting();
    }

    @Override
    public boolean hasMagneticCardReader() {
        return repository.hasMagneticCardReader();
    }

    @Override
    public int getSameDayCutoffHour() {
        return repository.getSameDayCutoffHour();
    }

    @Override
    public LiveData<FineCodes> getFineCodes() {
        return repository.getFineCodes();
    }

    @Override
    public LiveData<List<Pair<String, String>>> observeFineDetails(Context context) {
        return repository.observeFineDetails(context);
    }

    @Override
    public LiveData<List<Pair<String, String>>> getFineSummary(Context context) {
        return repository.getFineSummary(context);
    }

    @Override
    public int getFineStatus() {
        return repository.getFineStatus();
    }

    @Override
    public boolean hasPendingSync() {
        return repository.hasPendingSync();
    }

    @Override
    public LiveData<RetryState> searchFine(DocumentLabels documentLabels) {
        return repository.searchFine(documentLabels);
    }

    /**
     * The two payFine overloads have different argument and result types; each forwards on its
     * own, so overriding one leaves the other untouched.
     */
    @Override
    public LiveData<Boolean> payFine(PersonName flagKey) {
        return repository.payFine(flagKey);
    }

    @Override
    public LiveData<CountState> payFine(TokenHolder token) {
        return repository.payFine(token);
    }

    @Override
    public void refresh() {
        repository.refresh();
    }

    /**
     * The key goes on unchanged; this class keeps no copy of it.
     */
    @Override
    public void setKey(String key) {
        repository.setKey(key);
    }
}
