/*
 * Satisfies the DataRepository interface without doing any real work, so code that needs a
 * repository can run without a database, network or card. Apart from three methods, every method
 * returns null, false or 0, or has an empty body. The three exceptions are searchFine,
 * payFine(PersonName) and observeFineDetails, which each return a new LiveData already carrying a
 * fixed value. Callers of any other getter must cope with a null result, including a null LiveData
 * they cannot observe. The constructor hands the given repository to AbstractRepository; none of
 * the methods shown here forward to it.
 */
package co.evmetec.sdk.repo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import co.evmetec.rksdk.settings.FlavorSettings;
import co.evmetec.sdk.analytics2.HOAnalyticEvent;
import co.evmetec.sdk.database.HODatabase;
import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.database.entity.RemoteSettingsEntity;
import co.evmetec.sdk.hravkav.HRavkavCard;
import co.evmetec.sdk.hravkav.OpenTransaction;
import co.evmetec.sdk.hravkav.TransferContract;
import co.evmetec.sdk.network.v1.HORavkavProfileNameV1;
import co.evmetec.sdk.network.v1.RavkavReformAreaV1;
import co.evmetec.sdk.network.v1.requests.PreMamashCancelContractRequest;
import co.evmetec.sdk.network.v1.responses.AgencyResponseBodyV1;

import java.util.ArrayList;
import java.util.List;

/**
 * Every call is answered locally with a fixed value; nothing is read from the wrapped repository
 * in this class.
 */
public class StubRepository extends AbstractRepository implements DataRepository {

    /**
     * The wrapped repository is kept by the AbstractRepository constructor; this class adds no
     * state of its own.
     */
    public StubRepository(DataRepository repository) {
        super(repository);
    }

    @Override
    public void refresh() {

    }

    @Override
    public SharedPreferences getSharedPreferences() {
        // The callers get null rather than a preferences instance, so any chained call on the
        // result fails.
        return null;
    }

    @Override
    public RavkavRepository getPredefinedRepo() {
        return null;
    }

    @Override
    public HODatabase getDatabase() {
        return null;
    }

    /**
     * The labels are ignored; every call returns a fresh LiveData holding one RetryState that is
     * active with one attempt.
     */
    @Override
    public LiveData<RetryState> searchFine(DocumentLabels labels) {
        MutableLiveData<RetryState> data = new MutableLiveData<>();
        RetryState state = new RetryState();
        state.active = true;
        state.attempts = 1;
        // postValue hands the value to the main thread later, so getValue called right after this
        // returns null until that task runs; observers still receive it.
        data.postValue(state);
        return data;
    }

    @Override
    public co.evmetec.sdk.ExecutorProvider getExecutors() {
        return null;
    }

    @Override
    public LiveData<CountState> payFine(TokenHolder tokenHolder) {
        // Unlike the PersonName overload below, this overload returns no LiveData at all, so
        // observing the result throws a NullPointerException.
        return null;
    }

    @Override
    public MutableLiveData<Boolean> getNetworkErrorLiveData() {
        return null;
    }

    @Override
    public co.evmetec.sdk.network.v1.MainClient getCalypsoApi() {
        return null;
    }

    @Override
    public LiveData<FineCodes> getFineCodes() {
        return null;
    }

    @Override
    public void reportError(HOReportError error) {

    }

    @Override
    public MutableLiveData<Boolean> getCredentialsErrorLiveData(){
        return null;
    }

    @Override
    public LiveData<Boolean> openRavkavTransaction() {
        return null;
    }

