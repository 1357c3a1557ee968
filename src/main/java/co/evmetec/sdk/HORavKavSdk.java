/*
 * A process-wide singleton that starts the SDK and moves the user between login and the main
 * screens. startEvmeTecPos sets SdkManager's listener, initialises it with the application and
 * configures its repository. It then picks the post-login activity from posType and observes
 * smsHasCredentials, sending the user either to LoginActivity or to that activity. loginDone and
 * logout rely on the chosen activity class: logout clears the data repository and then returns to
 * login. Hosts supply a StartProfileLibraryI, reached from SdkManager through the SdkHandler's
 * createIntent, and a quit listener that quitRKSDK calls.
 */
package co.evmetec.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import co.evmetec.ravkavlib.core.CalypsoApp;
import co.evmetec.rksdk.settings.FlavorSettings;
import co.evmetec.sdk.activity.LoginActivity;
import co.evmetec.sdk.activity.POSKehilotMainActivity;
import co.evmetec.sdk.activity.POSMainActivity;
import co.evmetec.sdk.network.CredentialsV1;
import co.evmetec.sdk.ui.common.HOCrashManager;

public class HORavKavSdk {
    private static HORavKavSdk mHORavKavSdk;

    /**
     * Created lazily on the first call, without any locking; every later call returns the same
     * object.
     */
    public static HORavKavSdk getInstance() {
        if (mHORavKavSdk == null)
            mHORavKavSdk = new HORavKavSdk();
        return mHORavKavSdk;
    }

    private static final String TAG = "HORavKavSdk";
    public static final int POS_TYPE_NORMAL = 1;
    public static final int POS_TYPE_KEHILOT = 2;
    /**
     * Stays null until startEvmeTecPos gets a known posType; loginDone and logout do nothing
     * screen-wise while it is null.
     */
    private Class postLoginActivityClass = null;

    public StartProfileLibraryI startProfileLibraryI;
    private HORKSDKQuitListener horksdkQuitListener;

    /**
     * The bridge that SdkManager calls back into. Messages are ignored. createIntent drops
     * intentType and passes parseType, value and value2 on as the card profile id, card number and
     * contracts.
     */
    private final SdkHandler ravKavSdkProxyI = new SdkHandler() {
        @Override
        public void onMessage(RKSDKInAppMessage RKSDKInAppMessage) {

        }

        @Override
        public Intent createIntent(String intentType, String parseType, String value,
                                   String value2) {
            return startProfileLibrary(parseType, value, value2);
        }
    };

    private HORavKavSdk() {

    }

    private void login(Activity activity) {
        Intent loginActivity = new Intent(activity.getBaseContext(), LoginActivity.class);
        activity.startActivity(loginActivity);
    }

    public CredentialsV1 getCredentials() {
        return SdkManager.getInstance().getCredentials();
    }

    public FlavorSettings getFlavorSettings() {
        return SdkManager.getInstance().getFlavorSettings();
    }

    /**
     * Does nothing until startEvmeTecPos has chosen a post-login screen. Finishing the caller keeps
     * Back from returning to login.
     */
    public void loginDone(Activity activity) {
        if (postLoginActivityClass != null) {
            Intent mainActivity = new Intent(activity.getBaseContext(), postLoginActivityClass);
            activity.startActivity(mainActivity);
            activity.finish();
        }
    }

    public void logout(Activity activity) {
        SdkLog.info(TAG, "logout");
        HOCrashManager.getInstance().log(0, TAG, "logout");
        // The redirect runs inside the callback given to clearRepository, so login opens only
        // after clearing reports back. NEW_TASK together with CLEAR_TASK removes the existing
        // task's activities, so Back cannot reach the logged-out screens.
        SdkManager.getInstance().getDataRepository().clearRepository(activity.getBaseContext(), () -> {
            if (postLoginActivityClass != null) {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }

        });
    }


    public void quitRKSDK() {
        if (horksdkQuitListener != null) {
            horksdkQuitListener.onQuit();
        }
    }

    public void setEnableLog(boolean enable) {
        // One switch drives both SdkLog and the CalypsoApp library's logging. Each call installs a
        // new LogAdapter as the library's logger.
        SdkLog.enabled = enable;

        CalypsoApp.getInstance().setEnableLoggin(enable);
        CalypsoApp.getInstance().setLogger(new LogAdapter());
    }

    public void startEvmeTecPos(Activity activity, String repoKey, int posType, boolean isProduction, HORKSDKQuitListener HORKSDKQuitListener) {
        HOCrashManager.getInstance().log(0, TAG, "startEvmeTecPos");
        SdkLog.info(TAG, "startEvmeTecPos");
        SdkLog.verbose(TAG, "Build.DEVICE " + Build.DEVICE);
        SdkLog.verbose(TAG, "Build.HOST " + Build.HOST);
        SdkLog.verbose(TAG, "Build.ID " + Build.ID);
        SdkLog.verbose(TAG, "Build.MANUFACTURER " + Build.MANUFACTURER);
        SdkLog.verbose(TAG, "Build.MODEL " + Build.MODEL);
        SdkLog.verbose(TAG, "Build.PRODUCT " + Build.PRODUCT);
        SdkLog.verbose(TAG, "BuildConfig.VERSION_NAME 2.2.6");
        // The quit listener is replaced on every start; quitRKSDK calls whichever one was given
        // last.
        this.horksdkQuitListener = HORKSDKQuitListener;
        SdkManager.getInstance().setListener(ravKavSdkProxyI);

        SdkManager.getInstance().init(activity.getApplication(), isProduction);
        SdkManager.getInstance().setRepositoryKey(repoKey);
        SdkManager.getInstance().updateRepository(true);
        SdkManager.getInstance().setRepositoryFlag(true);
        SdkManager.getInstance().setRepositoryOption(false);

        // POS_TYPE_NORMAL gives POSMainActivity with repository limit 1, and POS_TYPE_KEHILOT
        // gives POSKehilotMainActivity with limit 2. Any other value leaves both the activity
        // class and the limit as they were, null on a first start, so a logged-in user is not
        // moved on.
        switch (posType) {
            case POS_TYPE_NORMAL:
                postLoginActivityClass = POSMainActivity.class;
                SdkManager.getInstance().setRepositoryLimit(1);
                break;
            case POS_TYPE_KEHILOT:
                postLoginActivityClass = POSKehilotMainActivity.class;
                SdkManager.getInstance().setRepositoryLimit(2);
                break;
        }

        // observeForever has no lifecycle owner, so this observer stays registered and keeps this
        // activity. Each call of startEvmeTecPos adds another one. A null value is skipped, true
        // leads to loginDone and false leads to login.
        SdkManager.getInstance().getDataRepository().smsHasCredentials().observeForever(isLoggedIn -> {
            if (isLoggedIn == null) {
                return;
            }
            if (isLoggedIn) {
                loginDone(activity);
            } else {
                login(activity);
            }
        });
    }

    public Intent startProfileLibrary(String cardProfileIdString, String cardNumber, String showOnlyContracts) {
        // Returns null when the host has set no StartProfileLibraryI, and createIntent then
        // returns that null to SdkManager.
        if (startProfileLibraryI != null) {
            return startProfileLibraryI.startProfileLibrary(cardProfileIdString, cardNumber, showOnlyContracts);
        }
        return null;
    }

    public interface HORKSDKQuitListener {
        void onQuit();
    }

    public interface StartProfileLibraryI {
        Intent startProfileLibrary(String cardProfileIdString, String cardNumber, String cardContracts);
    }
}
