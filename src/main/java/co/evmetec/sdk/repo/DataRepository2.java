/*
 * Repository behind the card-selling flows: it reads the physical card's state, a local database
 * and two HTTP clients, and exposes the results as LiveData. Fetch methods replace a held
 * MutableLiveData field and queue work on the serial or pool executor. Server contract refreshes
 * are written to the database, and their completion callback re-posts the display, user-related
 * and group lists. Purchase, renewal and cancel flows first get a top-up token from the server and
 * store it as the current TopupTransaction. They then open a card transaction with that token, and
 * onWriteServiceResult later reports the charging status back with card dumps. Status code 1 or
 * HTTP 401 raise credentialsErrorLiveData, while IOExceptions usually raise networkErrorLiveData.
 */
package co.evmetec.sdk.repo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import co.evmetec.ravkavlib.core.CalypsoApp;
import co.evmetec.ravkavlib.core.EvmeTecCardDesc;
import co.evmetec.ravkavlib.core.EvmeTecCardDump;
import co.evmetec.rksdk.settings.FlavorSettings;
import co.evmetec.sdk.APurchaseEvent;
import co.evmetec.sdk.CurrencyFormatter;
import co.evmetec.sdk.EventTracker;
import co.evmetec.sdk.ExecutorProvider;
import co.evmetec.sdk.FeatureFlags;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperAbs;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperAbs;
import co.evmetec.sdk.LoginEvent;
import co.evmetec.sdk.PredicateFilter;
import co.evmetec.sdk.PurchaseAttemptEvent;
import co.evmetec.sdk.R;
import co.evmetec.sdk.RequestConfig;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.SimpleDate;
import co.evmetec.sdk.adapters.ContractAdapter;
import co.evmetec.sdk.analytics2.HOAnalyticEvent;
import co.evmetec.sdk.data.HOCacheManager;
import co.evmetec.sdk.database.HODatabase;
import co.evmetec.sdk.database.entity.CodeEntry;
import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.database.entity.CustomerProfile;
import co.evmetec.sdk.database.entity.GroupTree;
import co.evmetec.sdk.database.entity.PredefinedContract;
import co.evmetec.sdk.database.entity.PrimaryGroup;
import co.evmetec.sdk.database.entity.RemoteSettingsEntity;
import co.evmetec.sdk.database.entity.TimedNote;
import co.evmetec.sdk.hravkav.ContractI;
import co.evmetec.sdk.hravkav.HORKProfileDate;
import co.evmetec.sdk.hravkav.HRavkavCard;
import co.evmetec.sdk.hravkav.OpenTransaction;
import co.evmetec.sdk.hravkav.RKContractHelper;
import co.evmetec.sdk.hravkav.RKParser;
import co.evmetec.sdk.hravkav.TransferContract;
import co.evmetec.sdk.network.CredentialException;
import co.evmetec.sdk.network.CredentialsV1;
import co.evmetec.sdk.network.SecureStorage;
import co.evmetec.sdk.network.busnear.BusNearClient;
import co.evmetec.sdk.network.v1.AgencyListResponse;
import co.evmetec.sdk.network.v1.BuyContractRequestBody;
import co.evmetec.sdk.network.v1.ContractV1;
import co.evmetec.sdk.network.v1.DashClient;
import co.evmetec.sdk.network.v1.HORavkavProfileNameV1;
import co.evmetec.sdk.network.v1.MainClient;
import co.evmetec.sdk.network.v1.RavkavReformAreaV1;
import co.evmetec.sdk.network.v1.TopupTokenV1;
import co.evmetec.sdk.network.v1.models.CancelContract;
import co.evmetec.sdk.network.v1.models.CardBinarySnapshot;
import co.evmetec.sdk.network.v1.models.ChargingStatus;
import co.evmetec.sdk.network.v1.models.DashCredentials;
import co.evmetec.sdk.network.v1.models.DashPhone;
import co.evmetec.sdk.network.v1.models.DashTokenParameters;
import co.evmetec.sdk.network.v1.models.DashUser;
import co.evmetec.sdk.network.v1.models.Kiosk;
import co.evmetec.sdk.network.v1.models.PreOrderContractV1;
import co.evmetec.sdk.network.v1.models.RavkavActions;
import co.evmetec.sdk.network.v1.models.RavkavCardStatus;
import co.evmetec.sdk.network.v1.requests.AssignRavkavToPhoneRequestBody;
import co.evmetec.sdk.network.v1.requests.CancelTopupRequestBody;
import co.evmetec.sdk.network.v1.requests.CancellationStatusRequestBody;
import co.evmetec.sdk.network.v1.requests.CardLoadRequest;
import co.evmetec.sdk.network.v1.requests.ChargingStatusRequestBody;
import co.evmetec.sdk.network.v1.requests.CheckForRavkavActionsRequestBody;
import co.evmetec.sdk.network.v1.requests.ContractDescRequest;
import co.evmetec.sdk.network.v1.requests.ExtendRavkavRequestBody;
import co.evmetec.sdk.network.v1.requests.ExtensionStudentProfileRequestBody;
import co.evmetec.sdk.network.v1.requests.PreMamashCancelContractRequest;
import co.evmetec.sdk.network.v1.requests.PreOrderStatus;
import co.evmetec.sdk.network.v1.requests.TopupPredefinedRequestBody;
import co.evmetec.sdk.network.v1.responses.AgencyResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.AssignRavkavToPhoneResponseBody;
import co.evmetec.sdk.network.v1.responses.AssignedRavkavToPhoneResponseBody;
import co.evmetec.sdk.network.v1.responses.CancelContractResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.CancelTopupResponseBody;
import co.evmetec.sdk.network.v1.responses.CheckForRavkavActionsResponseBody;
import co.evmetec.sdk.network.v1.responses.CheckForRefundEligibilityResponseBody;
import co.evmetec.sdk.network.v1.responses.ContractsResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.GenericResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.PreOrderContractResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.PredefinedTopupStatusResponseBody;
import co.evmetec.sdk.network.v1.responses.RavkavReformAreaResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.SettingsResponseBody;
import co.evmetec.sdk.network.v1.responses.TopupTokenResponseBody;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperAbs;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperAbs;
import co.evmetec.sdk.ui.common.HOCrashManager;
import co.evmetec.sdk.ui.common.UserSession;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.TimeZone;
import java.util.Objects;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Each sub-repository built in the constructor receives this instance, so it reaches the card,
 * executors, database and settings through it. The per-session fields below (current transaction,
 * actions, group selection, pre-order state and refund selection) are shared between caller
 * threads and executor tasks.
 */
public class DataRepository2 implements DataRepository {
    /** Checkout shows a start of today as late from 20:00 local time. */
    private static final int SAME_DAY_CUTOFF_HOUR = 20;
    /**
     * Its dashApi serves only the SMS login requests and the agency list; every other server call
     * in this class goes through ravkavApi.mainApi.
     */
    private final DashClient apiV1Client;

    /**
     * Its mainApi carries settings, contracts, token creation, charging status, pre-order, refund
     * and phone-assignment requests; setCredentials hands newly saved login credentials to it.
     */
    private final MainClient ravkavApi;
    private final BusNearClient busNearApi;
    private final HODatabase database;
    /**
     * File cache used here for the agency list under the key agencies2.json, and wiped by
     * clearRepositoryData.
     */
    private final HOCacheManager localCache;
    private final ExecutorProvider executors;
    /**
     * Held weakly so this long-lived repository does not keep the context alive; getContext
     * returns whatever is still referenced at call time.
     */
    private final WeakReference<Context> contextRef;
    private final ProfileDataRepository profileDataRepo;
    protected RpContractRepository cardSettingsRepo;

    /**
     * Set to null in the constructor; refresh, hasPendingSync, getFineCodes, getFineStatus,
     * searchFine, getFineSummary and the unflagged fine paths call straight through to it, so it
     * must be assigned before any of those are used.
     */
    protected ContractsDataSource ravkavRepo;
    /**
     * Alternative target for observeFineDetails and both payFine overloads, chosen when the
     * matching FeatureFlags switch is on.
     */
    private final StubRepository legacyRepo;
    private final CouponRepository agencyRepo;
    private final RavkavRepository predefinedRepo;
    /**
     * Starts as an SdkRepositoryStub instance; supplies the PIN-code, kiosk, student-renewal and
     * account settings that filter contract queries and shape cancel analytics.
     */
    protected SdkRepository settingsRepo;
    /**
     * Profile source in PRE_ORDER mode: profile dates for group and store queries, a single
     * profile id for stored-value queries and the card serial for fetchPreorders.
     */
    private final ProfileDateProvider preOrderRepo;
    private final WarCompensationRepository warCompensationRepo;
    /**
     * Set true on server status 1, HTTP 401 or an auth error in the body; set false when
     * credentials are saved or cleared.
     */
    private final MutableLiveData<Boolean> credentialsErrorLiveData = new MutableLiveData<>();
    /**
     * Set false once a request returns and true after an IOException, so it reflects whichever
     * request finished last.
     */
    private final MutableLiveData<Boolean> networkErrorLiveData = new MutableLiveData<>();
    /**
     * Shared with ContractsInserter and set true by insertOperatorsToDB after agency codes are
     * written.
     */
    private final MutableLiveData<Boolean> operatorsInsertedLiveData = new MutableLiveData<>();
    private final MutableLiveData<HOAnalyticEvent> analyticEventLiveData;
    /**
     * Receives a ChargingStatusRepo for every status postChargingStatus accepts, before the
     * matching server request is sent.
     */
    private final MutableLiveData<ChargingStatusRepo> chargingStatusLiveData;
    private final MutableLiveData<HOReportError> reportErrorLiveData;
    /**
     * Preferences file named evmetec_repository opened in private mode (0); sub-repositories read
     * it through getSharedPreferences.
     */
    private final SharedPreferences prefs;
    /**
     * Single card model created in the constructor and returned by getHRavkavCard; every
     * card-derived query reads tag id, profile ids, expiry and transfer contracts from this one
     * instance.
     */
    private final HRavkavCard hRavkavCard;
    /**
     * Replaced by each fetch call; the update methods read the field when they run, so results go
     * to the most recently created instance only.
     */
    MutableLiveData<List<CardContractDisplay>> displayContractsLiveData;
    MutableLiveData<List<ContractF>> userRelatedContractsLiveData;
    private MutableLiveData<List<GroupTree>> primaryGroupsLiveData;
    private MutableLiveData<RemoteSettingsEntity> remoteSettingsLiveData;
    /**
     * Phone set by setPhoneToAssign, cleared by resetRavkavState and sent by assignRavkavToPhone;
     * null means no assignment is requested.
     */
    private String assignedPhone;
    /**
     * Current top-up transaction. Each token-creating flow replaces it before opening the card
     * transaction, and charging-status reports read its token and cancellation flag.
     */
    private TopupTransaction ravkavTokenHolder;
    /**
     * When true, each charging-status report first sends one request per extra card dump before
     * the main request.
     */
    private boolean extraDumpsFlag = false;
    /**
     * Null until initRavkavOperations sets CARD. Group and store queries take profiles from the
     * card in CARD mode and from preOrderRepo in PRE_ORDER mode, and use no profiles in any other
     * case.
     */
    private RavkavMode ravkavMode = null;
    /**
     * Read through isRefreshForced: when true the contracts request passes 1 as its last argument,
     * otherwise null.
     */
    private boolean refreshForcedFlag = false;
    private CardContractDisplay cardContractDisplay;
    private boolean noCardOperationFlag;
    /**
     * Sent in the contracts request as 1 when true and 0 when false.
     */
    private boolean contractsRequestFlag = false;
    private final Handler mainHandler;
    private SecureStorage credentials;
    private String ravkavPhone;
    /**
     * Time of the last contracts request that was actually sent; refreshRavKavContractsNow drops
     * calls made less than 3000 ms after it.
     */
    private long lastRefreshMillis = 0L;
    private String appKey;
    private MutableLiveData<ArrayList<String>> groupNamesLiveData = new MutableLiveData<>();
    /**
     * Replaced on each store fetch; the load methods post to whichever instance is current when
     * their task runs.
     */
    private MutableLiveData<List<ContractF>> storeContractsLiveData = new MutableLiveData<>();
    private MutableLiveData<List<ContractF>> storedValueContractsLiveData = new MutableLiveData<>();
    /**
     * Filled by a successful checkForRavkavActions and cleared at the start of each check; the
     * stored-value helpers read it.
     */
    private RavkavActions ravkavActions;
    /**
     * Selected store group; created by initRefreshState and filled by storeContractGroupSelected
     * or the war-compensation fetch. Its productId is the position value passed to the store query
     * as the group code.
     */
    private ProductInfo productInfo;
    /**
     * Created by initRavkavOperations; holds fetched pre-orders, predefined top-up data and card
     * status, so the getters return null before a session starts.
     */
    private PreOrderState preOrderState;
    /**
     * Index of the card contract to refund; must be set before checkForRefundEligibility and
     * cancelTopup, both of which fail with a message when it is null.
     */
    private Integer selectedContractIndex;
    /**
     * Result of the last successful eligibility check; cleared at the start of every check and by
     * clearTopupState, and cancelTopup refuses to run without it.
     */
    private CheckForRefundEligibilityResponseBody.Data refundEligibilityData;
    /**
     * Last successful contract-cancel response, stored once its card transaction has opened.
     */
    private CancelContract cancelContractData;
    /**
     * Predefined data from the last successful cancelTopupSync; cleared by clearTopupState.
     */
    private CancelTopupResponseBody.PredefinedData cancelTopupData;

    /**
     * The unlock part's profileToId takes precedence over the convert part's when both exist. Null
     * when no actions were fetched or neither part is present, and unlockOrConvertStoredValue then
     * posts false without a request.
     */
    private Integer getStoredValueProfileId() {
        Integer profileId = null;
        if (ravkavActions != null) {
            RavkavActions.StoredValue storedValue = ravkavActions.storedValue;
            if (storedValue != null) {
                if (storedValue.unlockStoredValue != null) {
                    profileId = storedValue.unlockStoredValue.profileToId;
                } else if (storedValue.convertStoredValue != null) {
                    profileId = storedValue.convertStoredValue.profileToId;
                }
            }
        }
        return profileId;
    }

    /**
     * When both unlock and convert parts exist their cent values are summed, e.g. 1000 and 250
     * give 1250 cents. Otherwise the single present part is used, and null when there is none.
     */
    private Integer getStoredValueAmount() {
        Integer amount = null;
        if (ravkavActions != null) {
            RavkavActions.StoredValue storedValue = ravkavActions.storedValue;
            if (storedValue != null) {
                if (storedValue.unlockStoredValue != null && storedValue.convertStoredValue != null) {
                    amount = storedValue.unlockStoredValue.toCentValue + ravkavActions.storedValue.convertStoredValue.toCentValue;
                } else if (storedValue.unlockStoredValue != null) {
                    amount = storedValue.unlockStoredValue.toCentValue;
                } else if (storedValue.convertStoredValue != null) {
                    amount = storedValue.convertStoredValue.toCentValue;
                }
            }
        }
        return amount;
    }

    /**
     * Sub-repositories are built before prefs and hRavkavCard are assigned, so their constructors
     * must not read those through this instance.
     */
    public DataRepository2(HODatabase database, ExecutorProvider executors, MainClient ravkavApi, HOCacheManager localCache, Context context, DashClient apiV1Client, BusNearClient busNearClient) {
        this.database = database;
        this.executors = executors;
        this.ravkavApi = ravkavApi;
        this.apiV1Client = apiV1Client;
        this.busNearApi = busNearClient;
        this.localCache = localCache;
        this.contextRef = new WeakReference<>(context);
        // A no-argument Handler binds to the calling thread's Looper, so the repository must be
        // constructed on a thread that has one; clearRepositoryData posts its completion callback
        // through it.
        mainHandler = new Handler();
        // On failure the exception is only logged and credentials stays null.
        try {
            credentials = SecureStorage.getInstance(context);
        } catch (CredentialException e) {
            SdkLog.warn("DataRepository", "", e);
        }
        // Each sub-repository gets the context and this repository, so it can share executors,
        // database and card state.
        preOrderRepo = new HorkProfileDateProvider(context, this);
        agencyRepo = new DataRepositoryPayment(context, this);
        predefinedRepo = new StudentRenewalRepository(context, this);
        settingsRepo = new SdkRepositoryStub();
        ravkavRepo = null;
        profileDataRepo = new ApplyProfileDataRepository(context, this);
        warCompensationRepo = new WarCompensationRepository(context, this);
        legacyRepo = new StubRepository(this);
        analyticEventLiveData = new MutableLiveData<>();
        chargingStatusLiveData = new MutableLiveData<>();
        reportErrorLiveData = new MutableLiveData<>();
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("evmetec_repository", 0);
        hRavkavCard = new HRavkavCard();
    }

    /**
     * Replaces the group selection with a new ProductInfo; storeContractGroupSelected and the
     * war-compensation fetch fill it in later.
     */
    private void initRefreshState() {
        productInfo = new ProductInfo();
    }

