/*
 * Implements SdkRepository with fixed answers and no stored state. Several queries return false or
 * null, and some observe methods return a new LiveData posting false or null. Many setters and
 * lifecycle calls do nothing, and the rest throw RuntimeException with the message "not
 * implemented". Because nothing is stored, a value passed to one method never shows up through
 * another.
 */
package co.evmetec.sdk.repo;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import co.evmetec.sdk.RequestConfig;
import co.evmetec.sdk.database.entity.PurchaseHistoryPrintOption;
import co.evmetec.sdk.database.entity.TransactionRecord;
import co.evmetec.sdk.network.v1.models.Kiosk;
import co.evmetec.sdk.poswrapper.common.ReceiptPrinterCallback;

import java.util.List;

public class SdkRepositoryStub implements SdkRepository {
    @Override
    public void refresh() {

    }

    @Override
    public boolean isReady() {
        // Always false; the stub never becomes ready, because refresh does nothing.
        return false;
    }

    @Override
    public Kiosk getKiosk() {
        return null;
    }

    @Override
    public LiveData<Kiosk> observeKiosk() {
        // Builds a new instance on each call, so callers share nothing across calls; postValue
        // delivers the null later on the main thread.
        MutableLiveData<Kiosk> model = new MutableLiveData<>();
        model.postValue(null);
        return model;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public String getPinCode() throws POSPinCodeMissingException {
        // Throws an unchecked RuntimeException rather than the declared
        // POSPinCodeMissingException, so a catch for the declared type does not intercept it.
        throw new RuntimeException("not implemented");
    }

    @Override
    public void verifyPin(String pinCode) throws POSVerifyPinCodetException, AuthException {
        // Likewise throws RuntimeException, which catches for POSVerifyPinCodetException or
        // AuthException do not intercept.
        throw new RuntimeException("not implemented");
    }

    @Override
    public LiveData<Boolean> observeLoggedIn() {
        MutableLiveData<Boolean> model = new MutableLiveData<>();
        // postValue hands false to the main thread asynchronously, so getValue() right after the
        // return is still null; observers receive false once the post runs.
        model.postValue(false);
        return model;
    }

    @Override
    public LiveData<Boolean> observeCardBlocked(String card_id) {
        throw new RuntimeException("not implemented");
    }

    @Override
    public LiveData<List<TransactionRecord>> observeContracts(String card_type) {
        throw new RuntimeException("not implemented");
    }

    @Override
    public LiveData<Boolean> observeAvailability(String key) {
        throw new RuntimeException("not implemented");
    }

    @Override
    public LiveData<Boolean> observeFlag(int flag) {
        throw new RuntimeException("not implemented");
    }

    @Override
    public LiveData<PurchaseResult> observeTransaction(ContractPriceInfo priceInfo) {
        throw new RuntimeException("not implemented");
    }

    @Override
    public LiveData<PurchaseResult> observeOrder(ContractPayment body) {
        // Returns null instead of LiveData, so calling observe on the result throws
        // NullPointerException.
        return null;
    }

    /**
     * Accepts and discards the values; no transaction is recorded.
     */
    @Override
    public void updateTransaction(ContractPriceInfo priceInfo, int actionCode, Double total) {
    }

    @Override
    public RequestConfig loadAccount(TransactionRecord prev) {
        throw new RuntimeException("not implemented");
    }

    /**
     * Discards the config, so observeAccount still posts null afterwards.
     */
    @Override
    public void setAccount(RequestConfig config) {
    }

    @Override
    public LiveData<RequestConfig> observeAccount() {
        MutableLiveData<RequestConfig> model = new MutableLiveData<>();
        model.postValue(null);
        return model;
    }

    @Override
    public void setAuthToken(String token) {
        throw new RuntimeException("not implemented");
    }

    @Override
    public LiveData<Boolean> observeSyncing() {
        MutableLiveData<Boolean> model = new MutableLiveData<>();
        model.postValue(false);
        return model;
    }

    @Override
    public LiveData<Boolean> observeConnected() {
        throw new RuntimeException("not implemented");
    }

    /**
     * Always reports offline, while setOfflineMode throws rather than changing this.
     */
    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public void setOfflineMode(boolean offline) {
        throw new RuntimeException("not implemented");
    }

    @Override
    public void setSettingAsync(int setting, Callback2<Boolean> cb) {
        throw new RuntimeException("not implemented");
    }

    /**
     * Throws for every permission and point code instead of returning a boolean.
     */
    @Override
    public boolean canPerform(int permissionCode, int pointCode) {
        throw new RuntimeException("not implemented");
    }

    @Override
    public void setSyncInterval(int seconds) {
    }

    @Override
    public LiveData<List<PurchaseHistoryPrintOption>> observePrintOptions() {
        throw new RuntimeException("not implemented");
    }

    /**
     * Returns null, not an empty list, so callers must check before iterating the lines.
     */
    @Override
    public List<Pair<String, String>> buildPrintLines(PurchaseHistoryPrintOption options) {
        return null;
    }

    @Override
    public void setPosCallback(ReceiptPrinterCallback cb) {

    }

    @Override
    public void printReceipt(ReceiptPrinterCallback cb, List<Pair<String, String>> lines) {
        throw new RuntimeException("not implemented");
    }

    @Override
    public void recordPayment(BuyWithCreditCardRequest request, String cardNumber, int balance, Double total) {

    }

    /**
     * Throws, so no session can be stored; this matches getCurrentSession returning null and
     * isSessionActive returning false.
     */
    @Override
    public void setCurrentSession(ChargeReceipt response) {
        throw new RuntimeException("not implemented");
    }

    @Override
    public ChargeReceipt getCurrentSession() {
        return null;
    }

    @Override
    public boolean isSessionActive() {
        return false;
    }

    @Override
    public void registerEventHandler(RefundRequestParams request) {
    }

    @Override
    public void clearEventHandler(RefundRequestParams req) {
    }

    @Override
    public void unregisterListener(ReceiptPrinterCallback cb) {
    }

    /**
     * Starting or stopping sync has no effect, and observeSyncing keeps posting false.
     */
    @Override
    public void startSync() {
    }

    @Override
    public void stopSync() {
    }

    @Override
    public void setNotificationsEnabled(boolean enable) {
    }

    @Override
    public void clearCache() {
    }

    @Override
    public LiveData<Toggle> observeSnapshot(TransactionRequest req) {
        throw new RuntimeException("not implemented");
    }

    @Override
    public void setVerbose(boolean enabled) {
    }

    /**
     * Returns null rather than LiveData, so callers must check before observing.
     */
    @Override
    public LiveData<Boolean> observeError() {
        return null;
    }

    @Override
    public boolean hasPinCode() {
        return false;
    }

    @Override
    public LiveData<Boolean> observeRefreshing() {
        MutableLiveData<Boolean> model = new MutableLiveData<>();
        model.postValue(false);
        return model;
    }

    @Override
    public LiveData<Boolean> observeInitialized() {
        MutableLiveData<Boolean> model = new MutableLiveData<>();
        model.postValue(false);
        return model;
    }

    @Override
    public boolean isKioskMode() {
        return false;
    }

    /**
     * Each call builds a separate MutableLiveData, so values posted into one are seen neither by
     * later calls nor by observeKiosk.
     */
    @Override
    public MutableLiveData<Kiosk> getKioskLiveData() {
        MutableLiveData<Kiosk> model = new MutableLiveData<>();
        model.postValue(null);
        return model;
    }

    @Override
    public void setDebugMode(boolean debugMode) {
    }

    @Override
    public boolean isStudentRenewEnabled() {
        return false;
    }
}
