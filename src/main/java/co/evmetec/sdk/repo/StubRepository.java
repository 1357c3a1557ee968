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
 * Every DataRepository member answers with a fixed value and does no work. Most getters return
 * null, so callers that dereference the result will throw.
 */
public class StubRepository extends AbstractRepository implements DataRepository {

    /**
     * The wrapped repository goes only to AbstractRepository. No method in this class calls it.
     */
    public StubRepository(DataRepository repository) {
        super(repository);
    }

    @Override
    public void refresh() {

    }

    @Override
    public SharedPreferences getPreferences() {
        return null;
    }

    @Override
    public RavkavRepository getRavkavRepository() {
        return null;
    }

    @Override
    public HODatabase database() {
        return null;
    }

    /**
     * Always reports one attempt in progress, whatever labels are passed.
     */
    @Override
    public LiveData<RetryState> observeProfile(DocumentLabels labels) {
        MutableLiveData<RetryState> data = new MutableLiveData<>();
        RetryState state = new RetryState();
        state.active = true;
        state.attempts = 1;
        // postValue delivers on the main thread later, so getValue() right after this returns null
        // until the main looper runs.
        data.postValue(state);
        return data;
    }

    @Override
    public co.evmetec.sdk.ExecutorProvider getExecutorProvider() {
        return null;
    }

    /**
     * Returns null, not an empty LiveData, so observe() on the result throws.
     */
    @Override
    public LiveData<CountState> observeContracts(TokenHolder tokenHolder) {
        return null;
    }

    @Override
    public MutableLiveData<Boolean> getBusyFlag() {
        return null;
    }

    @Override
    public co.evmetec.sdk.network.v1.MainClient getMainClient() {
        return null;
    }

    @Override
    public LiveData<FineCodes> observeState() {
        return null;
    }

    @Override
    public void reportError(HOReportError error) {

    }

    @Override
    public MutableLiveData<Boolean> getLoadingFlag(){
        return null;
    }

    @Override
    public LiveData<Boolean> observeConnected() {
        return null;
    }

    @Override
    public LiveData<Boolean> observeLoggedIn() {
        return null;
    }

    /**
     * Always false, while observeLoggedIn returns null. The two can't be used interchangeably
     * here.
     */
    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public LiveData<List<HORavkavProfileNameV1>> getProfileNames() {
        return null;
    }

    /**
     * Always emits true for any name, including null. The value arrives asynchronously through
     * postValue.
     */
    @Override
    public LiveData<Boolean> observeFlag(PersonName personName) {
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        data.postValue(true);
        return data;
    }

    @Override
    public LiveData<List<Pair<String, String>>> loadOperatorOptions(Context context) {
        return null;
    }

    /**
     * Emits a single fixed pair and ignores context.
     */
    @Override
    public LiveData<List<Pair<String, String>>> loadPrefixOptions(final Context context) {
        final MutableLiveData<List<Pair<String, String>>> data = new MutableLiveData<>();
        List<Pair<String, String>> list = new ArrayList<>();
        list.add(new Pair<>("First", "Second"));
        data.postValue(list);
        return data;
    }

    @Override
    public LiveData<PreOrderAgreement> preOrderAgreement() {
        return null;
    }

    @Override
    public LiveData<CardProfile> cancelPreMamashContract(PreMamashCancelContractRequest preOrder) {
        return null;
    }

    @Override
    public LiveData<AgencyResponseBodyV1> getAgency() {
        return null;
    }

    @Override
    public void logEvent(HOAnalyticEvent event) {

    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public String formatTime(long seconds) {
        return null;
    }

    /**
     * A status of 0 and a count of 0 are the only numbers this class reports.
     */
    @Override
    public int getStatus() {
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
    public LiveData<PurchaseResult> purchase(PreOrderHolder holder) {
        return null;
    }

    @Override
    public LiveData<SmsLoginSendCodeResponse> sendSmsLoginCode(String phoneNumber, String countryCode, String code) {
        return null;
    }

    @Override
    public LiveData<SmsLoginRequestCodeResponse> requestSmsLoginCode(String phoneNumber, String countryCode) {
        return null;
    }

    @Override
    public HRavkavCard getCard() {
        return null;
    }

    @Override
    public boolean isSyncing() {
        return false;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void syncNow() {

    }

    @Override
    public LiveData<ContractF> getContract(int id) {
        return null;
    }

    @Override
    public LiveData<RemoteSettingsEntity> getRemoteSettings() {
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
     * The callback is never run, so anything waiting on it will not continue.
     */
    @Override
    public void initialize(Context context, Runnable after) {

    }

    /**
     * Never throws, so a caller always sees "no open transaction".
     */
    @Override
    public void checkOpenTransaction() throws OpenTransaction.OpenTransactionException {

    }

    @Override
    public LiveData<RavkavReformAreaV1> getReformArea(int areaId) {
        return null;
    }

    @Override
    public LiveData<List<ContractF>> fetchRavkavContractsUserRelatedFilterDuplicates() {
        return null;
    }

    @Override
    public boolean hasPendingSync() {
        return false;
    }

    @Override
    public boolean canTransfer(TransferContract transferContract){
        return false;
    }

    @Override
    public LiveData<List<CardContractDisplay>> getCardContracts() {
        return null;
    }

    @Override
    public LiveData<co.evmetec.sdk.database.entity.TimedNote> getTimedNote(String id) {
        return null;
    }

    @Override
    public void clearSelection() {

    }

    @Override
    public LiveData<ContractF> observeSelectedContract() {
        return null;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void reset() {

    }

    /**
     * Stays false after initialize(), because no state is kept.
     */
    @Override
    public boolean isInitialized() {
        return false;
    }

    @Override
    public void clearCache() {

    }

    @Override
    public CardContractDisplay getSelectedCard() {
        return null;
    }

    @Override
    public void setAvailable(boolean available) {

    }

    @Override
    public void setSelectedCard(CardContractDisplay card) {

    }

    @Override
    public void setInternalId(String internalId) {

    }

    @Override
    public void updatePassword(String passwordToOld) {

    }

    @Override
    public void setEligible(boolean isEligible) {

    }

    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public void selectFine(int fineId, Integer cardSelection) {

    }

    @Override
    public void setSignature(String signature) {

    }
}