    /**
     * Chooses the group query in priority order. In CARD mode with no card the list is empty, an
     * anonymous card gets anonymous groups, and an active student renewal gets the query with 19.
     * Otherwise the card's or preOrderRepo's non-zero profile ids select the query. All database
     * reads run on the serial executor and post to the current LiveData.
     */
    private void refreshContractPrimaryGroups() {
        // Nothing is done until fetchContractPrimaryGroups has created the LiveData, so refreshes
        // triggered by a contracts download before that are dropped.
        if (primaryGroupsLiveData == null) {
            SdkLog.verbose("DataRepository", "refreshContractPrimaryGroupsMutable:primaryAndSubGroupMutableLiveData == null, aborting");
        } else {
            final HRavkavCard hRavkavCard = getHRavkavCard();
            if (ravkavMode == RavkavMode.CARD && hRavkavCard == null) {
                ArrayList<GroupTree> list = new ArrayList<>();
                primaryGroupsLiveData.postValue(list);
            } else if (ravkavMode == RavkavMode.CARD && Boolean.TRUE.equals(hRavkavCard.isAnonymous())) {
                getExecutors().getSerialExecutor().execute(() -> {
                    List<GroupTree> anonymousList = database.getExpenseDao().getPrimaryGroups(true, 0);
                    primaryGroupsLiveData.postValue(anonymousList);
                });
            } else if (getPredefinedRepo().isStudentActive()) {
                getExecutors().getSerialExecutor().execute(() -> {
                    // 19 is the same value getPredefinedGroupCode returns and the student branches
                    // of the store queries use.
                    List<GroupTree> groupList = database.getExpenseDao().getPrimaryGroups(false, 19);
                    primaryGroupsLiveData.postValue(groupList);
                });
            } else {
                ArrayList<HORKProfileDate> profileDates = null;
                if (ravkavMode == RavkavMode.CARD) {
                    profileDates = hRavkavCard.getProfileIds();
                } else if (ravkavMode == RavkavMode.PRE_ORDER) {
                    profileDates = preOrderRepo.getProfileDates();
                }
                final ArrayList<Integer> profileIds = new ArrayList<>();
                if (profileDates != null) {
                    for (HORKProfileDate profileDate : profileDates) {
                        // Zero ids are skipped, so profiles [5, 0] take the one-profile query with
                        // 5 and [0, 0] take the query without profiles.
                        if (profileDate.id != 0) {
                            profileIds.add(profileDate.id);
                        }
                    }
                }
                // Only exactly one or two ids use profile queries; three or more fall to the last
                // branch and query without profiles.
                if (profileIds.size() == 2) {
                    getExecutors().getSerialExecutor().execute(() -> {
                        List<GroupTree> groupList = database.getExpenseDao().getPrimaryGroups(
                                false,
                                0,
                                profileIds.get(0),
                                profileIds.get(1));
                        // Keeps only the first GroupTree for each primaryGroup.code, so a group
                        // returned once per matching profile appears once.
                        removeDuplicateGroups(groupList);
                        primaryGroupsLiveData.postValue(groupList);
                    });
                } else if (profileIds.size() == 1) {
                    getExecutors().getSerialExecutor().execute(() -> {
                        List<GroupTree> groupList = database.getExpenseDao().getPrimaryGroups(
                                false,
                                0,
                                profileIds.get(0));
                        removeDuplicateGroups(groupList);
                        primaryGroupsLiveData.postValue(groupList);
                    });
                } else {
                    getExecutors().getSerialExecutor().execute(() -> {
                        List<GroupTree> groupList = database.getExpenseDao().getPrimaryGroups(false, 0);
                        removeDuplicateGroups(groupList);
                        primaryGroupsLiveData.postValue(groupList);
                    });
                }
            }
        }
    }


    /**
     * On status 0 with data, the settings are mapped, stored through the queue DAO and posted to
     * the current remoteSettingsLiveData if one exists; status 1 raises the credentials error. A
     * non-successful HTTP response, including 401, is ignored, and an IOException is only logged.
     */
    private void refreshSettings() {
        SdkLog.info("DataRepository", "refreshSettings");
        Runnable runnable = () -> {
            try {
                Response<SettingsResponseBody> response = ravkavApi.mainApi.getSettings().execute();
                if (response.isSuccessful() && response.body() != null && response.body().status != null) {
                    if (response.body().status.code == 0 && response.body().data != null) {
                        RemoteSettingsEntity remoteSettingsEntity = RemoteSettingsMapper.toEntity(response.body().data);
                        this.database.getQueueDao().insert(remoteSettingsEntity);
                        // Copied to a local so that a fetchRemoteSettings call replacing the field
                        // cannot swap it between the null check and postValue.
                        MutableLiveData<RemoteSettingsEntity> liveData = remoteSettingsLiveData;
                        if (liveData != null) {
                            liveData.postValue(remoteSettingsEntity);
                        }
                    }
                    if (response.body().status.code == 1) {
                        credentialsErrorLiveData.postValue(true);
                    }
                }
            } catch (IOException e) {
                SdkLog.warn("DataRepository", "refreshSettings", e);
            }
        };
        executors.getPoolExecutor().execute(runnable);
    }

    /**
     * Loads store contracts of the selected group. In CARD mode it needs a read card (isAnonymous
     * non-null) and a productInfo, otherwise it posts an empty list. Outside CARD mode productInfo
     * is not checked and must already exist. The query runs on the serial executor.
     */
    private void loadStoreContractForSelectedGroup() {
        boolean hasPinCode = getSettingsRepo().hasPinCode();
        final ArrayList<HORKProfileDate> profileDates;
        final boolean anonymousMode;

        if (ravkavMode == RavkavMode.CARD) {
            HRavkavCard card = getHRavkavCard();
            Boolean isAnonymous = card.isAnonymous();
            if (isAnonymous == null || productInfo == null) {
                storeContractsLiveData.postValue(new ArrayList<>());
                return;
            }
            anonymousMode = isAnonymous;
            profileDates = card.getProfileIds();
        } else {
            // In PRE_ORDER mode profiles come from preOrderRepo; in any other non-card mode
            // profileDates is null and the query has no profile filter.
            profileDates = ravkavMode == RavkavMode.PRE_ORDER ? preOrderRepo.getProfileDates() : null;
            anonymousMode = false;
        }
        // Group code is captured before queuing, so a selection made after this call does not
        // change the query.
        final int groupCode = productInfo.productId;
        getExecutors().getSerialExecutor().execute(() -> {
            // Anonymous cards query by group only with profile 0 and skip the profile filtering
            // and best-product picking below.
            if (anonymousMode) {
                List<ContractF> dbContracts = database.getExpenseDao().getStoreContracts(anonymousMode, 0, groupCode, hasPinCode);
                if (dbContracts == null) {
                    SdkLog.warn("DataRepository", "fetchStoreContractForSelectedGroup:dbContracts == null");
                    return;
                }
                storeContractsLiveData.postValue(dbContracts);
                return;
            }
            // An active student renewal uses the 19 query and posts its result unfiltered, even
            // when it is null.
            if (getPredefinedRepo().isStudentActive()) {
                List<ContractF> dbContracts = database.getExpenseDao().getStoreContracts(anonymousMode, 19, groupCode, hasPinCode);
                storeContractsLiveData.postValue(dbContracts);
                return;
            }
            List<ContractF> dbContracts;
            // Unlike the group refresh, zero ids are kept here. One id uses the single-profile
            // query. With two or more ids the single-profile query runs first, its result is
            // replaced by the query on the first two ids, and further ids are ignored.
            if (profileDates != null) {
                List<Integer> profileIds = new ArrayList<>();
                for (HORKProfileDate profileDate : profileDates) {
                    profileIds.add(profileDate.id);
                }
                if (profileIds.size() >= 1) {
                    dbContracts = database.getExpenseDao().getStoreContracts(
                            anonymousMode,
                            0,
                            profileIds.get(0),
                            groupCode, hasPinCode);
                } else {
                    // An empty profile list leaves dbContracts null, so the task logs a warning
                    // and posts nothing, and observers get no value.
                    dbContracts = null;
                }
                if (profileIds.size() >= 2) {
                    dbContracts = database.getExpenseDao().getStoreContracts(
                            anonymousMode,
                            0,
                            profileIds.get(0),
                            profileIds.get(1),
                            groupCode, hasPinCode);
                }
            } else {
                dbContracts = database.getExpenseDao().getStoreContracts(anonymousMode, 0, groupCode, hasPinCode);
            }
            if (dbContracts == null) {
                SdkLog.warn("DataRepository", "fetchStoreContractForSelectedGroup:dbContracts == null");
                return;
            }
            // With profiles, contracts are first reduced to those the card's profiles allow, then
            // pickBestContracts keeps one contract per matching pair.
            if (profileDates != null) {
                // use only the best products
                List<ContractF> storeContracts = pickBestContracts(filterByProfiles(dbContracts, profileDates), profileDates, hRavkavCard);
                storeContractsLiveData.postValue(storeContracts);
            } else {
                storeContractsLiveData.postValue(dbContracts);
            }
        });
    }


