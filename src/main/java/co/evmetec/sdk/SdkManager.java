/*
 * Serves as the process-wide entry point of the SDK: a lazily created singleton that keeps the
 * Application, builds network clients and settings on first use, and forwards in-app messages and
 * intent requests to an optional listener. init must run first. The clients, database and cache
 * all use the stored application, and the repository setters dereference dataRepository, which
 * init creates. The sslPinning flag is read when each client is first built, so calling init again
 * does not change clients that already exist.
 */
package co.evmetec.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import co.evmetec.rksdk.settings.FlavorSettings;
import co.evmetec.sdk.data.HOCacheManager;
import co.evmetec.sdk.database.HODatabase;
import co.evmetec.sdk.network.CredentialException;
import co.evmetec.sdk.network.CredentialsV1;
import co.evmetec.sdk.network.SecureStorage;
import co.evmetec.sdk.network.busnear.BusNearClient;
import co.evmetec.sdk.network.v1.DashClient;
import co.evmetec.sdk.network.v1.MainClient;
import co.evmetec.sdk.repo.DataRepository;

import com.google.gson.Gson;

/**
 * The SdkManager
 */
public class SdkManager implements SdkHandler {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SdkManager instance;


    /**
     * Created once in the constructor and passed to HODatabase.getInstance on every getDatabase
     * call.
     */
    private final ExecutorProvider databaseListener;
    /*+
    Application context
     */
    private Application application;

    /**
     * The legacy client
     */
    private MainClient legacyClient;
    private DashClient v1Client;
    private BusNearClient busNearClient;

    private FlavorSettings flavorSettings;
    private boolean sslPinning;

    private DataRepository dataRepository;

    /**
     * Create the SdkManager
     */
    private SdkManager() {
        // Clears the shared FeatureFlags master switch, so each of its check methods returns false
        // once the manager exists.
        FeatureFlags.getInstance().disable(false);
        databaseListener = new ExecutorProvider();

    }

    private void createBusNearClient() {
        // Uses a fixed base URL that depends on neither the flavor settings nor sslPinning.
        busNearClient = new BusNearClient(application, "https://busnearby.co.il");
    }

    /**
     * Create the rest client
     */
    private void createV1Client() {
        // Credentials here are built from constant values, whereas the legacy client reads them
        // from SecureStorage. If CredentialsV1 throws CredentialException, the trace is printed
        // and v1Client stays null, so the next getV1Client call tries again.
        CredentialsV1 credentialsV1 = null;
        try {
            credentialsV1 = new CredentialsV1("", "1234567", null);
            if (!sslPinning) SdkLog.warn("HORavKavSdkInternal", "SSL Pinning disabled");
            v1Client = new DashClient(application, getFlavorSettings().getUrl(),
                    credentialsV1, sslPinning);
        } catch (CredentialException e) {
            e.printStackTrace();
        }
    }

    /*+
    Singleton instance
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            // The first call creates the manager, which also runs the FeatureFlags reset in the
            // constructor. The debug line appears only when SdkLog is enabled.
            SdkLog.debug("HORavKavSdkInternal", "getInstance() creating new instance");
            instance = new SdkManager();
        }
        return instance;

    }


    public ExecutorProvider getDatabaseListener() {
        return databaseListener;
    }

    /*+
    Provide the application context
    @return the context
     */
    public Context getContext() {
        return application;
    }

    public HOCacheManager getLocalData() {
        // A new Gson is created on each call and passed, with the application, to
        // HOCacheManager.getInstance.
        return HOCacheManager.getInstance(application, new Gson());
    }

    /*+
    Provide the credentials object
    @return the credentials
     */
    public CredentialsV1 getCredentials() {
        CredentialsV1 credentialsV1 = null;
        try {
            // Returns null when SecureStorage throws CredentialException. The failure is logged as
            // a warning, with an extra warning when sslPinning is off.
            credentialsV1 = SecureStorage.getInstance(getContext()).getCredentials();
        } catch (CredentialException e) {
            SdkLog.warn("HORavKavSdkInternal", "createRestClient", e);
            if (!sslPinning) SdkLog.warn("HORavKavSdkInternal", "SSL Pinning disabled");
        }
        return credentialsV1;
    }