    @Override
    public LiveData<Boolean> smsHasCredentials() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        // Reports the repository as disabled.
        return false;
    }

    @Override
    public LiveData<List<HORavkavProfileNameV1>> fetchRavkavProfiles() {
        return null;
    }

    /**
     * Whatever name is passed, the result always posts true, as if payment succeeded.
     */
    @Override
    public LiveData<Boolean> payFine(PersonName personName) {
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        data.postValue(true);
        return data;
    }

    @Override
    public LiveData<List<Pair<String, String>>> getFineSummary(Context context) {
        return null;
    }

    /**
     * The context is unused; the list holds exactly one fixed pair, delivered through postValue
     * like searchFine.
     */
    @Override
    public LiveData<List<Pair<String, String>>> observeFineDetails(final Context context) {
        final MutableLiveData<List<Pair<String, String>>> data = new MutableLiveData<>();
        List<Pair<String, String>> list = new ArrayList<>();
        list.add(new Pair<>("First", "Second"));
        data.postValue(list);
        return data;
    }

    @Override
    public LiveData<PreordersAndPredefinedResult> fetchRavkavPredefinedAndPreorders() {
        return null;
    }

    @Override
    public LiveData<CardProfile> cancelContract(PreMamashCancelContractRequest preOrder) {
        return null;
    }

    @Override
    public LiveData<AgencyResponseBodyV1> getAgencies() {
        return null;
    }

    @Override
    public void postAnalyticEvent(HOAnalyticEvent event) {

    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public String getUserIdentifier() {
        return null;
    }

    @Override
    public String getTrainStationName(long seconds) {
        return null;
    }

    @Override
    public int getPredefinedGroupCode() {
        // Returns 0 as the group code for every call.
        return 0;
    }

    @Override
    public Integer getOperatorId() {
        return null;
    }

    @Override
    public TopupTransaction getTopupTransaction(){
        return null;
    }

    @Override
    public void setTopupTransaction(TopupTransaction transaction) {

    }

    @Override
    public LiveData<PurchaseResult> buyRavkavWithPreOrder(PreOrderHolder holder) {
        return null;
    }

    @Override
    public LiveData<SmsLoginSendCodeResponse> smsLoginSendCode(String countryCode, String phoneNumber, String code) {
        return null;
    }

    @Override
    public LiveData<SmsLoginRequestCodeResponse> smsLoginRequestCode(String countryCode, String phoneNumber) {
        return null;
    }

    @Override
    public HRavkavCard getHRavkavCard() {
        return null;
    }

    @Override
    public boolean isNoCardOperation() {
        return false;
    }

    @Override
    public int getFineStatus() {
        return 0;
    }

    @Override
    public void refreshRavKavContracts() {

    }

    @Override
    public LiveData<ContractF> getContract(int id) {
        return null;
    }

    @Override
    public LiveData<RemoteSettingsEntity> fetchRemoteSettings() {
        return null;
    }

    @Override
    public LiveData<co.evmetec.sdk.database.entity.PredefinedContract> getPredefinedContract(int id) {
        return null;
    }

    @Override
    public FlavorSettings getFlavorSettings() {
        return null;
    }

    @Override
    public LiveData<List<co.evmetec.sdk.database.entity.PredefinedContract>> getPredefinedContracts() {
        return null;
    }

    /**
     * Clears nothing, and the after callback is not run, so code waiting on it to continue gets no
     * signal.
     */
    @Override
    public void clearRepository(Context context, Runnable after) {

    }

    /**
     * Declares OpenTransactionException, but the empty body never throws it.
     */
    @Override
    public void syncOpenRavkavTransaction() throws OpenTransaction.OpenTransactionException {

    }

    @Override
    public LiveData<RavkavReformAreaV1> fetchReformAreas(int areaId) {
        return null;
    }

    @Override
    public LiveData<List<ContractF>> fetchRavkavContractsUserRelatedFilterDuplicates() {
        return null;
    }

    /**
     * Always reports that no sync is pending.
     */
    @Override
    public boolean hasPendingSync() {
        return false;
    }

    /**
     * Every transfer contract is reported as invalid.
     */
    @Override
    public boolean isTransferContractValid(TransferContract transferContract){
        return false;
    }

    @Override
    public LiveData<List<CardContractDisplay>> fetchDisplayContracts() {
        return null;
    }

    @Override
    public LiveData<co.evmetec.sdk.database.entity.TimedNote> getCacheInfo(String id) {
        return null;
    }

    @Override
    public void resetRavkavState() {

    }

    @Override
    public LiveData<ContractF> getTopupContract() {
        return null;
    }

    @Override
    public boolean isKioskMode() {
        // Kiosk mode is always reported as off.
        return false;
    }

    @Override
    public void initRavkavOperations() {

    }

    @Override
    public boolean isCardInRenewalWindow() {
        // The card is always reported as outside the renewal window.
        return false;
    }

    @Override
    public void refreshRemoteSettings() {

    }

    @Override
    public CardContractDisplay getCardContractDisplay() {
        return null;
    }

    @Override
    public void setNoCardOperation(boolean available) {

    }

    @Override
    public void setCardContractDisplay(CardContractDisplay card) {

    }

    @Override
    public void setRavkavPhone(String internalId) {

    }

    @Override
    public void setPhoneToAssign(String passwordToOld) {

    }

    @Override
    public void setContractsRequestFlag(boolean isEligible) {

    }

    @Override
    public String getCardWriteAddress() {
        return null;
    }

    @Override
    public void postChargingStatus(int fineId, Integer cardSelection) {

    }

    @Override
    public void ravkavPreOrderSuccess(String signature) {

    }
}