    /**
     * Same flow as the group load, but it selects stored-value contracts by ETT A instead of by
     * group. It posts an empty list when a CARD-mode card has not been read, and needs no
     * productInfo.
     */
    private void loadStoreContractForStoredValue() {
        boolean hasPinCode = getSettingsRepo().hasPinCode();
        final boolean anonymousMode;
        ArrayList<HORKProfileDate> profileDates;

        if (ravkavMode == RavkavMode.CARD) {
            HRavkavCard card = getHRavkavCard();
            Boolean isAnonymous = card.isAnonymous();
            if (isAnonymous == null) {
                storedValueContractsLiveData.postValue(new ArrayList<>());
                return;
            }
            anonymousMode = isAnonymous;
            profileDates = card.getProfileIds();
        } else {
            if (ravkavMode == RavkavMode.PRE_ORDER) {
                // A pre-order gets a single profile date for preOrderRepo's profile id, dated one
                // calendar year from now, so the profile filter and date comparisons see a profile
                // that is still valid.
                profileDates = new ArrayList<>();
                int preOrderProfileId = preOrderRepo.getProfileId();
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, 1);
                profileDates.add(new HORKProfileDate(preOrderProfileId, cal.getTime()));
            } else {
                profileDates = null;
            }
            anonymousMode = false;
        }
        // Effectively final copy so the lambda can capture it.
        final ArrayList<HORKProfileDate> _profileDates = profileDates;
        getExecutors().getSerialExecutor().execute(() -> {
            // ETT A value 6, the value createRavkavChargeToken pairs with ETT B 5 to send a
            // stored-value amount, and the value getRawCounter uses to find stored-value contracts
            // on the card.
            Integer storedValueEttA = 6;
            if (anonymousMode) {
                List<ContractF> dbContracts = database.getExpenseDao().getContractsByEtt(anonymousMode, 0, storedValueEttA, null, hasPinCode);
                if (dbContracts == null) {
                    SdkLog.warn("DataRepository", "fetchStoreContractForSelectedGroup:dbContracts == null");
                    return;
                }
                storedValueContractsLiveData.postValue(dbContracts);
                return;
            }
            if (getPredefinedRepo().isStudentActive()) {
                List<ContractF> dbContracts = database.getExpenseDao().getContractsByEtt(anonymousMode, 19, storedValueEttA, null, hasPinCode);
                storedValueContractsLiveData.postValue(dbContracts);
                return;
            }
            List<ContractF> dbContracts;
            if (_profileDates != null) {
                List<Integer> profileIds = new ArrayList<>();
                for (HORKProfileDate profileDate : _profileDates) {
                    profileIds.add(profileDate.id);
                }
                // Same one-then-two profile query order as the group load: the single-profile
                // result is replaced whenever a second id exists.
                if (profileIds.size() >= 1) {
                    dbContracts = database.getExpenseDao().getContractsByEtt(
                            anonymousMode,
                            0,
                            profileIds.get(0),
                            storedValueEttA, null, hasPinCode);
                } else {
                    dbContracts = null;
                }
                if (profileIds.size() >= 2) {
                    dbContracts = database.getExpenseDao().getContractsByEtt(
                            anonymousMode,
                            0,
                            profileIds.get(0),
                            profileIds.get(1),
                            storedValueEttA, null, hasPinCode);
                }
            } else {
                dbContracts = database.getExpenseDao().getContractsByEtt(anonymousMode, 0, storedValueEttA, null, hasPinCode);
            }
            // An empty profile list ends here with a warning and no post.
            if (dbContracts == null) {
                SdkLog.warn("DataRepository", "fetchStoreContractForSelectedGroup:dbContracts == null");
                return;
            }
            if (_profileDates != null) {
                // use only the best products
                List<ContractF> storeContracts = pickBestContracts(filterByProfiles(dbContracts, _profileDates), _profileDates, hRavkavCard);
                storedValueContractsLiveData.postValue(storeContracts);
            } else {
                storedValueContractsLiveData.postValue(dbContracts);
            }
        });
    }

    /**
     * Nothing is done until fetchRavkavContractsUserRelatedFilterDuplicates has created the
     * LiveData. On the serial executor it takes up to the first two profile ids of a non-anonymous
     * card, or none for an anonymous card. It queries user-related contracts and passes them
     * through ContractAdapter.getUserRelatedContracts with the card's profile dates.
     */
    private void updateRavkavContractsUserRelated() {
        if (userRelatedContractsLiveData == null) {
            SdkLog.verbose("DataRepository", "updateRavkavContractsUserRelatedMutable()");
        } else {
            executors.getSerialExecutor().execute(() -> {
                HRavkavCard card = hRavkavCard;
                if (card == null) {
                    SdkLog.warn("DataRepository", "updateRavKavContractUserRelatedFilterDuplicatesMutable:hRavkavCard == null");
                    return;
                }
                boolean isAnonymous = Boolean.TRUE.equals(card.isAnonymous());
                ArrayList<HORKProfileDate> profileDates = hRavkavCard.getProfileIds();
                boolean hasPinCode = getSettingsRepo().hasPinCode();
                Integer secondProfileId;
                Integer firstProfileId;
                if (!isAnonymous) {
                    List<Integer> profileIds = new ArrayList<>();
                    if (profileDates != null) {
                        for (HORKProfileDate profileDate : profileDates) {
                            profileIds.add(profileDate.id);
                        }
                    }
                    // A single profile leaves the second id null; no profiles leave both null.
                    secondProfileId = profileIds.size() >= 2 ? profileIds.get(1) : null;
                    firstProfileId = profileIds.size() >= 1 ? profileIds.get(0) : null;
                } else {
                    firstProfileId = null;
                    secondProfileId = null;
                }
                // getValue reads the value the returned LiveData currently holds; when it holds
                // none yet the result is null and nothing is posted.
                List<ContractF> contractFList = database.getExpenseDao().getUserRelatedContracts(
                        isAnonymous,
                        firstProfileId,
                        secondProfileId,
                        null,
                        null,
                        null, hasPinCode).getValue();
                // Local copy guards against the field being replaced while the task runs.
                MutableLiveData<List<ContractF>> liveData = userRelatedContractsLiveData;
                if (liveData != null && contractFList != null) {
                    liveData.postValue(ContractAdapter.getUserRelatedContracts(contractFList, profileDates, null));
                }
            });
        }
    }


    /**
     * For each transfer contract read from the card, in card order, it looks up catalog contracts
     * matching its ETT A, ETT B and share code for the card's profiles. It builds one
     * CardContractDisplay from them and the profile names. displayContractsLiveData is created by
     * initRavkavOperations, so nothing is posted before a session starts.
     */
    private void updateRavkavDisplayContracts() {
        SdkLog.verbose("DataRepository", "updateRavkavContractsUserRelatedMutable");
        if (displayContractsLiveData == null) {
            SdkLog.verbose("DataRepository", "updateRavkavContractsUserRelatedMutable !displayContractsMutable.hasObservers()");
        } else {
            executors.getSerialExecutor().execute(() -> {
                List<ContractF> contracts;
                HRavkavCard card = hRavkavCard;
                if (card == null) {
                    SdkLog.warn("DataRepository", "updateRavkavContractsUserRelatedMutable:hRavkavCard == null");
                    return;
                }
                boolean isAnonymous = Boolean.TRUE.equals(card.isAnonymous());
                ArrayList<HORKProfileDate> profileDates = hRavkavCard.getProfileIds();
                ArrayList<TransferContract> transferContracts = hRavkavCard.getTransferContracts();
                // Profile names are loaded once per run, outside the loop; this can read and parse
                // a raw resource on the serial executor.
                List<HORavkavProfileNameV1> profileNames = getRavkavProfileNamesSync();
                List<CardContractDisplay> cardContracts = new ArrayList<>();
                for (TransferContract contractCard : transferContracts) {
                    List<Integer> profileIds = new ArrayList<>();
                    if (profileDates != null) {
                        for (HORKProfileDate profileDate : profileDates) {
                            profileIds.add(profileDate.id);
                        }
                    }
                    boolean hasPinCode = getSettingsRepo().hasPinCode();
                    // Exactly two ids use the two-profile query, one or three-plus ids use the
                    // first id only, and no ids use the profile-less query, unlike the group
                    // refresh that drops three-plus to no profiles.
                    if (profileIds.size() == 2) {
                        contracts = database.getExpenseDao().getContractsForTransfer(
                                Boolean.TRUE.equals(hRavkavCard.isAnonymous()),
                                profileIds.get(0),
                                profileIds.get(1),
                                contractCard.ettA,
                                contractCard.ettB,
                                contractCard.shareCode, hasPinCode);
                    } else if (profileIds.size() > 0) {
                        contracts = database.getExpenseDao().getContractsForTransfer(Boolean.TRUE.equals(hRavkavCard.isAnonymous()), profileIds.get(0), contractCard.ettA, contractCard.ettB, contractCard.shareCode, hasPinCode);
                    } else {
                        contracts = database.getExpenseDao().getContractsForTransfer(Boolean.TRUE.equals(hRavkavCard.isAnonymous()), contractCard.ettA, contractCard.ettB, contractCard.shareCode, hasPinCode);
                    }
                    // The shown code passes the transfer contract, profile names, matching catalog
                    // contracts and profile dates to RKContractHelper.getCardContractDisplay.
                    CardContractDisplay cardContractDisplay = RKContractHelper.getCardContractDisplay(getContext(), contractCard, profileNames, contracts, profileDates, isAnonymous);
                    cardContracts.add(cardContractDisplay);
                }
                MutableLiveData<List<CardContractDisplay>> liveData = displayContractsLiveData;
                if (liveData != null) {
                    liveData.postValue(cardContracts);
                }
            });
        }
    }

    /**
     * A current transaction with a token is required, otherwise the call is logged and dropped.
     * The status is posted to chargingStatusLiveData on the caller's thread, then sent to the
     * server on the pool executor through the cancellation or regular endpoint.
     */
    @Override
    public void postChargingStatus(int status, Integer productCode) {
        TopupTransaction topupTransaction = this.ravkavTokenHolder;
        if (topupTransaction == null) {
            SdkLog.warn("DataRepository", "postChargingStatus ravKavTokenHolder == null");
            return;
        }
        String token = topupTransaction.token;
        if (token == null) {
            SdkLog.warn("DataRepository", "postChargingStatus token == null");
            return;
        }
        SdkLog.info("DataRepository", "postChargingStatus");
        ChargingStatusRepo chargingStatusRepo = new ChargingStatusRepo(token, status, productCode);
        this.chargingStatusLiveData.postValue(chargingStatusRepo);
        executors.getPoolExecutor().execute(() -> {
            // The task reads ravkavTokenHolder when it runs, not the instance checked above, so
            // the transaction must not be replaced before the report goes out.
            if (ravkavTokenHolder.isCancellation()) {
                postChargingStatusCancel(status, productCode);
            } else {
                postChargingStatusRegular(status, productCode);
            }
        });
    }

    /**
     * Collects raw card records from the card application: environment and holder, last contract,
     * event log records 1 to 3, counter, special event 1 and the last contract index. It is
     * attached only to SUCCESS reports.
     */
    private CardBinarySnapshot buildCardBinarySnapshot() {
        CardBinarySnapshot data = new CardBinarySnapshot();
        data.cardBinarySnapshotEnvironmentAndHolder = CalypsoApp.getInstance().environmentDump();
        data.cardBinarySnapshotContract = CalypsoApp.getInstance().lastContractDump();
        data.cardBinarySnapshotEventLogRecord1 = CalypsoApp.getInstance().eventDump(1);
        data.cardBinarySnapshotEventLogRecord2 = CalypsoApp.getInstance().eventDump(2);
        data.cardBinarySnapshotEventLogRecord3 = CalypsoApp.getInstance().eventDump(3);
        data.cardBinarySnapshotContractCounter = CalypsoApp.getInstance().counterDump();
        data.cardBinarySnapshotSpecialEvent = CalypsoApp.getInstance().specialEventDump(1);
        data.cardBinarySnapshotTransactionContractPointer = CalypsoApp.getInstance().getLastContractIndex();
        return data;
    }

    /**
     * Sends the cancellation status. When extraDumpsFlag is set and extra dumps exist, it first
     * sends one request per extra dump, attaching the dump only on SUCCESS. An HTTP failure on any
     * of those ends the whole report, so the final request is not sent. The final request carries
     * the binary snapshot and the current dump on SUCCESS. Status 1 or HTTP 401 raise the
     * credentials error, and an IOException is logged at debug level.
     */
    private void postChargingStatusCancel(int status, Integer productCode) {
        String token = this.ravkavTokenHolder.token;
        if (token == null) {
            SdkLog.warn("DataRepository", "postChargingStatus token == null");
            return;
        }
        try {
            ArrayList<EvmeTecCardDump> extraEvmeTecCardDumpList = getExtraCardDumps();
            if (this.extraDumpsFlag && extraEvmeTecCardDumpList != null) {
                for (EvmeTecCardDump cardDump : extraEvmeTecCardDumpList) {
                    CancellationStatusRequestBody body = new CancellationStatusRequestBody(token, status, productCode);
                    if (status == ChargingStatus.SUCCESS.getIntValue()) {
                        body.setCardDump(cardDump);
                    }
                    // Blocking call; this method runs only on the pool executor task queued by
                    // postChargingStatus.
                    Response<GenericResponseBodyV1> response = ravkavApi.mainApi.postCancellationStatus(body).execute();
                    if (response.body() != null && response.isSuccessful()) {
                        if (response.body().status.errorCode == 0) {
                            SdkLog.info("DataRepository", "postChargingStatusCancelSync extraCardDumpsEvmeTec Successful");
                        } else if (response.body().status.errorCode == 1) {
                            credentialsErrorLiveData.postValue(true);
                        }
                    } else {
                        if (response.code() == 401) {
                            credentialsErrorLiveData.postValue(true);
                        }
                        return;
                    }
                }
            }
            CancellationStatusRequestBody body = new CancellationStatusRequestBody(token, status, productCode);
            if (status == ChargingStatus.SUCCESS.getIntValue()) {
                body.setCardBinarySnapshot(buildCardBinarySnapshot());
                body.setCardDump(getCardDumpEvmeTec());
            }
            Response<GenericResponseBodyV1> response2 = ravkavApi.mainApi.postCancellationStatus(body).execute();
            // Cleared only after the final request returns, not after the extra-dump requests.
            networkErrorLiveData.postValue(false);
            if (response2.body() != null && response2.isSuccessful()) {
                if (response2.body().status.errorCode == 0) {
                    SdkLog.info("DataRepository", "postChargingStatusCancelSync Successful");
                } else if (response2.body().status.errorCode == 1) {
                    credentialsErrorLiveData.postValue(true);
                }
            } else if (response2.code() == 401) {
                credentialsErrorLiveData.postValue(true);
            }
        } catch (IOException e) {
            SdkLog.debug("DataRepository", e);
        }
    }

    /**
     * Same sequence as the cancellation report, sent to the charging-status endpoint, with the
     * phone from setRavkavPhone added to every request body.
     */
    private void postChargingStatusRegular(int status, Integer productCode) {
        String token = this.ravkavTokenHolder.token;
        if (token == null) {
            SdkLog.warn("DataRepository", "postChargingStatusRegularSync token == null");
            return;
        }
        try {
            ArrayList<EvmeTecCardDump> extraEvmeTecCardDumpList = getExtraCardDumps();
            if (this.extraDumpsFlag && extraEvmeTecCardDumpList != null) {
                for (EvmeTecCardDump cardDump : extraEvmeTecCardDumpList) {
                    ChargingStatusRequestBody body = new ChargingStatusRequestBody(token, status, productCode, getRavkavPhone());
                    if (status == ChargingStatus.SUCCESS.getIntValue()) {
                        body.setCardDump(cardDump);
                    }
                    Response<GenericResponseBodyV1> response = ravkavApi.mainApi.postChargingStatus(body).execute();
                    if (response.body() != null && response.isSuccessful()) {
                        if (response.body().status.errorCode == 0) {
                            SdkLog.info("DataRepository", "postChargingStatusRegularSync extraCardDumpsEvmeTec Successful");
                        } else if (response.body().status.errorCode == 1) {
                            credentialsErrorLiveData.postValue(true);
                        }
                    } else {
                        if (response.code() == 401) {
                            credentialsErrorLiveData.postValue(true);
                        }
                        return;
                    }
                }
            }
            ChargingStatusRequestBody body = new ChargingStatusRequestBody(token, status, productCode, getRavkavPhone());
            if (status == ChargingStatus.SUCCESS.getIntValue()) {
                body.setCardBinarySnapshot(buildCardBinarySnapshot());
                body.setCardDump(getCardDumpEvmeTec());
            }
            Response<GenericResponseBodyV1> response2 = ravkavApi.mainApi.postChargingStatus(body).execute();
            networkErrorLiveData.postValue(false);
            if (response2.body() != null && response2.isSuccessful()) {
                if (response2.body().status.errorCode == 0) {
                    SdkLog.info("DataRepository", "postChargingStatusRegularSync Successful");
                } else if (response2.body().status.errorCode == 1) {
                    credentialsErrorLiveData.postValue(true);
                }
            } else if (response2.code() == 401) {
                credentialsErrorLiveData.postValue(true);
            }
        } catch (IOException e) {
            SdkLog.debug("DataRepository", e);
        }
    }

    /**
     * Reports status id "2" for the given pre-order on the pool executor. The user identifier
     * saved as countryCode-phone by smsLoginSendCode is split at the first hyphen, e.g. "44-7700"
     * gives "44" and "7700". Without a hyphen only countryCode is set, and without an identifier
     * neither is sent.
     */
    @Override
    public void ravkavPreOrderSuccess(String preOrderId) {
        SdkLog.info("DataRepository", "ravkavPreOrderSuccess");
        Runnable runnable = () -> {
            PreOrderStatus status = new PreOrderStatus();
            status.preOrderId = preOrderId;
            status.preOrderStatusId = "2";
            status.clientKey = getRavkavPhone();
            String userIdentifier = getUserIdentifier();
            if (userIdentifier != null) {
                // Limit 2 keeps later hyphens in the phone part: "1-23-45" gives "1" and "23-45".
                String[] strings = userIdentifier.split("-", 2);
                if (strings.length > 0) {
                    status.countryCode = strings[0];
                }
                if (strings.length > 1) {
                    status.phone = strings[1];
                }
            } else {
                SdkLog.verbose("DataRepository", "ravkavPreOrderSuccess:not userIdentifier - not sending countryCode and phone");
            }
            try {
                Response<GenericResponseBodyV1> response = ravkavApi.mainApi.postPreOrderStatus(status).execute();
                networkErrorLiveData.postValue(false);
                if (response.body() != null && response.isSuccessful()) {
                    // An auth error inside a successful body is checked before the response is
                    // treated as sent.
                    if (ResponseMapper.isAuthError(response.body())) {
                        this.credentialsErrorLiveData.postValue(true);
                    } else {
                        SdkLog.info("DataRepository", "ravkavPreOrderSuccess:sent Successful");
                    }
                } else if (response.code() == 401) {
                    this.credentialsErrorLiveData.postValue(true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        };
        this.executors.getPoolExecutor().execute(runnable);
    }

    @Override
    public void setPhoneToAssign(String phone) {
        this.assignedPhone = phone;
    }

    /**
     * Reached from onWriteServiceResult for write results 9000 and 9001. It tracks the top-up,
     * reports SUCCESS with the write result as product code, and sends a purchase event for
     * transaction types 0 and 2. The pre-order success report follows when a pre-order id is
     * given.
     */
    public void ravkavChargeWasSuccessful(int writeResult, final String preOrderId) {
        SdkLog.info("DataRepository", "ravkavChargeWasSuccessful");
        new EventTracker().trackRavkavTopup();
        postChargingStatus(ChargingStatus.SUCCESS.getIntValue(), Integer.valueOf(writeResult));
        // A current transaction is required; its contractId selects the purchased contract in the
        // queued task.
        final TopupTransaction topupTransaction = getTopupTransaction();
        getExecutors().getSerialExecutor().execute(() -> {
            ContractF contract = database.getExpenseDao().getContractSync(topupTransaction.contractId);
            if (contract == null) {
                return;
            }
            int type = topupTransaction.type;
            // Types 0 and 2 are the values buyRavkavWithPreOrder sets for non-card and card
            // pre-orders.
            if (type == 0 || type == 2) {
                APurchaseEvent transaction = new APurchaseEvent();
                transaction.itemId = contract.getAnalyticsId();
                transaction.currency = Currency.getInstance("ILS");
                Integer price = topupTransaction.priceCents;
                if (price != null) {
                    // Cents become currency units as a double, e.g. 1999 gives 19.99.
                    transaction.price = BigDecimal.valueOf(price / 100D);
                }
                SdkManager.getInstance().onEvent(getContext(), transaction);
            }
        });
        if (preOrderId != null) {
            ravkavPreOrderSuccess(preOrderId);
        }
    }

    @Override
    public void setTopupTransaction(final TopupTransaction topupTransaction) {
        this.ravkavTokenHolder = topupTransaction;
    }

    @Override
    public boolean isNoCardOperation() {
        return this.noCardOperationFlag;
    }

    @Override
    public void setNoCardOperation(boolean newValue) {
        this.noCardOperationFlag = newValue;
    }

    @Override
    public void setRavkavPhone(String ravkavPhone1) {
        this.ravkavPhone = ravkavPhone1;
    }

    @Override
    public String getCardWriteAddress() {
        // Address passed to OpenTransaction when opening every card transaction.
        return getFlavorSettings().cardWriteAddress;
    }

    @Override
    public String getUserIdentifier() {
        // countryCode-phone string saved at SMS login, split again by ravkavPreOrderSuccess.
        return this.credentials.getUserIdentifier();
    }

    @Override
    public SdkRepository getSettingsRepo() {
        return this.settingsRepo;
    }

    @Override
    public FlavorSettings getFlavorSettings() {
        return SdkManager.getInstance().getFlavorSettings();
    }

    @Override
    public EvmeTecCardDesc createEvmeTecCardDesc() {
        // Generates a fresh descriptor from the stored card data each call and logs it as JSON at
        // debug level; refund, actions, renewal and report requests send it.
        EvmeTecCardDesc evmeTecCardDesc = CalypsoApp.getInstance().getRavKavCardStorage().generateCardDesc();
        SdkLog.debug("DataRepository", "createEvmeTecCardDesc:" + new Gson().toJson(evmeTecCardDesc));
        return evmeTecCardDesc;
    }

    @Override
    public MutableLiveData<Boolean> getCredentialsErrorLiveData() {
        return this.credentialsErrorLiveData;
    }

    @Override
    public MutableLiveData<Boolean> getNetworkErrorLiveData() {
        return this.networkErrorLiveData;
    }

    @Override
    public CouponRepository getCouponRepository() {
        return this.agencyRepo;
    }

    @Override
    public RavkavRepository getPredefinedRepo() {
        return this.predefinedRepo;
    }

    @Override
    public RpContractRepository getCardSettingsRepo() {
        return this.cardSettingsRepo;
    }

    @Override
    public ProfileDataRepository getProfileDataRepository() {
        return this.profileDataRepo;
    }

    @Override
    public WarCompensationRepository getWarCompensationRepository() {
        return this.warCompensationRepo;
    }

    @Override
    public MainClient getCalypsoApi() {
        return this.ravkavApi;
    }

    public ProfileDateProvider getPreOrderRepo() {
        return this.preOrderRepo;
    }

    @Override
    public ExecutorProvider getExecutors() {
        return this.executors;
    }

    @Override
    public HODatabase getDatabase() {
        return this.database;
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return this.prefs;
    }

    @Override
    public LiveData<List<PredefinedContract>> getPredefinedContracts() {
        // The DAO's LiveData, so the list updates as predefined contracts are written.
        return this.database.getOrderDao().getAll();
    }

    /**
     * Answers through a new LiveData. The check runs synchronously on the caller's thread and
     * postValue delivers the result later on the main thread. A storage error is logged and
     * reported as false.
     */
    @Override
    public LiveData<Boolean> smsHasCredentials() {
        MutableLiveData<Boolean> mutableLiveData = new MutableLiveData<>();
        try {
            mutableLiveData.postValue(this.credentials.hasCredentials());
        } catch (CredentialException e) {
            SdkLog.warn("DataRepository", "smsHasCredentials", e);
            mutableLiveData.postValue(false);
        }
        return mutableLiveData;
    }

    @Override
    public LiveData<FineCodes> getFineCodes() {
        return this.ravkavRepo.getFineCodes();
    }

    /**
     * The LiveData must exist before the update runs, because the update returns early while the
     * field is null. Later contract refreshes post to this same instance.
     */
    @Override
    public LiveData<List<ContractF>> fetchRavkavContractsUserRelatedFilterDuplicates() {
        SdkLog.info("DataRepository", "fetchRavkavContractsUserRelatedFilterDuplicates");
        this.userRelatedContractsLiveData = new MutableLiveData<>();
        updateRavkavContractsUserRelated();
        return this.userRelatedContractsLiveData;
    }

    @Override
    public LiveData<List<GroupTree>> fetchContractPrimaryGroups() {
        SdkLog.info("DataRepository", "fetchContractPrimaryGroups");
        // Created before the refresh for the same reason; each refresh after a contracts download
        // posts a new list to it.
        primaryGroupsLiveData = new MutableLiveData<>();
        refreshContractPrimaryGroups();
        return primaryGroupsLiveData;
    }

    /**
     * Returns the instance created by initRavkavOperations, which is null before a session starts.
     * It posts the card's contracts from the current database, then queues a server refresh whose
     * completion posts the list again.
     */
    @Override
    public LiveData<List<CardContractDisplay>> fetchDisplayContracts() {
        updateRavkavDisplayContracts();
        refreshRavKavContractsAndNfc();
        return this.displayContractsLiveData;
    }

    private Context getContext() {
        return contextRef.get();
    }

    @Override
    public EvmeTecCardDump getCardDumpEvmeTec() {
        return CalypsoApp.getInstance().getCardDumpEvmeTec();
    }

    /**
     * Queues a server refresh and loads stored-value contracts from the database straight away.
     * The refresh's completion callback updates display, user-related and group lists, but not
     * this list, so observers see the database as it was at load time.
     */
    @Override
    public LiveData<List<ContractF>> fetchStoreContractForStoredValue() {
        SdkLog.info("DataRepository", "fetchStoreContractForStoredValue");
        refreshRavKavContractsAndNfc();
        storedValueContractsLiveData = new MutableLiveData<>();
        loadStoreContractForStoredValue();
        return storedValueContractsLiveData;
    }

    /**
     * Resets the group selection, then on the serial executor finds the card's primary group with
     * code 3 and selects it by position and name before loading its store contracts. If no such
     * group exists the selection keeps its reset values. Group lookup here is card-only and
     * ignores ravkavMode.
     */
    @Override
    public LiveData<List<ContractF>> fetchStoreContractForWarCompensation() {
        SdkLog.info("DataRepository", "fetchStoreContractForWarCompensation");
        storeContractsLiveData = new MutableLiveData<>();
        initRefreshState();
        executors.getSerialExecutor().execute(() -> {
            List<GroupTree> groups = getContractPrimaryGroupsSync();
            if (groups != null) {
                GroupTree group = groups.stream()
                        .filter(groupTree -> groupTree.primaryGroup.code == 3).findFirst().orElse(null);
                ProductInfo info = productInfo;
                if (info != null && group != null) {
                    PrimaryGroup primaryGroup = group.primaryGroup;
                    info.productId = primaryGroup.position;
                    info.productName = primaryGroup.name;
                }
            }
            // refreshRavKavContractsAndNfc only queues another task, so the load below reads the
            // database without waiting for the server refresh.
            refreshRavKavContractsAndNfc();
            loadStoreContractForSelectedGroup();
        });
        return storeContractsLiveData;
    }

    /**
     * Loads store contracts for the group stored by storeContractGroupSelected from the current
     * database while a server refresh is queued.
     */
    @Override
    public LiveData<List<ContractF>> fetchStoreContractForSelectedGroup() {
        SdkLog.info("DataRepository", "fetchStoreContractForSelectedGroup");
        refreshRavKavContractsAndNfc();
        this.storeContractsLiveData = new MutableLiveData<>();
        loadStoreContractForSelectedGroup();
        return this.storeContractsLiveData;
    }

    /**
     * Posts settings cached in the database when present, then a server refresh posts newer
     * settings to the same instance. The cache read runs on the serial executor and the refresh on
     * the pool, so their order is not fixed.
     */
    @Override
    public LiveData<RemoteSettingsEntity> fetchRemoteSettings() {
        remoteSettingsLiveData = new MutableLiveData<>();
        getExecutors().getSerialExecutor().execute(() -> {
            RemoteSettingsEntity remoteSettingsEntity = database.getQueueDao().get();
            if (remoteSettingsEntity != null) {
                remoteSettingsLiveData.postValue(remoteSettingsEntity);
            }
        });
        refreshRemoteSettings();
        return remoteSettingsLiveData;
    }

    @Override
    public boolean hasPendingSync() {
        return this.ravkavRepo.hasPendingSync();
    }

    /**
     * Posts one response object in every outcome: isSuccessful on status 0, error 1 on status 6,
     * and defaults on any other status, a failed HTTP response or an IOException.
     */
    @Override
    public LiveData<SmsLoginRequestCodeResponse> smsLoginRequestCode(final String countryCode, final String phone) {
        SdkLog.info("DataRepository", "smsLoginRequestCode");
        HOCrashManager.getInstance().log(0, "DataRepository", "smsLoginRequestCode");
        MutableLiveData<SmsLoginRequestCodeResponse> responseMutableLiveData = new MutableLiveData<>();
        SmsLoginRequestCodeResponse response = new SmsLoginRequestCodeResponse();
        executors.getPoolExecutor().execute(() -> {
            try {
                Response<DashUser> response1 = apiV1Client.dashApi.requestSmsCode(new DashPhone(phone, getRavkavPhone(), countryCode)).execute();
                if (response1.isSuccessful()
                        && response1.body() != null
                        && response1.body().status != null) {
                    if (response1.body().status.code == 0) {
                        response.isSuccessful = true;
                    } else if (response1.body().status.code == 6) {
                        response.error = 1;
                    }
                }
                responseMutableLiveData.postValue(response);
            } catch (IOException e) {
                responseMutableLiveData.postValue(response);
            }
        });
        return responseMutableLiveData;
    }

    /**
     * On errorCode 0 it saves token, secret and the countryCode-phone identifier, updates crash
     * reporting and the user session, and fires a successful login event. errorCode 3 sets
     * errorCode 1. A failed HTTP response fires a failed login event.
     */
    @Override
    public LiveData<SmsLoginSendCodeResponse> smsLoginSendCode(String countryCode, String phone, String verificationCode) {
        SdkLog.info("DataRepository", "smsLoginSendCode");
        HOCrashManager.getInstance().log(0, "DataRepository", "smsLoginSendCode");
        MutableLiveData<SmsLoginSendCodeResponse> responseMutableLiveData = new MutableLiveData<>();
        executors.getPoolExecutor().execute(() -> {
            SmsLoginSendCodeResponse response = new SmsLoginSendCodeResponse();
            try {
                Response<DashCredentials> response1 = apiV1Client.dashApi.sendSmsCode(new DashTokenParameters(phone, countryCode, verificationCode, getRavkavPhone())).execute();
                if (response1.isSuccessful()
                        && response1.body() != null
                        && response1.body().status != null) {
                    if (response1.body().status.errorCode == 0) {
                        DashCredentials dashCredentials = response1.body();
                        // Locale.ENGLISH keeps the digits ASCII; e.g. "44" and "7700" give
                        // "44-7700", which ravkavPreOrderSuccess later splits back.
                        String userIdentifier = String.format(Locale.ENGLISH, "%s-%s", countryCode, phone);
                        DashCredentials.Credentials data = dashCredentials.data;
                        setCredentials(data.token, data.userSecret, userIdentifier);
                        HOCrashManager.getInstance().setUserIdentifier(userIdentifier);
                        // The session phone joins both parts without a separator, e.g. "447700".
                        UserSession.getInstance().setPhone(countryCode + phone);
                        UserSession.getInstance().setToken(dashCredentials.data.token);
                        SdkManager.getInstance().onEvent(getContext(), new LoginEvent("sms", true));
                        response.isSuccessful = true;
                    } else if (response1.body().status.errorCode == 3) {
                        response.errorCode = 1;
                    }
                } else {
                    responseMutableLiveData.postValue(response);
                    SdkManager.getInstance().onEvent(getContext(), new LoginEvent("sms", false));
                }
                responseMutableLiveData.postValue(response);
            } catch (IOException e) {
                responseMutableLiveData.postValue(response);
            }
        });
        return responseMutableLiveData;
    }

    /**
     * Clears the phone assignment, the previous selection and the student renewal state before
     * storing the new selection.
     */
    @Override
    public void setCardContractDisplay(final CardContractDisplay cardContractDisplay) {
        resetRavkavState();
        this.cardContractDisplay = cardContractDisplay;
    }

    @Override
    public CardContractDisplay getCardContractDisplay() {
        return this.cardContractDisplay;
    }

    @Override
    public void refresh() {
        this.ravkavRepo.refresh();
    }

    /**
     * Needs a current transaction; otherwise it posts false at once. On the pool executor it opens
     * the transaction and posts true, or reports FAIL_OPEN_TRANSACTION and posts false.
     */
    @Override
    public LiveData<Boolean> openRavkavTransaction() {
        MutableLiveData<Boolean> responseMutableLiveData = new MutableLiveData<>();
        if (ravkavTokenHolder == null) {
            SdkLog.warn("DataRepository", "openRavkavTransaction ravKavTokenHolder == null");
            responseMutableLiveData.postValue(false);
        } else {
            executors.getPoolExecutor().execute(() -> {
                try {
                    syncOpenRavkavTransaction();
                    responseMutableLiveData.postValue(true);
                } catch (OpenTransaction.OpenTransactionException e) {
                    postChargingStatus(ChargingStatus.FAIL_OPEN_TRANSACTION.getIntValue(), null);
                    responseMutableLiveData.postValue(false);
                }
            });
        }
        return responseMutableLiveData;
    }

    /**
     * Blocking and requires a current transaction. A transaction code supplied by the server is
     * used as is; otherwise the transaction type is mapped, e.g. type 6 from extendRavkav opens
     * with 10 and type 7 from unlockOrConvertStoredValue with 16. Unlisted types map to 0.
     */
    @Override
    public void syncOpenRavkavTransaction() throws OpenTransaction.OpenTransactionException {
        SdkLog.info("DataRepository", "syncOpenRavkavTransaction");
        TopupTransaction topupTransaction = getTopupTransaction();
        String cardWriteAddress = getCardWriteAddress();
        int transactionCode;
        if (topupTransaction.transactionCode != null) {
            transactionCode = topupTransaction.transactionCode;
        } else {
            // transaction type to open-transaction code
            switch (topupTransaction.type) {
                case 0:
                    transactionCode = 5;
                    break;
                case 1:
                    transactionCode = 9;
                    break;
                case 2:
                    transactionCode = 13;
                    break;
                case 6:
                    transactionCode = 10;
                    break;
                case 7:
                    transactionCode = 16;
                    break;
                case 8:
                    transactionCode = 14;
                    break;
                default:
                    transactionCode = 0;
                    break;
            }
        }
        // Passes 3 as the retry count; if opening still fails the exception propagates and the
        // status stays unchanged.
        OpenTransaction.openWithRetries(transactionCode, cardWriteAddress, topupTransaction.token, 3);
        // Status 1 is set only after the open succeeded.
        topupTransaction.status = 1;
    }

    @Override
    public TopupTransaction getTopupTransaction() {
        return this.ravkavTokenHolder;
    }

    /**
     * Kept for the interface; the flag is ignored.
     */
    @Override
    @Deprecated
    public void setLegacyFlag(boolean flag) {
    }

    /**
     * Blocking cancel request. Status 0 must carry a top-up token, otherwise a
     * CancelContractException without message is thrown. Status 1 or HTTP 401 become
     * AuthException. Listed status codes map to localized messages, and any other code or HTTP
     * status is formatted into a generic message. An IOException also raises the network error.
     */
    public CancelContract cancelContractSync(PreMamashCancelContractRequest request) throws CancelContractException, AuthException {
        SdkLog.info("DataRepository", "cancelContractSync");
        try {
            Response<CancelContractResponseBodyV1> response = ravkavApi.mainApi.cancelContract(request).execute();
            if (response.isSuccessful()) {
                assert response.body() != null;
                if (response.body().status.code == 0) {
                    if (response.body().data.topupToken == null) {
                        throw new CancelContractException();
                    }
                    return response.body().data;
                } else if (response.body().status.code == 1) {
                    throw new AuthException();
                } else {
                    int statusCode = response.body().status.code;
                    if (statusCode == 2) {
                        String aDefault = getContext().getString(R.string.contract_cancellation_error_code_2);
                        throw new CancelContractException(aDefault);
                    } else if (statusCode == 4) {
                        String aDefault = getContext().getString(R.string.contract_cancellation_error_code_4);
                        throw new CancelContractException(aDefault);
                    } else if (statusCode == 25) {
                        String aDefault = getContext().getString(R.string.contract_cancellation_error_code_25);
                        throw new CancelContractException(aDefault);
                    } else if (statusCode == 44) {
                        String aDefault = getContext().getString(R.string.contract_cancellation_error_code_44);
                        throw new CancelContractException(aDefault);
                    } else if (statusCode == 47) {
                        String aDefault = getContext().getString(R.string.contract_cancellation_error_code_47);
                        throw new CancelContractException(aDefault);
                    } else if (statusCode == 49) {
                        String aDefault = getContext().getString(R.string.contract_cancellation_error_code_49);
                        throw new CancelContractException(aDefault);
                    } else if (statusCode == 54) {
                        String aDefault = getContext().getString(R.string.contract_cancellation_error_code_54);
                        throw new CancelContractException(aDefault);
                    } else if (statusCode == 55) {
                        String aDefault = getContext().getString(R.string.contract_cancellation_error_code_55);
                        throw new CancelContractException(aDefault);
                    } else {
                        String aDefault = getContext().getString(R.string.contract_cancellation_error_code_fromat, response.body().status.code);
                        throw new CancelContractException(aDefault);
                    }
                }
            } else if (response.code() == 401) {
                throw new AuthException();
            } else {
                throw new CancelContractException(getContext().getString(R.string.contract_cancellation_error_code_fromat, response.code()));
            }
        } catch (IOException e) {
            networkErrorLiveData.postValue(true);
            throw new CancelContractException();
        }
    }

    /**
     * Posts a CardProfile as the result holder: profileId 0 on success, 1 with the message for
     * cancel errors and 5 with the message for open-transaction failures. On an auth failure
     * nothing is posted to the returned LiveData; only the error report and credentials error are
     * raised.
     */
    @Override
    public LiveData<CardProfile> cancelContract(final PreMamashCancelContractRequest request) {
        SdkLog.info("DataRepository", "cancelContract");
        MutableLiveData<CardProfile> responseMutableLiveData = new MutableLiveData<>();
        executors.getPoolExecutor().execute(() -> {
            try {
                // The current card dump and tag id are written into the caller's request object
                // before it is sent.
                request.cardDump = getCardDumpEvmeTec();
                request.ravkavNumber = getHRavkavCard().getTagId();
                final CancelContract cancelData = cancelContractSync(request);
                // Type 1 opens with transaction code 9 in syncOpenRavkavTransaction.
                TopupTransaction topupTransaction = new TopupTransaction(cancelData.topupToken, 1);
                if (cancelData.chargeType != null) {
                    SdkLog.verbose("DataRepository", "cancelData.chargeType" + cancelData.chargeType);
                }
                // Objects.equals handles a null charge type; only "CASH" sets charge type 1.
                if (Objects.equals(cancelData.chargeType, "CASH")) {
                    topupTransaction.setChargeType(1);
                }
                setTopupTransaction(topupTransaction);
                syncOpenRavkavTransaction();
                // Analytics and the stored cancel data are set only after the card transaction
                // opened.
                sendCancelAnalytics(request, cancelData);
                cancelContractData = cancelData;
                CardProfile result = new CardProfile();
                result.profileId = 0;
                responseMutableLiveData.postValue(result);
            } catch (CancelContractException e) {
                CardProfile result = new CardProfile();
                result.profileId = 1;
                result.profileName = e.getMessage();
                responseMutableLiveData.postValue(result);
            } catch (OpenTransaction.OpenTransactionException e) {
                postChargingStatus(ChargingStatus.FAIL_OPEN_TRANSACTION.getIntValue(), null);
                CardProfile result = new CardProfile();
                result.profileId = 5;
                result.profileName = e.getMessage();
                responseMutableLiveData.postValue(result);
            } catch (AuthException e) {
                reportError(new HOReportError("error auth", e));
                SdkLog.warn("DataRepository", "cancelContract", e);
                credentialsErrorLiveData.postValue(true);
            }
        });
        return responseMutableLiveData;
    }

    /**
     * Clears the settings account first, so outside kiosk mode no config from an earlier cancel
     * remains. In kiosk mode it builds a RequestConfig from the POS name, card number, customer
     * profile and contract names, the predefined contract name and a short localized timestamp. It
     * then adds charge-type and amount fields and stores the result as the account.
     */
    private void sendCancelAnalytics(PreMamashCancelContractRequest request, CancelContract cancelData) {
        getSettingsRepo().setAccount((RequestConfig) null);
        if (!isKioskMode())
            return;
        Kiosk kiosk = settingsRepo.getKiosk();
        final String posName;
        // Falls back to the logged-in user identifier when the kiosk has no POS name.
        if (kiosk != null && kiosk.getPosName() != null) {
            posName = kiosk.getPosName();
        } else {
            posName = credentials.getUserIdentifier();
        }
        // The request's customer profile and predefined ids must exist in the database, since
        // their names are read without null checks.
        CustomerProfile customerProfile = database.getGroupDao().findById(request.contractCustomerProfile);

        PredefinedContract requestPredefined = database.getOrderDao().findByIdSync(request.predefined);
        String contractName = RKParser.getContractNameByEtt(getContext(), request.etta, request.ettb);
        RequestConfig.Builder builder = new RequestConfig.Builder(getContext())
                .withAppId(posName)
                .withSslPinning(true)
                .withSecret(String.valueOf(request.ravkavNumber))
                .withAppName(customerProfile.getName())
                .withClientId(contractName)
                .withClientSecret(requestPredefined.name)
                .withCountry(ZonedDateTime.now().format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)));
        String chargeType = cancelData.chargeType;
        if (chargeType == null) {
            SdkLog.warn("DataRepository", "chargeType == null");
        } else {
            // Values other than "CASH" and "CREDIT" leave debug mode and API key unset.
            switch (chargeType) {
                case "CASH":
                    builder.withDebugMode(true);
                    // The server's reference number is added only for cash cancels when a PIN code
                    // is configured.
                    if (getSettingsRepo().hasPinCode()) {
                        if (cancelData.referenceNumber != null) {
                            builder.withServerName(cancelData.referenceNumber);
                        }
                    }
                    break;
                case "CREDIT":
                    builder.withDebugMode(false);
                    builder.withApiKey("");
                    break;
            }
        }
        if (cancelData.amount != null) {
            // The amount is formatted as a currency string with the fixed code ILS.
            builder.withLanguage(CurrencyFormatter.formatCurrency(cancelData.amount, "ILS"));
        }
        RequestConfig config = builder.build();
        getSettingsRepo().setAccount(config);
    }

    /**
     * Uses the token already on the pre-order, so no token request is made. Card pre-orders get
     * type 2 and others type 0, and contractId must be numeric text for Integer.parseInt. Success
     * posts a default PurchaseResult; an open failure posts code 3 with the message after
     * reporting FAIL_OPEN_TRANSACTION.
     */
    @Override
    public LiveData<PurchaseResult> buyRavkavWithPreOrder(final PreOrderHolder holder) {
        SdkLog.info("DataRepository", "buyRavkavWithPreOrder");
        MutableLiveData<PurchaseResult> purchaseLiveData = new MutableLiveData<>();
        executors.getPoolExecutor().execute(() -> {
            try {
                PreOrderContractV1 preOrder = holder.contract;
                String token = preOrder.topupToken;
                final int type = preOrder.isCard() ? 2 : 0;
                TopupTransaction topupTransaction = new TopupTransaction(token, type, Integer.parseInt(holder.contract.contractId));
                this.setTopupTransaction(topupTransaction);
                syncOpenRavkavTransaction();
                purchaseLiveData.postValue(new PurchaseResult());
            } catch (OpenTransaction.OpenTransactionException e) {
                postChargingStatus(ChargingStatus.FAIL_OPEN_TRANSACTION.getIntValue(), null);
                PurchaseResult purchaseResult = new PurchaseResult();
                purchaseResult.code = 3;
                purchaseResult.message = e.getMessage();
                purchaseLiveData.postValue(purchaseResult);
            }
        });
        return purchaseLiveData;
    }

    /**
     * 9000 and 9001 count as success. Any other result is reported with the raw value as product
     * code, e.g. 12 reports FAIL and 7 reports CHARGING_NOT_ALLOWED.
     */
    @Override
    public void onWriteServiceResult(int buyStatus, String preOrderId) {
        SdkLog.info("DataRepository", "onWriteServiceResult");
        if (buyStatus != 9000 && buyStatus != 9001) {
            // write results reported as a charging failure; any other result means charging is not allowed
            List<Integer> failureResults = new ArrayList<>();
            failureResults.add(10);
            failureResults.add(-3);
            failureResults.add(12);
            failureResults.add(3);
            failureResults.add(0);
            failureResults.add(99);
            if (failureResults.contains(buyStatus)) {
                postChargingStatus(ChargingStatus.FAIL.getIntValue(), buyStatus);
            } else {
                postChargingStatus(ChargingStatus.CHARGING_NOT_ALLOWED.getIntValue(), buyStatus);
            }
        } else {
            ravkavChargeWasSuccessful(buyStatus, preOrderId);
        }
    }

    @Override
    public boolean isEnabled() {
        // True when settings allow student renewal.
        return this.settingsRepo.isStudentRenewEnabled();
    }

    @Override
    public boolean isKioskMode() {
        return this.settingsRepo.isKioskMode();
    }

    /**
     * Nothing in the app or in the server's settings turns the check off, so cancelling always
     * asks the server first.
     */
    @Override
    public boolean isSkipCheckCancelContract() {
        return false;
    }

    /**
     * Clears ravkavActions before the request, so the stored-value helpers see null while it runs
     * and after any failure. Status 0 with data stores and posts the actions, and status 1 or HTTP
     * 401 raise the credentials error. Other outcomes, including a null card descriptor, post
     * nothing.
     */
    @Override
    public LiveData<RavkavActions> checkForRavkavActions() {
        MutableLiveData<RavkavActions> ravkavActionsMutableLiveData = new MutableLiveData<>();
        executors.getPoolExecutor().execute(() -> {
            EvmeTecCardDesc cardDesc = createEvmeTecCardDesc();
            if (cardDesc == null) {
                return;
            }
            try {
                ravkavActions = null;
                Call<CheckForRavkavActionsResponseBody> call = getCalypsoApi().mainApi.checkForRavkavActions(new CheckForRavkavActionsRequestBody(cardDesc));
                Response<CheckForRavkavActionsResponseBody> response = call.execute();
                if (response.body() == null || !response.isSuccessful()) {
                    if (response.code() == 401) {
                        throw new AuthException();
                    }
                } else if (response.body().status.code == 0) {
                    if (response.body().data != null) {
                        ravkavActions = response.body().data.ravkavActions;
                        ravkavActionsMutableLiveData.postValue(ravkavActions);
                    }
                } else if (response.body().status.code == 1) {
                    throw new AuthException();
                } else {
                    String log = String.format("checkCreditCardFor3dSecure:%s", response.body().status.message);
                    HOCrashManager.getInstance().log(0, "DataRepository", log);
                    SdkLog.error("DataRepository", log);
                }
            } catch (AuthException e) {
                SdkLog.warn("DataRepository", "checkForRavkavActions", e);
                credentialsErrorLiveData.postValue(true);
            } catch (Exception e) {
                SdkLog.debug("DataRepository", e);
            }
        });
        return ravkavActionsMutableLiveData;
    }

    @Override
    public RavkavActions getRavkavActions() {
        return ravkavActions;
    }

    @Override
    public RavkavCardStatus getRavkavCardStatus() {
        // Null before initRavkavOperations creates preOrderState.
        return preOrderState == null ? null : preOrderState.cardStatus;
    }

    /**
     * Java reports Hebrew locales with the legacy code "iw", which selects "hebrew"; any other
     * locale gives "english".
     */
    private String getLanguage(Context context) {
        if (context.getResources().getConfiguration().locale.toString().contains("iw")) {
            return "hebrew";
        }
        return "english";
    }

    /**
     * Blocking; returns the whole token response so convertRavkav can use its operator id and
     * transaction code. Status 0 without a token and every non-zero status other than 1 throw
     * RavkavCreateTokenException; status 2 carries the server's badParams as message. Status 1 or
     * HTTP 401 throw AuthException.
     */
    private TopupTokenV1 createRavkavStudentTwoMonthsRenewal() throws RavkavCreateTokenException, AuthException {
        SdkLog.info("DataRepository", "createRavkavStudentTwoMonthsRenewal");
        try {
            ExtensionStudentProfileRequestBody body = new ExtensionStudentProfileRequestBody();
            body.cardDesc = createEvmeTecCardDesc();
            body.cardDump = getCardDumpEvmeTec();
            Call<TopupTokenResponseBody> call = ravkavApi.mainApi.extendStudentProfile(body);
            Response<TopupTokenResponseBody> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                if (response.body().status.code == 0) {
                    if (response.body().data.topupToken == null) {
                        throw new RavkavCreateTokenException("topupToken == null");
                    }
                    return response.body().data;
                } else if (response.body().status.code == 1) {
                    throw new AuthException();
                } else {
                    if (response.body().status.code == 2) {
                        throw new RavkavCreateTokenException(response.body().badParams);
                    }
                    String log = String.format("createRavkavStudentTwoMonthsRenewal:ravKavKeyResponse:%s", response.body().status.message);
                    HOCrashManager.getInstance().log(0, "DataRepository", log);
                    SdkLog.error("DataRepository", log);
                    throw new RavkavCreateTokenException();
                }
            } else if (response.code() == 401) {
                throw new AuthException();
            } else {
                throw new RavkavCreateTokenException("http response code:" + response.code());
            }
        } catch (IOException e) {
            throw new RavkavCreateTokenException(e);
        }
    }

    /**
     * Returns the token only on status 0 with data and token, and status 1 also raises the
     * credentials error. Every other outcome, including HTTP 401 and an IOException, ends in a
     * RavkavCreateTokenException without message.
     */
    private String createRavkavRenewalToken(final long cardSerial) throws RavkavCreateTokenException {
        try {
            Call<TopupTokenResponseBody> call = ravkavApi.mainApi.extendRavkav(new ExtendRavkavRequestBody(cardSerial));
            Response<TopupTokenResponseBody> response = call.execute();
            if (response.isSuccessful() && response.body() != null && response.body().status != null) {
                if (response.body().status.code == 0 && response.body().data != null && response.body().data.topupToken != null) {
                    return response.body().data.topupToken;
                }
                if (response.body().status.code == 1) {
                    credentialsErrorLiveData.postValue(true);
                }
            }
        } catch (IOException e) {
            SdkLog.warn("DataRepository", "createRavkavRenewalToken", e);
        }
        throw new RavkavCreateTokenException();
    }

    /**
     * Same handling as createRavkavRenewalToken for the stored-value load request, which carries
     * the current card dump, serial, target profile and cent amount.
     */
    private String createRavkavRenewalTokenForStoredValue(final long cardSerial, final int profileToId, final long storedValue) throws RavkavCreateTokenException {
        try {
            Call<TopupTokenResponseBody> call = ravkavApi.mainApi.loadStoredValue(new CardLoadRequest(getCardDumpEvmeTec(), cardSerial, profileToId, storedValue));
            Response<TopupTokenResponseBody> response = call.execute();
            if (response.isSuccessful() && response.body() != null && response.body().status != null) {
                if (response.body().status.code == 0 && response.body().data != null && response.body().data.topupToken != null) {
                    return response.body().data.topupToken;
                }
                if (response.body().status.code == 1) {
                    credentialsErrorLiveData.postValue(true);
                }
            }
        } catch (IOException e) {
            SdkLog.warn("DataRepository", "createRavkavRenewalToken", e);
        }
        throw new RavkavCreateTokenException();
    }

    /**
     * Needs a read card with a tag id. Status 0 returns the token response, status 1 or HTTP 401
     * throw AuthException, and status 2 uses badParams as message. Other statuses are logged and
     * end in a RavkavCreateTokenException.
     */
    @Override
    public TopupTokenV1 createRavkavChargeTokenPredefined() throws RavkavCreateTokenException, AuthException {
        SdkLog.info("DataRepository", "createRavkavChargeTokenPredefined");
        HRavkavCard card = hRavkavCard;
        if (card == null) {
            throw new RavkavCreateTokenException("hRavkavCard == null");
        }
        if (card.getTagId() == null) {
            throw new RavkavCreateTokenException("hRavkavCard.getTagId() == null");
        }
        // Unboxing is reached only after the null checks above.
        long cardSerial = card.getTagId();

        try {
            TopupPredefinedRequestBody requestBody = new TopupPredefinedRequestBody(cardSerial, getCardDumpEvmeTec());
            Call<TopupTokenResponseBody> call = ravkavApi.mainApi.topupPredefined(requestBody);
            Response<TopupTokenResponseBody> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                if (response.body().status.code == 0) {
                    if (response.body().data.topupToken == null) {
                        throw new RavkavCreateTokenException("topupToken == null");
                    }
                    return response.body().data;
                } else if (response.body().status.code == 1) {
                    throw new AuthException();
                } else {
                    if (response.body().status.code == 2) {
                        throw new RavkavCreateTokenException(response.body().badParams);
                    }
                    String log = String.format("buyContractRequest:ravKavKeyResponse:%s", response.body().status.message);
                    HOCrashManager.getInstance().log(0, "DataRepository", log);
                    SdkLog.error("DataRepository", log);
                    throw new RavkavCreateTokenException();
                }
            } else if (response.code() == 401) {
                throw new AuthException();
            } else {
                throw new RavkavCreateTokenException("http response code:" + response.code());
            }
        } catch (IOException e) {
            throw new RavkavCreateTokenException(e);
        }
    }

    /**
     * Stores predefined top-up data in preOrderState only on status 0 with data, when the server
     * sends no profile data or a profile that no card profile already covers. Any exception,
     * including a card without tag id, is logged and raises the network error.
     */
    private void fetchPredefinedSync() {
        SdkLog.debug("DataRepository", "fetchPredefinedSync ");
        try {
            Call<PredefinedTopupStatusResponseBody> call = ravkavApi.mainApi.getPredefinedTopupStatus(hRavkavCard.getTagId().longValue());
            Response<PredefinedTopupStatusResponseBody> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                if (ResponseMapper.isAuthError(response.body())) {
                    credentialsErrorLiveData.postValue(true);
                } else if (response.body().status == null) {
                    SdkLog.warn("DataRepository", "hasPredefinedTopup:fail:no status");
                } else if (response.body().status.code == 0 &&
                        response.body().data != null &&
                        (response.body().data.profileData == null || !hasMatchingProfileDate(response.body().data.profileData))) {
                    PreOrderState state = preOrderState;
                    if (state != null) {
                        state.topupData = response.body().data;
                    }
                }
            }
        } catch (Exception e) {
            SdkLog.debug("DataRepository", e);
            networkErrorLiveData.postValue(true);
        }
    }

    /**
     * Blocking, card-only counterpart of refreshContractPrimaryGroups, called on the serial
     * executor by the war-compensation fetch. It ignores ravkavMode and preOrderRepo, but keeps
     * the same zero-id skipping and one, two or other id branches.
     */
    private List<GroupTree> getContractPrimaryGroupsSync() {
        HRavkavCard card = getHRavkavCard();
        if (card == null) {
            return new ArrayList<>();
        }
        if (Boolean.TRUE.equals(card.isAnonymous())) {
            return database.getExpenseDao().getPrimaryGroups(true, 0);
        }
        if (getPredefinedRepo().isStudentActive()) {
            return database.getExpenseDao().getPrimaryGroups(false, 19);
        }
        ArrayList<HORKProfileDate> profileDates = card.getProfileIds();
        List<Integer> profileIds = new ArrayList<>();
        if (profileDates != null) {
            for (HORKProfileDate profileDate : profileDates) {
                if (profileDate.id != 0) {
                    profileIds.add(profileDate.id);
                }
            }
        }
        if (profileIds.size() == 2) {
            List<GroupTree> groupList = database.getExpenseDao().getPrimaryGroups(false, 0, profileIds.get(0), profileIds.get(1));
            removeDuplicateGroups(groupList);
            return groupList;
        }
        if (profileIds.size() == 1) {
            List<GroupTree> groupList = database.getExpenseDao().getPrimaryGroups(false, 0, profileIds.get(0));
            removeDuplicateGroups(groupList);
            return groupList;
        }
        List<GroupTree> groupList = database.getExpenseDao().getPrimaryGroups(false, 0);
        removeDuplicateGroups(groupList);
        return groupList;
    }

    /**
     * True only when the expiry lies strictly between two months ago and two months ahead. E.g.
     * expired one month ago gives true, while expiring in three months or expired three months ago
     * gives false.
     */
    @Override
    public boolean isCardInRenewalWindow() {
        HRavkavCard hRavkavCard = getHRavkavCard();
        if (hRavkavCard == null || hRavkavCard.getCardExpire() == null) {
            return false;
        }
        Calendar futureCalendar = Calendar.getInstance();
        futureCalendar.add(Calendar.MONTH, 2);
        Calendar pastCalendar = Calendar.getInstance();
        pastCalendar.add(Calendar.MONTH, -2);
        return hRavkavCard.getCardExpire().before(futureCalendar.getTime())
                && hRavkavCard.getCardExpire().after(pastCalendar.getTime());
    }

    /**
     * Any expiry before two months from now counts, including expiries long past.
     */
    @Override
    public boolean isCardExpiringWithinTwoMonths() {
        HRavkavCard hRavkavCard = getHRavkavCard();
        if (hRavkavCard == null || hRavkavCard.getCardExpire() == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 2);
        return hRavkavCard.getCardExpire().before(calendar.getTime());
    }

    /**
     * Begins a card session: CARD mode, a new display LiveData, cleared selection, phone and
     * student state, no settings account, a fresh group selection and new pre-order state. It must
     * run before fetchDisplayContracts and the store and pre-order lookups, which depend on these.
     */
    @Override
    public void initRavkavOperations() {
        SdkLog.info("DataRepository", "initRavkavOperations");
        HOCrashManager.getInstance().log(0, "DataRepository", "initRavkavOperations");
        ravkavMode = RavkavMode.CARD;
        displayContractsLiveData = new MutableLiveData<>();
        resetRavkavState();
        settingsRepo.setAccount(null);
        initRefreshState();
        preOrderState = new PreOrderState();
    }

    @Override
    public void refreshRavKavContracts() {
        SdkLog.info("DataRepository", "refreshRavKavContracts");
        refreshRavKavContractsNow(false);
    }

    /**
     * Needs a read card with a tag id. Builds the buy request from the payment's contract,
     * installment count, payment data, current card dump and card status.
     */
    @Override
    public TopupTokenV1 createRavkavChargeToken(ContractPayment payment, String paymentData, String bitReferenceKey) throws RavkavCreateTokenException, CreditCardChargeException, AuthException, RavkKavContractNotFoundException, RavkKavContractInvalidDatesException, CreditCardMaxUsageExceededException, CreditCardMissingException, BitExceptionUserCancelledPaymentRequest {
        SdkLog.info("DataRepository", "createRavkavChargeToken");
        HRavkavCard card = hRavkavCard;
        if (card == null) {
            throw new RavkavCreateTokenException("hRavkavCard == null");
        }
        if (card.getTagId() == null) {
            throw new RavkavCreateTokenException("hRavkavCard.getTagId() == null");
        }
        int paymentsNumber = payment.getNumberOfPayments();
        Integer couponInstituteCode = payment.getCouponInstituteCode();

        ContractI contractItem = payment.getContract();
        long cardSerial = hRavkavCard.getTagId();
        String promotionCodeValue = payment.getPromotionCode();

        Long holderNumber = hRavkavCard.getHolderNumber();
        SdkLog.debug("DataRepository", "createRavkavChargeToken bitReferenceKey: " + bitReferenceKey);

        RavkavCardStatus status = getRavkavCardStatus();

        BuyContractRequestBody.Builder builder = new BuyContractRequestBody.Builder()
                .contractId(contractItem.getId())
                .cardSerial(cardSerial)
                .paymentsNumber(paymentsNumber)
                .bitReferenceKey(bitReferenceKey)
                .paymentData(paymentData)
                .cardDump(getCardDumpEvmeTec())
                .cardStatus(status);
        // A stored-value amount is sent only when it is positive and the contract has ETT A 6 and
        // ETT B 5; e.g. 5000 cents on any other ETT pair is dropped.
        if (payment.getStoredValueCents() != null &&
                payment.getStoredValueCents() > 0 &&
                contractItem.getEtta_id() == 6 &&
                contractItem.getEttb_id() == 5) {
            builder.storedValueCents(payment.getStoredValueCents());
        }
        // The coupon institute code is sent only when the payment flags it and a value exists.
        if (payment.hasCouponInstituteCode() && couponInstituteCode != null) {
            builder.couponInstituteCode(couponInstituteCode);
        }
        if (predefinedRepo.isStudentActive()) {
            builder.requestData(predefinedRepo.getStudentData());
        }
        builder.promotionCode(promotionCodeValue);
        if (holderNumber != null) {
            builder.holderNumber(holderNumber);
        }

        Call<TopupTokenResponseBody> call = ravkavApi.mainApi.buyContract(builder.build());
        // Cleared before the request runs; an IOException below does not set it again.
        networkErrorLiveData.postValue(false);
        String log = String.format(Locale.ENGLISH, "buyContractRequest:contractId=%d,tagId=%d", contractItem.getId(), cardSerial);
        SdkLog.debug("DataRepository", log);
        HOCrashManager.getInstance().log(0, "DataRepository", log);
        try {
            Response<TopupTokenResponseBody> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                // Statuses 0, 4, 5, 25, 26, 27 and unlisted codes fire a purchase attempt event,
                // the failing ones with the server's message; 1, 2, 46, 61 and 82 throw without
                // one.
                switch (response.body().status.code) {
                    case 0:
                        SdkManager.getInstance().onEvent(getContext(), new PurchaseAttemptEvent(ContractAdapter.getAnalyticsId(contractItem)));
                        if (response.body().data != null &&
                                response.body().data.topupToken != null) {
                            return response.body().data;
                        }
                        throw new RavkavCreateTokenException("topupToken == null");
                    case 1:
                        throw new AuthException();
                    case 2:
                        // Only this server text marks the contract as not found or not sold; any
                        // other status 2 carries badParams as message.
                        if (response.body().badParams.contains("contract was not found or is not sold")) {
                            throw new RavkKavContractNotFoundException();
                        }
                        throw new RavkavCreateTokenException(response.body().badParams);
                    case 4:
                    case 5:
                    case 25:
                    case 26:
                        SdkManager.getInstance().onEvent(getContext(), new PurchaseAttemptEvent(ContractAdapter.getAnalyticsId(contractItem), response.body().status.message));
                        int ccErrorCode = 0;
                        // The card error code stays 0 when the response has no data.
                        if (response.body().data != null) {
                            ccErrorCode = response.body().data.ccErrorCode;
                        }
                        throw new CreditCardChargeException(null, response.body().status.code, ccErrorCode);
                    case 27:
                        SdkManager.getInstance().onEvent(getContext(), new PurchaseAttemptEvent(ContractAdapter.getAnalyticsId(contractItem), response.body().status.message));
                        throw new CreditCardMissingException(null, response.body().status.code);
                    case 46:
                        throw new RavkKavContractInvalidDatesException();
                    case 61:
                        throw new CreditCardMaxUsageExceededException();
                    case 82:
                        throw new BitExceptionUserCancelledPaymentRequest();
                    default:
                        String log2 = String.format("buyContractRequest:ravKavKeyResponse:%s", response.body().status.message);
                        HOCrashManager.getInstance().log(0, "DataRepository", log2);
                        SdkManager.getInstance().onEvent(getContext(), new PurchaseAttemptEvent(ContractAdapter.getAnalyticsId(contractItem), response.body().status.message));
                        SdkLog.error("DataRepository", log2);
                        // Unlisted codes are logged and leave the switch, ending in the
                        // RavkavCreateTokenException("Unknown") below.
                        break;
                }
            } else if (response.code() == 401) {
                throw new AuthException();
            } else {
                throw new RavkavCreateTokenException("http response code:" + response.code());
            }
        } catch (IOException e) {
            throw new RavkavCreateTokenException(e);
        }
        throw new RavkavCreateTokenException("Unknown");
    }

    @Override
    public void refreshRemoteSettings() {
        refreshSettings();
    }

    /**
     * Needs a read card and the actions from checkForRavkavActions; a missing profile or amount
     * posts false without any request. On success it opens a type 7 transaction, which maps to
     * transaction code 16.
     */
    @Override
    public LiveData<Boolean> unlockOrConvertStoredValue() {
        SdkLog.info("DataRepository", "unlockOrConvertStoredValue");
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        HRavkavCard card = getHRavkavCard();
        if (card == null || card.getTagId() == null) {
            data.postValue(false);
        } else {
            final Integer profileToId = getStoredValueProfileId();
            if (profileToId == null) {
                data.postValue(false);
                return data;
            }
            final Integer storedValue = getStoredValueAmount();
            if (storedValue == null) {
                data.postValue(false);
                return data;
            }
            // Unboxed before the lambda so the task captures plain values.
            final int profileToIdValue = profileToId;
            final int storedValueCents = storedValue;
            executors.getPoolExecutor().execute(() -> {
                try {
                    String topupToken = createRavkavRenewalTokenForStoredValue(card.getTagId().longValue(), profileToIdValue, storedValueCents);
                    setTopupTransaction(new TopupTransaction(topupToken, 7));
                    syncOpenRavkavTransaction();
                    data.postValue(true);
                } catch (RavkavCreateTokenException e) {
                    SdkLog.warn("DataRepository", "unlockOrConvertStoredValue", e);
                    data.postValue(false);
                } catch (OpenTransaction.OpenTransactionException e) {
                    postChargingStatus(ChargingStatus.FAIL_OPEN_TRANSACTION.getIntValue(), null);
                    SdkLog.warn("DataRepository", "unlockOrConvertStoredValue", e);
                    data.postValue(false);
                }
            });
        }
        return data;
    }

    /**
     * Opens a type 6 transaction, code 10, with a renewal token. Server auth failures arrive here
     * as RavkavCreateTokenException and only post false.
     */
    @Override
    public LiveData<Boolean> extendRavkav() {
        SdkLog.info("DataRepository", "extendRavkav");
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        HRavkavCard card = getHRavkavCard();
        if (card == null || card.getTagId() == null) {
            data.postValue(false);
        } else {
            executors.getPoolExecutor().execute(() -> {
                try {
                    String topupToken = createRavkavRenewalToken(card.getTagId().longValue());
                    setTopupTransaction(new TopupTransaction(topupToken, 6));
                    syncOpenRavkavTransaction();
                    data.postValue(true);
                } catch (RavkavCreateTokenException e) {
                    SdkLog.warn("DataRepository", "extendRavkav", e);
                    data.postValue(false);
                } catch (OpenTransaction.OpenTransactionException e) {
                    postChargingStatus(ChargingStatus.FAIL_OPEN_TRANSACTION.getIntValue(), null);
                    SdkLog.warn("DataRepository", "extendRavkav", e);
                    data.postValue(false);
                }
            });
        }
        return data;
    }

    /**
     * Opens a type 3 transaction carrying the server's operator id. The transaction code is copied
     * from the response because type 3 has no entry in syncOpenRavkavTransaction's mapping. An
     * auth failure also raises the credentials error.
     */
    @Override
    public LiveData<Boolean> convertRavkav() {
        SdkLog.info("DataRepository", "convertRavkav");
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        HRavkavCard card = getHRavkavCard();
        if (card == null || card.getTagId() == null) {
            data.postValue(false);
        } else {
            executors.getPoolExecutor().execute(() -> {
                try {
                    TopupTokenV1 topupTokenResponse = createRavkavStudentTwoMonthsRenewal();
                    String topupToken = topupTokenResponse.topupToken;
                    if (topupToken != null) {
                        TopupTransaction topupTransaction = new TopupTransaction(topupToken, 3, 0, 0, topupTokenResponse.operatorId);
                        topupTransaction.transactionCode = topupTokenResponse.transactionCode;
                        setTopupTransaction(topupTransaction);
                    }
                    syncOpenRavkavTransaction();
                    data.postValue(true);
                } catch (RavkavCreateTokenException e) {
                    SdkLog.warn("DataRepository", "convertRavkav", e);
                    data.postValue(false);
                } catch (OpenTransaction.OpenTransactionException e) {
                    postChargingStatus(ChargingStatus.FAIL_OPEN_TRANSACTION.getIntValue(), null);
                    SdkLog.warn("DataRepository", "convertRavkav", e);
                    data.postValue(false);
                } catch (AuthException e) {
                    SdkLog.debug("DataRepository", e);
                    SdkLog.warn("DataRepository", "convertRavkav", e);
                    credentialsErrorLiveData.postValue(true);
                    data.postValue(false);
                }
            });
        }
        return data;
    }


    /**
     * Runs two requests in order in one pool task: pre-orders into preOrderState and the
     * predefined top-up status into topupData. The result flags record which succeeded. An auth
     * error in either ends the task without posting, and with no card the LiveData never receives
     * a value.
     */
    @Override
    public LiveData<PreordersAndPredefinedResult> fetchRavkavPredefinedAndPreorders() {
        SdkLog.info("DataRepository", "fetchRavkavPredefinedAndPreorders");
        final PreordersAndPredefinedResult result = new PreordersAndPredefinedResult();
        MutableLiveData<PreordersAndPredefinedResult> liveData = new MutableLiveData<>();
        HRavkavCard card = getHRavkavCard();
        if (card == null) {
            return liveData;
        }

        executors.getPoolExecutor().execute(() -> {
            try {
                Call<PreOrderContractResponseBodyV1> call = ravkavApi.mainApi.getPreOrders(card.getTagId());
                Response<PreOrderContractResponseBodyV1> response = call.execute();
                if (ResponseMapper.isAuthError(response.body())) {
                    credentialsErrorLiveData.postValue(true);
                    return;
                } else {
                    networkErrorLiveData.postValue(false);
                }
                if (response.body() != null &&
                        response.isSuccessful()) {
                    result.preOrdersFetched = true;
                    PreOrderState state = preOrderState;
                    if (state != null) {
                        // The response data is cast to PreOrderWorkAround to reach the pre-order
                        // list.
                        state.preOrderContracts = ((PreOrderContractResponseBodyV1.PreOrderWorkAround) response.body().data).preOrders;
                    }
                }
            } catch (Exception e) {
                SdkLog.warn("DataRepository", "fetchPreorders", e);
                networkErrorLiveData.postValue(true);
            }

            try {
                Call<PredefinedTopupStatusResponseBody> call = ravkavApi.mainApi.getPredefinedTopupStatus(card.getTagId().longValue());
                Response<PredefinedTopupStatusResponseBody> response = call.execute();
                if (response.isSuccessful() && response.body() != null) {
                    if (ResponseMapper.isAuthError(response.body())) {
                        credentialsErrorLiveData.postValue(true);
                        return;
                    } else if (response.body().status == null) {
                        SdkLog.warn("DataRepository", "hasPredefinedTopup:fail:no status");
                    } else if (response.body().status.code == 0 &&
                            response.body().data != null &&
                            (response.body().data.profileData == null ||
                                    !hasMatchingProfileDate(response.body().data.profileData))) {
                        PreOrderState state = preOrderState;
                        if (state != null) {
                            // hasPredefined is set only when a session state exists to hold the
                            // data.
                            result.hasPredefined = true;
                            state.topupData = response.body().data;
                        }
                    }
                }
            } catch (Exception e) {
                SdkLog.debug("DataRepository", e);
                networkErrorLiveData.postValue(true);
            }
            // Posted even when both requests failed, with both flags false.
            liveData.postValue(result);
        });

        return liveData;
    }

    @Override
    public HRavkavCard getHRavkavCard() {
        return hRavkavCard;
    }

    /**
     * Eligibility errors post false with null data; an auth failure posts nothing and raises the
     * credentials error.
     */
    @Override
    public LiveData<CheckForRefundEligibilityResult> checkForRefundEligibility() {
        SdkLog.info("DataRepository", "checkForRefundEligibility");
        MutableLiveData<CheckForRefundEligibilityResult> result = new MutableLiveData<>();
        executors.getPoolExecutor().execute(() -> {
            try {
                CheckForRefundEligibilityResponseBody.Data data = checkForRefundEligibilitySync();
                result.postValue(new CheckForRefundEligibilityResult(true, data));
            } catch (AuthException e) {
                credentialsErrorLiveData.postValue(true);
            } catch (CheckForRefundEligibiltyException e) {
                result.postValue(new CheckForRefundEligibilityResult(false, null));
            }
        });
        return result;
    }

    /**
     * Clears the stored result first, so a failed check also makes cancelTopup refuse. It sends
     * the selected index with a fresh card descriptor. Status 2 carries badParams, other non-zero
     * statuses except 1 are logged, and status 1 or HTTP 401 throw AuthException.
     */
    private CheckForRefundEligibilityResponseBody.Data checkForRefundEligibilitySync() throws AuthException, CheckForRefundEligibiltyException {
        refundEligibilityData = null;
        Integer selectedIndex = selectedContractIndex;
        if (selectedIndex == null) {
            throw new CheckForRefundEligibiltyException("mSelectedRKCardContractToCancel == null");
        }
        int contractIndex = selectedIndex;
        SdkLog.debug("DataRepository", "checkForRefundEligibilitySync:contractIndex:" + contractIndex);
        try {
            EvmeTecCardDesc cardDesc = createEvmeTecCardDesc();
            if (cardDesc == null) {
                throw new CheckForRefundEligibiltyException("cardDesc == null");
            }
            ContractDescRequest request = new ContractDescRequest(contractIndex, cardDesc);
            Response<CheckForRefundEligibilityResponseBody> response = ravkavApi.mainApi.checkForRefundEligibility(request).execute();
            if (response.isSuccessful() && response.body() != null) {
                int statusCode = response.body().status.code;
                if (statusCode != 0) {
                    if (statusCode == 1) {
                        throw new AuthException();
                    }
                    if (statusCode != 2) {
                        String log = String.format("checkForRefundEligibilitySync:%s", response.body().status.message);
                        HOCrashManager.getInstance().log(0, "DataRepository", log);
                        SdkLog.error("DataRepository", log);
                        throw new CheckForRefundEligibiltyException();
                    }
                    throw new CheckForRefundEligibiltyException(response.body().badParams);
                }
                refundEligibilityData = response.body().data;
                return response.body().data;
            }
            if (response.code() == 401) {
                throw new AuthException();
            }
            throw new CheckForRefundEligibiltyException("http response code:" + response.code());
        } catch (IOException e) {
            throw new CheckForRefundEligibiltyException(e);
        }
    }

    @Override
    public Integer getOpenTransactionResult() {
        // Result of the last open-transaction call as held by the card application.
        return CalypsoApp.getInstance().getOpenTransactionInPtrResult();
    }

    /**
     * Requires data from a successful checkForRefundEligibility; without it, it posts false with
     * no cancel method and sends nothing. On success the cancellation token becomes the current
     * transaction and its card transaction is opened. Failures post false with the cancel method,
     * and an auth failure posts nothing.
     */
    @Override
    public LiveData<OperationResult> cancelTopup() {
        SdkLog.debug("DataRepository", "cancelTopup");
        MutableLiveData<OperationResult> data = new MutableLiveData<>();
        executors.getPoolExecutor().execute(() -> {
            try {
                if (refundEligibilityData == null) {
                    data.postValue(new OperationResult(false, null));
                    return;
                }
                cancelTopupSync();
                syncOpenRavkavTransaction();
                data.postValue(new OperationResult(true, refundEligibilityData.getCancelMethod()));
            } catch (AuthException e) {
                SdkLog.debug("DataRepository", e);
                credentialsErrorLiveData.postValue(true);
            } catch (CancelTopupException e) {
                SdkLog.debug("DataRepository", e);
                data.postValue(new OperationResult(false, refundEligibilityData.getCancelMethod()));
            } catch (OpenTransaction.OpenTransactionException e) {
                SdkLog.debug("DataRepository", e);
                postChargingStatus(ChargingStatus.FAIL_OPEN_TRANSACTION.getIntValue(), null);
                data.postValue(new OperationResult(false, refundEligibilityData.getCancelMethod()));
            }
        });
        return data;
    }

    /**
     * Needs the selected index, a card descriptor and a card dump. On success the current
     * transaction becomes type 1 with subType 5 and the server's transaction code, and the
     * predefined data is stored. Status and HTTP errors map as in the eligibility check.
     */
    private void cancelTopupSync() throws AuthException, CancelTopupException {
        Integer selectedIndex = selectedContractIndex;
        if (selectedIndex == null) {
            throw new CancelTopupException("mSelectedRKCardContractToCancel == null");
        }
        int contractIndex = selectedIndex;
        SdkLog.debug("DataRepository", "cancelTopupSync:contractIndex:" + contractIndex);
        try {
            EvmeTecCardDesc cardDesc = createEvmeTecCardDesc();
            if (cardDesc == null) {
                throw new CancelTopupException("cardDesc == null");
            }
            EvmeTecCardDump cardDump = getCardDumpEvmeTec();
            if (cardDump == null) {
                throw new CancelTopupException("evmeTecCardDump == null");
            }
            CancelTopupRequestBody request = new CancelTopupRequestBody(contractIndex, cardDesc, cardDump);
            Response<CancelTopupResponseBody> response = ravkavApi.mainApi.cancelTopup(request).execute();
            if (response.isSuccessful() && response.body() != null) {
                int statusCode = response.body().status.code;
                if (statusCode != 0) {
                    if (statusCode == 1) {
                        throw new AuthException();
                    }
                    if (statusCode != 2) {
                        String log = String.format("cancelTopupSync:%s", response.body().status.message);
                        HOCrashManager.getInstance().log(0, "DataRepository", log);
                        SdkLog.error("DataRepository", log);
                        throw new CancelTopupException();
                    }
                    throw new CancelTopupException(response.body().badParams);
                }
                CancelTopupResponseBody.Data data = response.body().data;
                if (data == null) {
                    throw new CancelTopupException("missing response data");
                }
                String topupToken = data.getTopupToken();
                if (topupToken == null) {
                    throw new CancelTopupException("missing topupToken");
                }
                TopupTransaction topupTransaction = new TopupTransaction(topupToken, 1);
                topupTransaction.subType = 5;
                topupTransaction.transactionCode = data.getTransactionCode();
                setTopupTransaction(topupTransaction);
                cancelTopupData = data.getPredefinedData();
                return;
            }
            if (response.code() == 401) {
                throw new AuthException();
            }
            throw new CancelTopupException("http response code:" + response.code());
        } catch (IOException e) {
            throw new CancelTopupException(e);
        }
    }

    @Override
    public void clearTopupState() {
        // Clears both refund results, so cancelTopup needs a new eligibility check afterwards.
        refundEligibilityData = null;
        cancelTopupData = null;
    }

    @Override
    public boolean isRefundStoredValue() {
        CheckForRefundEligibilityResponseBody.Data data = refundEligibilityData;
        if (data != null) {
            // False when no eligibility result is held.
            return data.isStoredValue();
        }
        return false;
    }

    /**
     * Fetches reform areas for a contract on the pool executor. Posts the data on success, and an
     * auth error in the body or HTTP 401 raises the credentials error without posting.
     */
    @Override
    public LiveData<RavkavReformAreaV1> fetchReformAreas(int contractId) {
        SdkLog.info("DataRepository", "fetchReformAreas:contractId:" + contractId);
        MutableLiveData<RavkavReformAreaV1> liveData = new MutableLiveData<>();
        executors.getPoolExecutor().execute(() -> {
            try {
                Call<RavkavReformAreaResponseBodyV1> call = ravkavApi.mainApi.getReformAreas(contractId);
                Response<RavkavReformAreaResponseBodyV1> response = call.execute();
                networkErrorLiveData.postValue(false);
                if (response.body() == null || !response.isSuccessful()) {
                    if (response.code() == 401) {
                        credentialsErrorLiveData.postValue(true);
                    }
                } else {
                    if (ResponseMapper.isAuthError(response.body())) {
                        credentialsErrorLiveData.postValue(true);
                        return;
                    }
                    liveData.postValue(response.body().data);
                }
            } catch (IOException e) {
                SdkLog.warn("DataRepository", "fetchReformAreas", e);
                networkErrorLiveData.postValue(true);
            }
        });
        return liveData;
    }

    public boolean isRefreshForced() {
        return refreshForcedFlag;
    }

    @Override
    public int getFineStatus() {
        // Delegates to ravkavRepo, which must be assigned.
        return ravkavRepo.getFineStatus();
    }

    /**
     * Uses ReceiptInfo as the result: printed true with the phone in receiptText on status 0,
     * printed false on other statuses, HTTP failures, IOException or malformed JSON. Status 1
     * raises the credentials error and posts nothing.
     */
    @Override
    public LiveData<ReceiptInfo> getAssignedRavkavToPhone() {
        MutableLiveData<ReceiptInfo> liveData = new MutableLiveData<>();
        ReceiptInfo receiptInfo = new ReceiptInfo();

        if (hRavkavCard == null || hRavkavCard.getTagId() == null) {
            SdkLog.warn("DataRepository", "hRavkavCard == null");
            liveData.postValue(receiptInfo);
            return liveData;
        }

        Runnable runnable = () -> {
            try {
                Response<AssignedRavkavToPhoneResponseBody> response = ravkavApi.mainApi.getAssignedRavkavToPhone(hRavkavCard.getTagId().longValue()).execute();
                if (response.isSuccessful() && response.body() != null && response.body().status != null) {
                    switch (response.body().status.code) {
                        case 0:
                            receiptInfo.printed = true;
                            if (response.body().data != null
                                    && response.body().data.phoneNumber != null) {
                                receiptInfo.receiptText = response.body().data.phoneNumber;
                            }
                            liveData.postValue(receiptInfo);
                            break;
                        case 1:
                            credentialsErrorLiveData.postValue(true);
                            break;
                        default:
                            receiptInfo.printed = false;
                            liveData.postValue(receiptInfo);
                    }
                } else {
                    receiptInfo.printed = false;
                    liveData.postValue(receiptInfo);
                }
            } catch (IOException | JsonSyntaxException e) {
                receiptInfo.printed = false;
                liveData.postValue(receiptInfo);
            }
        };

        executors.getPoolExecutor().execute(runnable);
        return liveData;
    }

    /**
     * Blocking. With no phone to assign or no card it returns silently. A non-zero status or HTTP
     * failure throws, and an IOException is wrapped in the same exception.
     */
    @Override
    public void assignRavkavToPhone() throws AssignRavkavToPhoneException {
        SdkLog.info("DataRepository", "assignRKToPhone ");
        if (assignedPhone == null) {
            SdkLog.info("DataRepository", "assignRKToPhone:phoneToAssignToRK == null aborting");
            return;
        }
        HRavkavCard card = hRavkavCard;
        if (card == null) {
            SdkLog.warn("DataRepository", "hRavkavCard == null");
            return;
        }
        AssignRavkavToPhoneRequestBody body = new AssignRavkavToPhoneRequestBody(card.getTagId(), assignedPhone);
        try {
            Response<AssignRavkavToPhoneResponseBody> response = ravkavApi.mainApi.assignRavkavToPhone(body).execute();
            if (response.isSuccessful() && response.body() != null &&
                    response.body().status.code == 0) {
                SdkLog.info("DataRepository", "syncAssignRKToPhone:response.isSuccessful");
            } else {
                throw new AssignRavkavToPhoneException();
            }
        } catch (IOException e) {
            SdkLog.debug("DataRepository", e);
            throw new AssignRavkavToPhoneException(e);
        }
    }

    @Override
    public LiveData<ContractF> getContract(int contractId) {
        // The DAO's LiveData for the contract id.
        return database.getExpenseDao().getContract(contractId);
    }

    @Override
    public LiveData<PredefinedContract> getPredefinedContract(int contractId) {
        return database.getOrderDao().getById(contractId);
    }

    @Override
    public LiveData<TimedNote> getCacheInfo(String name) {
        // Reads a TimedNote by name, such as the one insertOperatorsToDB writes under
        // agencies2.json.
        return database.getAccountDao().getByName(name);
    }

    public ArrayList<EvmeTecCardDump> getExtraCardDumps() {
        return CalypsoApp.getInstance().getExtraCardDumpsEvmeTec();
    }

    @Override
    public LiveData<ContractF> getTopupContract() {
        // Without a current transaction an empty LiveData is returned, which never receives a
        // value.
        if (ravkavTokenHolder != null) {
            return database.getExpenseDao().getContract(ravkavTokenHolder.contractId);
        } else {
            return new MutableLiveData<>();
        }
    }

    @Override
    public void resetRavkavState() {
        // Clears the selection and the phone to assign, and resets the student renewal state in
        // predefinedRepo.
        cardContractDisplay = null;
        assignedPhone = null;
        predefinedRepo.reset();
    }

    @Override
    public String getPhoneToAssign() {
        return assignedPhone;
    }

    /**
     * Only ETT A 2 with ETT B 0 and an end date qualify, and only within the five days before the
     * end. E.g. an end three days ahead gives true, while six days ahead or already passed gives
     * false. UTC makes the five days exactly 120 hours.
     */
    private boolean isTransferValid(int ettA, int ettB, Long endDate) {
        if (ettA != 2) {
            return false;
        }
        if (ettB != 0) {
            return false;
        }
        if (endDate == null) {
            return false;
        }

        Calendar nowCal = Calendar.getInstance();
        Calendar endDateCal = Calendar.getInstance();
        endDateCal.setTimeZone(TimeZone.getTimeZone("UTC"));
        endDateCal.setTimeInMillis(endDate);

        Calendar startDateCal = Calendar.getInstance();
        startDateCal.setTimeZone(TimeZone.getTimeZone("UTC"));
        startDateCal.setTimeInMillis(endDate);
        startDateCal.add(Calendar.DAY_OF_MONTH, -5);

        return startDateCal.before(nowCal) && endDateCal.after(nowCal);
    }

    @Override
    public boolean isTransferContractValid(TransferContract transfer) {
        return isTransferValid(transfer.ettA, transfer.ettB, transfer.endDate);
    }

    @Override
    public int getPredefinedGroupCode() {
        // Same group code the student-renewal queries use.
        return 19;
    }

    @Override
    public Intent createReportIntent(String requestJson, String responseJson) {
        // Bundles the current card descriptor and card status as JSON with the given request and
        // response JSON.
        String json = new Gson().toJson(this.createEvmeTecCardDesc());
        RavkavCardStatus status = this.getRavkavCardStatus();
        String statusJson = status != null ? new Gson().toJson(status) : null;
        return SdkManager.getInstance().createIntent(statusJson, json, requestJson, responseJson);
    }

    /**
     * Calls less than 3000 ms after the last sent request are dropped; e.g. calls at 0 s, 2 s and
     * 3.5 s send requests at 0 s and 3.5 s. isNfc is only logged.
     */
    private void refreshRavKavContractsNow(boolean isNfc) {
        SdkLog.info("DataRepository", "refreshRavKavContracts:isNfc" + isNfc);
        if (System.currentTimeMillis() - lastRefreshMillis < 3000L) {
            SdkLog.verbose("DataRepository", "skipping refreshRavKavContracts");
            return;
        }
        // The timestamp is set before the request, so a failed request also blocks retries for
        // 3000 ms.
        lastRefreshMillis = System.currentTimeMillis();
        executors.getPoolExecutor().execute(() -> {
            boolean groups = isRefreshForced();
            Integer one = 1;
            // Sends device manufacturer, device and model, a fixed 1, contractsRequestFlag as 1 or
            // 0, and 1 or null for a forced refresh.
            Call<ContractsResponseBodyV1> call = ravkavApi.mainApi.getContracts(
                    Build.MANUFACTURER,
                    Build.DEVICE,
                    Build.MODEL,
                    one,
                    contractsRequestFlag ? 1 : 0, groups ? one : null);
            Response<ContractsResponseBodyV1> response;
            networkErrorLiveData.postValue(false);
            try {
                response = call.execute();
                if (response == null) {
                    networkErrorLiveData.postValue(true);
                } else {
                    if (response.body() != null &&
                            response.isSuccessful()) {
                        if (ResponseMapper.isAuthError(response.body())) {
                            credentialsErrorLiveData.postValue(true);
                            return;
                        } else if (response.body().status == null) {
                            SdkLog.warn("DataRepository", "refreshRavKavContracts:fail:no status");
                        } else if (response.body().status.code == 0) {
                            if (response.raw().networkResponse() != null) {
                                SdkLog.verbose("DataRepository", "refreshRavKavContracts:networkResponse Code:" + response.raw().networkResponse().code());
                            }
                            if (response.raw().cacheResponse() != null) {
                                SdkLog.verbose("DataRepository", "refreshRavKavContracts:cacheResponse() != null");
                            }
                            // The ETag header goes to the inserter with the contracts; once they
                            // are written, the display, user-related and group lists are refreshed
                            // from the database.
                            insertContractsToDB(
                                    response.body().data.contracts,
                                    response.headers().get("etag"),
                                    () -> {
                                        updateRavkavDisplayContracts();
                                        updateRavkavContractsUserRelated();
                                        refreshContractPrimaryGroups();
                                    });
                        } else if (response.body().status.code == 41) {
                            SdkLog.warn("DataRepository", "refreshRavKavContracts DEVICE_DOESNT_SUPPORT_RAVKAV");
                        } else if (response.body().status.message != null) {
                            SdkLog.verbose("DataRepository", "refreshRavKavContracts:fail:status"
                                    + response.body().status.message);
                        } else {
                            SdkLog.verbose("DataRepository", "refreshRavKavContracts:fail:status Code"
                                    + response.body().status.code);
                        }
                    } else if (response.code() == 401) {
                        credentialsErrorLiveData.postValue(true);
                    }
                }
            } catch (IOException e) {
                SdkLog.warn("DataRepository", "refreshRavKavContracts", e);
                networkErrorLiveData.postValue(true);
            }
        });
    }

    /**
     * ContractsInserter gets the database, executors and LiveData it needs, and runs onDone when
     * its insert completes.
     */
    private void insertContractsToDB(ArrayList<ContractV1> contracts, String etag, Runnable onDone) {
        SdkLog.info("DataRepository", "insertContractsToDB");
        ContractsInserter inserter = new ContractsInserter();
        inserter.contracts = contracts;
        inserter.etag = etag;
        inserter.onDone = onDone;
        inserter.database = database;
        inserter.executors = getExecutors();
        inserter.insertedLiveData = operatorsInsertedLiveData;
        inserter.insert();
    }

    public void refreshRavKavContractsAndNfcSupport() {
        SdkLog.info("DataRepository", "refreshRavKavContractsAndNFCSupport");
        refreshRavKavContractsNow(true);
    }

    /**
     * Queues the refresh on the serial executor, so it runs after database tasks queued before it;
     * the request itself then runs on the pool.
     */
    public void refreshRavKavContractsAndNfc() {
        SdkLog.info("DataRepository", "refreshRavKavContractsAndNFCIfNeeded");
        Runnable runnable = this::refreshRavKavContractsAndNfcSupport;
        executors.getSerialExecutor().execute(runnable);
    }

    @Override
    public LiveData<List<Pair<String, String>>> observeFineDetails(Context context) {
        // Each fine method routes to legacyRepo or ravkavRepo by its own FeatureFlags switch, and
        // searchFine and getFineSummary always use ravkavRepo.
        if (FeatureFlags.getInstance().useStubForNearbyStations()) {
            return legacyRepo.observeFineDetails(context);
        } else {
            return ravkavRepo.observeFineDetails(context);
        }
    }

    @Override
    public LiveData<Boolean> payFine(PersonName personName) {
        if (FeatureFlags.getInstance().useStubForToken()) {
            return legacyRepo.payFine(personName);
        }
        return ravkavRepo.payFine(personName);
    }

    @Override
    public LiveData<RetryState> searchFine(DocumentLabels documentLabels) {
        return ravkavRepo.searchFine(documentLabels);
    }

    @Override
    public LiveData<List<Pair<String, String>>> getFineSummary(Context context) {
        return ravkavRepo.getFineSummary(context);
    }

    @Override
    public LiveData<CountState> payFine(TokenHolder tokenHolder) {
        if (FeatureFlags.getInstance().useStubForCount()) {
            return legacyRepo.payFine(tokenHolder);
        } else {
            return ravkavRepo.payFine(tokenHolder);
        }
    }

    @Override
    public boolean isTestModeEnabled() {
        // Any non-production flavor counts as test mode.
        return !getFlavorSettings().isProduction;
    }

    @Override
    public boolean isIcCardSupported() {
        // Checks three of the four device families isPosTerminal checks; the one that needs a
        // context is left out.
        return PaxPOSWrapperAbs.isPaxDevice() || BluePOSWrapperAbs.isTopwiseDevice() || UrovoPOSWrapperAbs.isUrovoDevice();
    }

    public String getRavkavPhone() {
        return ravkavPhone;
    }

    @Override
    public String getTrainStationName(long stationId) {
        // Looks up a string resource named train_station_ plus the id, e.g. 4600 gives
        // train_station_4600; returns null when none exists.
        int resId = ResponseMapper.getStringResourceId(getContext(), "train_station_" + stationId);
        if (resId != 0) {
            return getContext().getResources().getString(resId);
        } else {
            return null;
        }
    }

    /**
     * Mutates the list in place, keeping the first GroupTree for each code: codes [3, 5, 3] leave
     * [3, 5]. The list must support Iterator.remove.
     */
    private void removeDuplicateGroups(List<GroupTree> inputGroups) {
        Iterator<GroupTree> iterator = inputGroups.iterator();
        List<Integer> groupCodes = new ArrayList<>();
        while (iterator.hasNext()) {
            Integer code = iterator.next().primaryGroup.code;
            if (groupCodes.contains(code)) {
                iterator.remove();
            } else {
                groupCodes.add(code);
            }
        }
    }

    /**
     * Ignored before initRefreshState. The group's position becomes productId, the value the store
     * query uses as group code.
     */
    @Override
    public void storeContractGroupSelected(PrimaryGroup primaryGroup) {
        SdkLog.info("DataRepository", "storeContractGroupSelected");
        ProductInfo info = productInfo;
        if (info == null) {
            SdkLog.warn("DataRepository", "storeContractGroupSelected:rkStoreContractSelection == null");
            return;
        }
        info.productId = primaryGroup.position;
        info.productName = primaryGroup.name;
    }

    @Override
    public String getSelectedGroupName() {
        ProductInfo info = productInfo;
        if (info == null) {
            return null;
        }
        return info.productName;
    }

    /**
     * When agencies2.json is cached, it is served from the serial executor and no request is made.
     * Otherwise the list is fetched in the device language and posted. A serial task then writes
     * the agency codes to the database and caches the response for three hours. An IOException
     * only raises the network error.
     */
    @Override
    public LiveData<AgencyResponseBodyV1> getAgencies() {
        MutableLiveData<AgencyResponseBodyV1> liveData = new MutableLiveData<>();
        if (localCache.isCached("agencies2.json", true)) {
            executors.getSerialExecutor().execute(() -> {
                AgencyResponseBodyV1 response = localCache.load("agencies2.json", true, AgencyResponseBodyV1.class);
                if (response != null && response.data != null && ((AgencyListResponse) response.data).agencies != null) {
                    liveData.postValue(response);
                }
            });
        } else {
            executors.getPoolExecutor().execute(() -> {
                try {
                    Call<AgencyResponseBodyV1> call = apiV1Client.dashApi.getAgencies(getLanguage(getContext()));
                    Response<AgencyResponseBodyV1> response = call.execute();
                    networkErrorLiveData.postValue(false);
                    if (response.isSuccessful() &&
                            response.body() != null &&
                            response.body().data != null &&
                            ((AgencyListResponse) response.body().data).agencies != null) {
                        final AgencyResponseBodyV1 response2 = response.body();
                        liveData.postValue(response2);
                        executors.getSerialExecutor().execute(() -> {
                            insertOperatorsToDB(ResponseMapper.toAgencyEntities(((AgencyListResponse) response2.data).agencies));
                            Calendar cal = Calendar.getInstance();
                            cal.add(Calendar.HOUR_OF_DAY, 3);
                            Date expiresAt = new Date(cal.getTimeInMillis());
                            try {
                                localCache.put("agencies2.json", expiresAt, response2);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                } catch (IOException e) {
                    SdkLog.warn("DataRepository", "getAgencies", e);
                    networkErrorLiveData.postValue(true);
                }
            });
        }
        return liveData;
    }

    /**
     * Queued on the serial executor: writes the codes, records a TimedNote named after the cache
     * key spanning now to one week ahead, then sets operatorsInsertedLiveData.
     */
    private void insertOperatorsToDB(List<CodeEntry> agencyEntities) {
        SdkLog.info("DataRepository", "insertOperatorsToDB");
        Runnable runnable = () -> {
            database.getKeyDao().insertAll(agencyEntities);
            ZonedDateTime oneWeek = ZonedDateTime.now().plusWeeks(1L);
            TimedNote timedNote = new TimedNote("agencies2.json");
            timedNote.startTime = System.currentTimeMillis();
            timedNote.endTime = oneWeek.toInstant().toEpochMilli();
            database.getAccountDao().insert(timedNote);
            operatorsInsertedLiveData.postValue(true);
        };
        executors.getSerialExecutor().execute(runnable);
    }

    /**
     * Blocking; returns the names from RavkavProfileNames when it has any, otherwise parses the
     * bundled raw resource with Gson.
     */
    public List<HORavkavProfileNameV1> getRavkavProfileNamesSync() {
        final List<HORavkavProfileNameV1> profileList = RavkavProfileNames.getProfileNames(getContext());
        // The bundled raw resource is used only when RavkavProfileNames returns an empty list.
        if (profileList.size() > 0) {
            return profileList;
        }
        final InputStream is = getContext().getResources().openRawResource(R.raw.profiles);
        final JsonReader r = new JsonReader(new InputStreamReader(is));
        final Type profileListType = TypeToken.getParameterized(List.class, HORavkavProfileNameV1.class).getType();
        final List<HORavkavProfileNameV1> response = new Gson().fromJson(r, profileListType);
        try {
            r.close();
            // Streams are closed after parsing; a close failure is only logged and the parsed list
            // is still returned.
            is.close();
        } catch (IOException e) {
            SdkLog.error("DataRepository", "getRavkavProfileNamesSync", e);
        }
        return response;
    }


    @Override
    public void setSelectedContractIndex(int contractIndex) {
        // Card contract index sent by checkForRefundEligibility and cancelTopup.
        selectedContractIndex = contractIndex;
    }

    @Override
    public void setContractsRequestFlag(boolean newValue) {
        // Read on each contracts request and sent as 1 or 0.
        contractsRequestFlag = newValue;
    }

    @Override
    public LiveData<List<HORavkavProfileNameV1>> fetchRavkavProfiles() {
        SdkLog.info("DataRepository", "fetchRavkavProfiles");
        MutableLiveData<List<HORavkavProfileNameV1>> liveData = new MutableLiveData<>();
        // Runs on the serial executor because it may read and parse a raw resource.
        Runnable runnable = () -> {
            SdkLog.verbose("DataRepository", "fetchRavkavProfiles:diskIO:start");
            liveData.postValue(getRavkavProfileNamesSync());
            SdkLog.verbose("DataRepository", "fetchRavkavProfiles:diskIO:end");
        };
        executors.getSerialExecutor().execute(runnable);
        return liveData;
    }

    /**
     * Takes the card serial from the card in CARD mode, or from preOrderRepo in PRE_ORDER mode. A
     * missing serial, an auth error or a failed response ends the task without posting.
     */
    @Override
    public LiveData<ArrayList<PreOrderContractV1>> fetchPreorders() {
        MutableLiveData<ArrayList<PreOrderContractV1>> liveData = new MutableLiveData<>();
        Runnable runnable = () -> {
            try {
                RavkavMode mode = this.ravkavMode;
                Long cardSerial;
                if (mode == RavkavMode.CARD) {
                    HRavkavCard card = getHRavkavCard();
                    if (card == null) {
                        SdkLog.warn("DataRepository", "fetchPreorders:hRavkavCard == null");
                        return;
                    }
                    cardSerial = card.getTagId();
                } else if (mode == RavkavMode.PRE_ORDER && getPreOrderRepo().getCardSerial() != null) {
                    // The stored serial must be numeric text for Long.parseLong.
                    cardSerial = Long.parseLong(getPreOrderRepo().getCardSerial());
                } else {
                    cardSerial = null;
                }

                if (cardSerial == null) {
                    SdkLog.warn("DataRepository", "fetchPreorders:cardSerial == null");
                    return;
                }
                Call<PreOrderContractResponseBodyV1> call = ravkavApi.mainApi.getPreOrders(cardSerial);
                Response<PreOrderContractResponseBodyV1> response = call.execute();
                if (ResponseMapper.isAuthError(response.body())) {
                    credentialsErrorLiveData.postValue(true);
                    return;
                } else {
                    networkErrorLiveData.postValue(false);
                }
                if (response.body() != null &&
                        response.isSuccessful()) {
                    liveData.postValue(((PreOrderContractResponseBodyV1.PreOrderWorkAround) response.body().data).preOrders);
                }
            } catch (IOException e) {
                SdkLog.warn("DataRepository", "fetchPreorders", e);
                networkErrorLiveData.postValue(true);
            }
        };
        executors.getPoolExecutor().execute(runnable);
        return liveData;
    }

    @Override
    public LiveData<TopupPredefinedResponseRepo> topupPredefined() {
        // Skips the predefined status fetch.
        return topupPredefined(false);
    }

    /**
     * Optionally refreshes the predefined status first, then creates a token, makes it a type 5
     * transaction with the server's operator id and transaction code, and opens it. Error 1 marks
     * auth failures, 2 token failures and 3 open-transaction failures, which also report
     * FAIL_OPEN_TRANSACTION.
     */
    @Override
    public LiveData<TopupPredefinedResponseRepo> topupPredefined(final boolean fetchStatus) {
        SdkLog.info("DataRepository", "topupPredefined");
        MutableLiveData<TopupPredefinedResponseRepo> predefinedResponseMutableLiveData = new MutableLiveData<>();
        executors.getPoolExecutor().execute(() -> {
            if (fetchStatus) {
                fetchPredefinedSync();
            }
            try {
                TopupTokenV1 createRavkavChargeTokenPredefinedResponse = createRavkavChargeTokenPredefined();
                String topupToken = createRavkavChargeTokenPredefinedResponse.topupToken;
                if (topupToken != null) {
                    TopupTransaction topupTransaction = new TopupTransaction(topupToken, 5, 0, 0, createRavkavChargeTokenPredefinedResponse.operatorId);
                    topupTransaction.transactionCode = createRavkavChargeTokenPredefinedResponse.transactionCode;
                    setTopupTransaction(topupTransaction);
                }
                syncOpenRavkavTransaction();
                predefinedResponseMutableLiveData.postValue(new TopupPredefinedResponseRepo());
            } catch (RavkavCreateTokenException e) {
                TopupPredefinedResponseRepo topupPredefinedResponse = new TopupPredefinedResponseRepo();
                topupPredefinedResponse.error = 2;
                topupPredefinedResponse.errorMsg = e.getMessage();
                predefinedResponseMutableLiveData.postValue(topupPredefinedResponse);
            } catch (OpenTransaction.OpenTransactionException e) {
                TopupPredefinedResponseRepo topupPredefinedResponse = new TopupPredefinedResponseRepo();
                topupPredefinedResponse.error = 3;
                topupPredefinedResponse.errorMsg = e.getMessage();
                predefinedResponseMutableLiveData.postValue(topupPredefinedResponse);
                postChargingStatus(ChargingStatus.FAIL_OPEN_TRANSACTION.getIntValue(), null);
            } catch (AuthException e) {
                SdkLog.debug("DataRepository", e);
                credentialsErrorLiveData.postValue(true);
                TopupPredefinedResponseRepo topupPredefinedResponse = new TopupPredefinedResponseRepo();
                topupPredefinedResponse.error = 1;
                predefinedResponseMutableLiveData.postValue(topupPredefinedResponse);
            }
        });
        return predefinedResponseMutableLiveData;
    }

    @Override
    public ArrayList<PreOrderContractV1> getPreOrders() {
        // Null before initRavkavOperations or before pre-orders have been fetched.
        PreOrderState state = preOrderState;
        if (state == null) {
            return null;
        }
        return state.preOrderContracts;
    }

    @Override
    public PredefinedTopupStatusResponseBody.Data getPredefinedTopupData() {
        return preOrderState == null ? null : preOrderState.topupData;
    }

    /**
     * True when any card profile matches the server's profile by id and has a date on or after the
     * server's date.
     */
    private boolean hasMatchingProfileDate(PredefinedTopupStatusResponseBody.ProfileDataBody profileData) {
        HRavkavCard card = hRavkavCard;
        if (card == null || card.getProfileIds() == null) {
            return false;
        }
        return hRavkavCard.getProfileIds().stream()
                .anyMatch(profileDate -> matchesPredefined(profileData, profileDate));
    }

    /**
     * The server sends profileId as decimal text. A null id or a null date means no match. E.g.
     * server id "7" with date D matches a card profile 7 dated D or later, but not one dated
     * before D.
     */
    private static boolean matchesPredefined(PredefinedTopupStatusResponseBody.ProfileDataBody profile, HORKProfileDate profileDate) {
        if (profile.profileId == null) {
            return false;
        }
        int predefinedId = Integer.parseInt(profile.profileId);
        SimpleDate dateCurrent = new SimpleDate(profileDate.date, true);
        SimpleDate datePredefined = profile.getDate();
        if (datePredefined == null) {
            return false;
        }
        return profileDate.id == predefinedId && dateCurrent.compareTo(datePredefined) >= 0;
    }

    private static List<ContractF> filterByProfiles(List<ContractF> contracts, ArrayList<HORKProfileDate> profileDates) {
        // Keeps the contracts that ContractProfileFilter accepts for the card's profile dates.
        return new PredicateFilter<>(new ContractProfileFilter(profileDates)).filter(contracts);
    }

    // keeps one contract of each pair matching by etts and predefined: the cheaper one, then the one preferred by card data
    private static List<ContractF> pickBestContracts(List<ContractF> contracts, ArrayList<HORKProfileDate> profileDates, HRavkavCard card) {
        // Each pass removes the head and, when found, its first later partner with a different id
        // and passenger profile that matches by etts and predefined, so every contract is
        // considered once. After price, ties go to the higher raw counter (stored value only),
        // then customer id 3, then the later profile date, with the head winning equal dates. E.g.
        // 500 vs 450 cents keeps the 450 one.
        List<ContractF> remaining = new ArrayList<>(contracts);
        List<ContractF> bestContracts = new ArrayList<>();
        while (remaining.size() > 0) {
            ContractF first = remaining.get(0);
            remaining.remove(0);
            ContractF other = remaining.stream()
                    .filter(candidate -> first.getId() != candidate.getId()
                            && first.getPassengerProfile().getId() != candidate.getPassengerProfile().getId()
                            && first.isMatchingEttsAndPredefined(candidate))
                    .findFirst().orElse(null);
            if (other == null) {
                bestContracts.add(first);
                continue;
            }
            remaining.remove(other);
            if (first.getPriceCents() < other.getPriceCents()) {
                bestContracts.add(first);
                continue;
            }
            if (first.getPriceCents() > other.getPriceCents()) {
                bestContracts.add(other);
                continue;
            }
            // Only the head's stored-value flag is checked; equal counters fall through to the
            // next rule.
            if (first.isStoredValue()) {
                int firstCounter = getRawCounter(first.getPassengerProfile().getId(), card);
                int otherCounter = getRawCounter(other.getPassengerProfile().getId(), card);
                if (firstCounter > otherCounter) {
                    bestContracts.add(first);
                    continue;
                }
                if (firstCounter < otherCounter) {
                    bestContracts.add(other);
                    continue;
                }
            }
            if (first.contractEntity.customerId.intValue() == 3) {
                bestContracts.add(first);
                continue;
            }
            if (other.contractEntity.customerId.intValue() == 3) {
                bestContracts.add(other);
                continue;
            }
            // Customer ids are looked up as profile ids among the card's profile dates.
            if (compareProfileDates(first.contractEntity.customerId.intValue(), other.contractEntity.customerId.intValue(), profileDates) >= 0) {
                bestContracts.add(first);
                continue;
            }
            bestContracts.add(other);
        }
        return bestContracts;
    }

    /**
     * Raw counter of the card's transfer contract for that profile with ETT A 6 and share code
     * 200; 0 when there is none.
     */
    private static int getRawCounter(int profileId, HRavkavCard card) {
        return card.getTransferContracts().stream()
                .filter(contract -> contract.customerProfile == profileId && contract.ettA == 6 && contract.shareCode == 200)
                .findFirst().map(contract -> contract.rawCounter).orElse(0);
    }

    /**
     * A profile id missing from the card gets the epoch date, so any profile present on the card
     * compares later than one that is not.
     */
    private static int compareProfileDates(int firstProfileId, int secondProfileId, ArrayList<HORKProfileDate> profileDates) {
        Date firstDate = profileDates.stream().filter(profileDate -> profileDate.id == firstProfileId).findFirst()
                .map(profileDate -> profileDate.date).orElse(new Date(0L));
        Date secondDate = profileDates.stream().filter(profileDate -> profileDate.id == secondProfileId).findFirst()
                .map(profileDate -> profileDate.date).orElse(new Date(0L));
        return firstDate.compareTo(secondDate);
    }

    public ProfileDateProvider getPreOrderRepoProvider() {
        return preOrderRepo;
    }

    /**
     * The clear methods are synchronized on this instance. Credentials are cleared on the caller's
     * thread, while database and cache clearing runs later on the serial executor, and the
     * runnable is posted to the handler's thread only after both are cleared.
     */
    @Override
    public synchronized void clearRepository(Context context, Runnable runnable) {
        SdkLog.info("DataRepository", "clearRepository");
        HOCrashManager.getInstance().log(0, "DataRepository", "clearRepository");
        clearRepositoryData(context, runnable);
        clearRepositoryCredentials(context);
    }

    public synchronized void clearRepositoryData(Context context, Runnable runnable) {
        SdkLog.info("DataRepository", "clearRepositoryData");
        HOCrashManager.getInstance().log(0, "DataRepository", "clearRepositoryData");
        executors.getSerialExecutor().execute(() -> {
            HODatabase db = this.database;
            if (db != null) {
                db.clearDaoData(context);
            }
            HOCacheManager cache = localCache;
            if (cache != null) {
                cache.clear(context);
            }
            // Posting through mainHandler runs the callback on the thread the repository was built
            // on.
            mainHandler.post(runnable);
        });
    }

    public synchronized void clearRepositoryCredentials(Context context) {
        SdkLog.info("DataRepository", "clearRepositoryCredentials");
        HOCrashManager.getInstance().log(0, "DataRepository", "clearRepositoryCredentials");
        // Clearing the error first stops observers from seeing a stale credentials error after
        // logout.
        credentialsErrorLiveData.postValue(false);
        SecureStorage storage = this.credentials;
        if (storage != null) {
            storage.clear();
        }
    }

    /**
     * Saves the credentials to storage and hands the same values to ravkavApi; credentials must
     * have been opened in the constructor.
     */
    public void setCredentials(String token, String userSecret, String userIdentifier) {
        SdkLog.info("DataRepository", "setCredentialsV1");
        credentialsErrorLiveData.postValue(false);
        credentials.save(token, userSecret, userIdentifier);
        ravkavApi.setCredentials(new CredentialsV1(token, userSecret, userIdentifier));
    }

    @Override
    public String getDeleteAccountLinkUrl() {
        String deleteAccountLinkUrl = getFlavorSettings().getDeleteAccountLinkUrl();
        SdkLog.debug("DataRepository", "deleteAccountLinkUrl:" + deleteAccountLinkUrl);
        return deleteAccountLinkUrl;
    }

    @Override
    public void postAnalyticEvent(HOAnalyticEvent event) {
        // Posts only when the analytic LiveData exists.
        MutableLiveData<HOAnalyticEvent> liveData = this.analyticEventLiveData;
        if (liveData != null) {
            liveData.postValue(event);
        }
    }

    @Override
    public void reportError(HOReportError error) {
        // Posted for observers of reportErrorLiveData; cancelContract uses it for auth failures.
        reportErrorLiveData.postValue(error);
    }


    @Override
    public String getDeviceId() {
        // The platform's per-device ANDROID_ID secure setting.
        return android.provider.Settings.Secure.getString(getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    @Override
    public Integer getOperatorId() {
        // 0 when no transaction is current; otherwise the operator id the server supplied with the
        // token.
        return ravkavTokenHolder == null ? 0 : ravkavTokenHolder.operatorId;
    }

    @Override
    public boolean supportsPrinting() {
        // Printing and the magnetic reader are both tied to the POS terminal families.
        return isPosTerminal();
    }

    @Override
    public boolean hasMagneticCardReader() {
        return isPosTerminal();
    }

    /**
     * True on any of four terminal families; the last check needs a context.
     */
    private boolean isPosTerminal() {
        return PaxPOSWrapperAbs.isPaxDevice() || BluePOSWrapperAbs.isTopwiseDevice()
                || UrovoPOSWrapperAbs.isUrovoDevice() || SunmiPOSWrapperAbs.isSunmiDevice(getContext());
    }

    @Override
    public int getSameDayCutoffHour() {
        // The cutoff hour documented on the constant.
        return SAME_DAY_CUTOFF_HOUR;
    }

    @Override
    public void setKey(String key) {
        // Stored by setKey.
        appKey = key;
    }
}