    public HODatabase getDatabase() {
        return HODatabase.getInstance(application, databaseListener);
    }

    public FlavorSettings getFlavorSettings() {
        // Created on first request and then reused for every later call, including both client
        // builders.
        if (flavorSettings != null) {
            return flavorSettings;
        }
        flavorSettings = new FlavorSettings();
        return flavorSettings;
    }

    public DataRepository getDataRepository() {
        // Null until init has run.
        return dataRepository;
    }

    public MainClient getLegacyClient() {
        // Built on the first call from the application and sslPinning values held at that moment,
        // and reused afterwards.
        if (legacyClient == null) {
            createLegacyClient();
        }
        return legacyClient;
    }

    public BusNearClient getBusNearClient() {
        if (busNearClient == null) {
            createBusNearClient();
        }
        return busNearClient;
    }

    public DashClient getV1Client() {
        if (v1Client == null) {
            createV1Client();
        }
        return v1Client;
    }


    @Override
    public void onMessage(RKSDKInAppMessage message) {
        // Messages are dropped without notice when no listener is set.
        if (listener == null) return;
        listener.onMessage(message);
    }

    private SdkHandler listener;

    public void updateRepository(boolean userInitiated) {
        // Reads dataRepository directly, so a call before init throws NullPointerException. The
        // same holds for the other repository setters.
        dataRepository.setContractsRequestFlag(userInitiated);
    }

    public void setRepositoryFlag(boolean flag) {
        getDataRepository().setLegacyFlag(flag);
    }

    /**
     * Initialize application
     *
     * @param app the application
     */

    public void init(Application app, boolean sslPinning) {
        application = app;
        this.sslPinning = sslPinning;

        // A second init keeps the existing repository but still replaces the application and the
        // sslPinning flag.
        if (dataRepository == null) {
            dataRepository = RepositoryFactory.createRepository(this);
        } else {
            SdkLog.debug("HORavKavSdkInternal", "initApplication: dataRepository already exits");
        }
    }

    /**
     * Create the rest client
     */
    @SuppressWarnings("ConstantConditions")
    private void createLegacyClient() {
        CredentialsV1 credentialsV1 = null;
        try {
            // On CredentialException the warning is logged and the client is built with null
            // credentials.
            credentialsV1 = SecureStorage.getInstance(getContext()).getCredentials();
        } catch (CredentialException e) {
            SdkLog.warn("HORavKavSdkInternal", "createRestClient", e);
        }
        if (!sslPinning) SdkLog.warn("HORavKavSdkInternal", "SSL Pinning disabled");
        legacyClient = new MainClient(application, getFlavorSettings().getUrl(),
                credentialsV1, sslPinning);
    }

    /**
     * Hands the given key to the data repository
     *
     * @param uniqueKey
     */

    public void setRepositoryKey(String uniqueKey) {
        dataRepository.setKey(uniqueKey);
    }

    public void setRepositoryOption(boolean option) {
        dataRepository.setNoCardOperation(option);
    }

    public void setRepositoryLimit(int limit) {
        // The limit becomes the settings repository's sync interval.
        dataRepository.getSettingsRepo().setSyncInterval(limit);
    }

    public void setListener(SdkHandler listener) {
        this.listener = listener;
    }

    @Override
    public Intent createIntent(String aClass, String title, String rkMerchandiseString, String rksdkItemsbackLabel) {
        // Returns null when no listener is set; otherwise it passes the four arguments through
        // unchanged and in order.
        if (listener == null) return null;
        return listener.createIntent(aClass, title, rkMerchandiseString, rksdkItemsbackLabel);
    }

    /**
     * The event is ignored; the method has an empty body.
     */
    public void onEvent(Context context, AEvent event) {
    }
}
