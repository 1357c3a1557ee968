/*
 * Declares the SDK's repository surface: kiosk and login state, PIN handling, observation of
 * cards, contracts and transactions, account and token setup, sync and connectivity control,
 * settings and permissions, receipt lines and printing, payment recording, the current charge
 * session, event handlers, and debug toggles. Read state is offered either as a direct value, such
 * as isLoggedIn, or as LiveData, such as observeLoggedIn.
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

public interface SdkRepository {
    void refresh();

    boolean isReady();

    Kiosk getKiosk();

    LiveData<Kiosk> observeKiosk();

    boolean isLoggedIn();

    /**
     * Declares the checked POSPinCodeMissingException, which callers must catch or rethrow.
     */
    String getPinCode() throws POSPinCodeMissingException;

    /**
     * Declares two checked exceptions, POSVerifyPinCodetException and AuthException, which callers
     * must handle.
     */
    void verifyPin(String pinCode) throws POSVerifyPinCodetException, AuthException;

    LiveData<Boolean> observeLoggedIn();

    LiveData<Boolean> observeCardBlocked(String card_id);

    LiveData<List<TransactionRecord>> observeContracts(String card_type);

    LiveData<Boolean> observeAvailability(String key);

    LiveData<Boolean> observeFlag(int flag);

    LiveData<PurchaseResult> observeTransaction(ContractPriceInfo priceInfo);

    void updateTransaction(ContractPriceInfo priceInfo, int actionCode, Double total);

    RequestConfig loadAccount(TransactionRecord prev);

    void setAccount(RequestConfig config);

    LiveData<RequestConfig> observeAccount();

    void setAuthToken(String token);

    LiveData<Boolean> observeSyncing();

    LiveData<Boolean> observeConnected();

    void setOfflineMode(boolean offline);

    /**
     * Reports its Boolean outcome through the Callback2 argument instead of a return value.
     */
    void setSettingAsync(int setting, Callback2<Boolean> cb);

    boolean canPerform(int permissionCode, int pointCode);

    void setSyncInterval(int seconds);

    LiveData<List<PurchaseHistoryPrintOption>> observePrintOptions();

    /**
     * Turns a print-option record into a list of string pairs, the form that printReceipt accepts.
     */
    List<Pair<String, String>> buildPrintLines(PurchaseHistoryPrintOption options);

    void setPosCallback(ReceiptPrinterCallback cb);

    void printReceipt(ReceiptPrinterCallback cb, List<Pair<String, String>> lines);

    void recordPayment(BuyWithCreditCardRequest request, String cardNumber, int balance, Double total);

    void setCurrentSession(ChargeReceipt response);

    ChargeReceipt getCurrentSession();

    boolean isSessionActive();

    void registerEventHandler(RefundRequestParams request);

    void clearEventHandler(RefundRequestParams req);

    void unregisterListener(ReceiptPrinterCallback cb);

    void startSync();

    void stopSync();

    void setNotificationsEnabled(boolean enable);

    void clearCache();

    LiveData<Toggle> observeSnapshot(TransactionRequest req);

    void setVerbose(boolean enabled);

    LiveData<Boolean> observeError();

    boolean hasPinCode();

    LiveData<Boolean> observeRefreshing();

    LiveData<Boolean> observeInitialized();

    boolean isKioskMode();

    /**
     * Returns MutableLiveData, unlike observeKiosk, so callers can post kiosk values into it.
     */
    MutableLiveData<Kiosk> getKioskLiveData();

    LiveData<PurchaseResult> observeOrder(ContractPayment body);

    void setDebugMode(boolean debugMode);

    boolean isOnline();

    boolean isStudentRenewEnabled();
}
