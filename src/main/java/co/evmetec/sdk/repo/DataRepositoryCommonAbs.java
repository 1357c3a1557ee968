package co.evmetec.sdk.repo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * What the app asks of its data repository: sign-in, the contract catalogue and store, the card and
 * its contracts, top-ups and their card writes, and the sub-repositories. DataRepository2 implements it.
 */
public interface DataRepositoryCommonAbs {
    void postChargingStatus(int status, Integer productCode);

    void ravkavPreOrderSuccess(String preOrderId);

    void setPhoneToAssign(String phone);

    void setTopupTransaction(TopupTransaction topupTransaction);

    boolean isNoCardOperation();

    void setNoCardOperation(boolean newValue);

    void setRavkavPhone(String ravkavPhone1);

    String getCardWriteAddress();

    String getUserIdentifier();

    SdkRepository getSettingsRepo();

    FlavorSettings getFlavorSettings();

    EvmeTecCardDesc createEvmeTecCardDesc();

    MutableLiveData<Boolean> getCredentialsErrorLiveData();

    MutableLiveData<Boolean> getNetworkErrorLiveData();

    CouponRepository getCouponRepository();

    RavkavRepository getPredefinedRepo();

    RpContractRepository getCardSettingsRepo();

    ProfileDataRepository getProfileDataRepository();

    WarCompensationRepository getWarCompensationRepository();

    MainClient getCalypsoApi();

    ExecutorProvider getExecutors();

    HODatabase getDatabase();

    SharedPreferences getSharedPreferences();

    LiveData<List<PredefinedContract>> getPredefinedContracts();

    LiveData<Boolean> smsHasCredentials();

    LiveData<List<ContractF>> fetchRavkavContractsUserRelatedFilterDuplicates();

    LiveData<List<GroupTree>> fetchContractPrimaryGroups();

    LiveData<List<CardContractDisplay>> fetchDisplayContracts();

    EvmeTecCardDump getCardDumpEvmeTec();

    LiveData<List<ContractF>> fetchStoreContractForStoredValue();

    LiveData<List<ContractF>> fetchStoreContractForWarCompensation();

    LiveData<List<ContractF>> fetchStoreContractForSelectedGroup();

    LiveData<RemoteSettingsEntity> fetchRemoteSettings();

    LiveData<SmsLoginRequestCodeResponse> smsLoginRequestCode(String countryCode, String phone);

    LiveData<SmsLoginSendCodeResponse> smsLoginSendCode(String countryCode, String phone, String verificationCode);

    void setCardContractDisplay(CardContractDisplay cardContractDisplay);

    CardContractDisplay getCardContractDisplay();

    LiveData<Boolean> openRavkavTransaction();

    void syncOpenRavkavTransaction() throws OpenTransaction.OpenTransactionException;

    TopupTransaction getTopupTransaction();

    void setLegacyFlag(boolean flag);

    LiveData<CardProfile> cancelContract(PreMamashCancelContractRequest request);

    LiveData<PurchaseResult> buyRavkavWithPreOrder(PreOrderHolder holder);

    void onWriteServiceResult(int buyStatus, String preOrderId);

    boolean isEnabled();

    boolean isKioskMode();

    /** Test mode: the flavor is not a production one (the drawer's barcode switch and test print). */
    boolean isTestModeEnabled();

    /** The terminal has a contact (IC) card reader (the main screen's arrow to it). */
    boolean isIcCardSupported();
    /** Whether cancelling a contract skips the server's eligibility check (the card screen's cancel action). */
    boolean isSkipCheckCancelContract();

    LiveData<RavkavActions> checkForRavkavActions();

    RavkavActions getRavkavActions();

    RavkavCardStatus getRavkavCardStatus();

    TopupTokenV1 createRavkavChargeTokenPredefined() throws RavkavCreateTokenException, AuthException;

    boolean isCardInRenewalWindow();

    boolean isCardExpiringWithinTwoMonths();

    void initRavkavOperations();

    void refreshRavKavContracts();

    TopupTokenV1 createRavkavChargeToken(ContractPayment payment, String paymentData, String bitReferenceKey) throws RavkavCreateTokenException, CreditCardChargeException, AuthException, RavkKavContractNotFoundException, RavkKavContractInvalidDatesException, CreditCardMaxUsageExceededException, CreditCardMissingException, BitExceptionUserCancelledPaymentRequest;

    void refreshRemoteSettings();

    LiveData<Boolean> unlockOrConvertStoredValue();

    LiveData<Boolean> extendRavkav();

    LiveData<Boolean> convertRavkav();

    LiveData<PreordersAndPredefinedResult> fetchRavkavPredefinedAndPreorders();

    HRavkavCard getHRavkavCard();

    LiveData<CheckForRefundEligibilityResult> checkForRefundEligibility();

    Integer getOpenTransactionResult();

    LiveData<OperationResult> cancelTopup();

    boolean isRefundStoredValue();

    /** Forgets the cancelled top-up (its eligibility and predefined data) once it was written. */
    void clearTopupState();

    LiveData<RavkavReformAreaV1> fetchReformAreas(int contractId);

    LiveData<ReceiptInfo> getAssignedRavkavToPhone();

    void assignRavkavToPhone() throws AssignRavkavToPhoneException;

    LiveData<ContractF> getContract(int contractId);

    LiveData<PredefinedContract> getPredefinedContract(int contractId);

    LiveData<TimedNote> getCacheInfo(String name);

    LiveData<ContractF> getTopupContract();

    void resetRavkavState();

    String getPhoneToAssign();

    boolean isTransferContractValid(TransferContract transfer);

    int getPredefinedGroupCode();

    Intent createReportIntent(String requestJson, String responseJson);

    String getTrainStationName(long stationId);

    void storeContractGroupSelected(PrimaryGroup primaryGroup);

    String getSelectedGroupName();

    LiveData<AgencyResponseBodyV1> getAgencies();

    void setSelectedContractIndex(int contractIndex);

    void setContractsRequestFlag(boolean newValue);

    LiveData<List<HORavkavProfileNameV1>> fetchRavkavProfiles();

    LiveData<ArrayList<PreOrderContractV1>> fetchPreorders();

    LiveData<TopupPredefinedResponseRepo> topupPredefined();

    LiveData<TopupPredefinedResponseRepo> topupPredefined(boolean fetchStatus);

    ArrayList<PreOrderContractV1> getPreOrders();

    PredefinedTopupStatusResponseBody.Data getPredefinedTopupData();

    void clearRepository(Context context, Runnable runnable);

    String getDeleteAccountLinkUrl();

    void postAnalyticEvent(HOAnalyticEvent event);

    void reportError(HOReportError error);

    /** Keeps the app's key, which startEvmeTecPos hands in. */
    void setKey(String key);

    /** This device's id, as top-up requests name the device. */
    String getDeviceId();

    /** The operator of the top-up in hand, 0 without one. */
    Integer getOperatorId();

    /** A POS terminal (Pax, Sunmi, Topwise, Urovo) has a receipt printer. */
    boolean supportsPrinting();

    /** A POS terminal (Pax, Sunmi, Topwise, Urovo) has a magnetic card reader to point at. */
    boolean hasMagneticCardReader();

    /** From this local hour on, a contract starting today is shown as a late start. */
    int getSameDayCutoffHour();
}
