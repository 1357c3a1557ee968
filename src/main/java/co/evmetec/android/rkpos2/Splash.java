/*
 * Waits one second, then applies debug extras and the stored log flag, configures auto-update,
 * registers a profile-screen callback and starts the SDK's POS flow before finishing. Pressing
 * volume down during that second cancels the pending start and shows a text field whose Done
 * action runs a debug command. Extras under "evmetec_debug" go through the same command handler,
 * and results persist in DebugStorage for later launches and the profile callback.
 */
package co.evmetec.android.rkpos2;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.evmetec.profilelibrary.ProfileSDK;
import co.evmetec.profilelibrary.network.EvmeTecCardDesc;
import co.evmetec.profilelibrary.network.RKCredentials;
import co.evmetec.profilelibrary.ui.main.ProfileActivity;
import co.evmetec.rksdk.settings.FlavorSettings;
import co.evmetec.sdk.HORavKavSdk;
import co.evmetec.sdk.network.CredentialsV1;
import co.evmetec.sdk.update.AutoUpdateManager;

import com.google.gson.Gson;

public class Splash extends AppCompatActivity {

    private static final String TAG = "Splash";

    /**
     * Holds the delayed start so stopAndWaitForInput can cancel it.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();

        // The one-second delay is the window in which volume down can still stop the start.
        handler.postDelayed(this::startEvmeTecPos, 1000);

    }

    /**
     * Stays null until stopAndWaitForInput creates it.
     */
    private EditText editText;

    private void startEvmeTecPos() {
        Bundle extras = getIntent().getExtras();
        // Extras are handled before the log flag is read, so an enableLog extra takes effect on
        // this same launch.
        if (extras != null) {
            handleBundle(extras);
        }

        // Logging is only switched on here; a stored false leaves the SDK's setting as it was.
        if (new DebugStorage(getBaseContext()).isEnableLog()) {
            HORavKavSdk.getInstance().setEnableLog(true);
        }

        setupAutoUpdate();
        // Set before startEvmeTecPos so the SDK can ask for the profile screen intent.
        HORavKavSdk.getInstance().startProfileLibraryI = startProfileLibraryI;
        HORavKavSdk.getInstance().startEvmeTecPos(this, "YOUR_APP_ID", 1, true, () -> {
        });

        // Closes the splash once the SDK start has been handed off.
        finish();
    }

    private void setupAutoUpdate() {
        // When isDeviceHasStore reports a store, no auto-update settings are registered.
        if (isDeviceHasStore()) {
            Log.d(TAG, "setupAutoUpdate:device has store:true:aborting");
            return;
        }

        AutoUpdateManager.AutoUpdateSettings settings = new AutoUpdateManager.AutoUpdateSettings();

        settings.updateUrl = "https://downloads.example/pos-app/autoupdate.json";

        settings.isEnabled = true;

        settings.isUseDeviceInstall = false;

        AutoUpdateManager.setAutoUpdateSettings(settings);
    }

    private boolean isDeviceHasStore() {
        // True as soon as any one of the four checks is true; manufacturer names are compared
        // exactly, case included.
        return isPaxDevice() || isSunmi() || isUrovo() || isGooglePlay();
    }

    private boolean isGooglePlay() {
        return true;
    }

    private boolean isPaxDevice() {
        return "PAX".equals(Build.MANUFACTURER);
    }

    private boolean isSunmi() {
        return "SUNMI".equals(Build.MANUFACTURER);
    }

    private boolean isUrovo() {
        return "UBX".equals(Build.MANUFACTURER);
    }

    // Volume down stops the startup and opens a hidden debug option input.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the system's volume handling does not run.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            stopAndWaitForInput();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void stopAndWaitForInput() {
        // A null token removes every pending callback, including the delayed startEvmeTecPos, so
        // the start does not happen and the activity stays on the input field.
        handler.removeCallbacksAndMessages(null);
        editText = new EditText(getBaseContext());
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setSingleLine();

        // Returning false leaves the editor's default Done handling in place after the command
        // runs.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                doDebugOption(editText.getText().toString());
            }
            return false;
        });

        // The lone field replaces whatever content view the activity had.
        setContentView(editText);

        editText.requestFocus();
        showKeyBoard();
    }

    void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(getCurrentFocus(), 0);
    }

    /**
     * Extras from a later intent delivered to this activity are applied to the stored flag too,
     * without restarting the SDK.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                handleBundle(extras);
            }
        }
    }

    private void handleBundle(Bundle extras) {
        // A missing key yields null, which matches neither command, so nothing changes.
        String debug = extras.getString("evmetec_debug");
        doDebugOption(debug);
    }

    private void doDebugOption(String debug) {
        // Commands are exact and case-sensitive; any other text, or null, is ignored without a
        // message.
        if ("enableLog".equals(debug)) {
            Toast.makeText(getBaseContext(), "enable Log", Toast.LENGTH_SHORT).show();
            new DebugStorage(getBaseContext()).saveEnableLog(true);
        } else if ("disableLog".equals(debug)) {
            Toast.makeText(getBaseContext(), "disable Log", Toast.LENGTH_SHORT).show();
            new DebugStorage(getBaseContext()).saveEnableLog(false);
        }
    }

    /**
     * Returns an Intent for ProfileActivity, or null when no card description is given, after
     * loading the ProfileSDK singleton with URL, credentials, card and contact data on each call.
     */
    private final HORavKavSdk.StartProfileLibraryI startProfileLibraryI = (cardDescJson, phone, email) -> {
        if (cardDescJson == null) {
            return null;
        }

        FlavorSettings flavor = HORavKavSdk.getInstance().getFlavorSettings();
        // Plain concatenation with no separator added: a flavor URL of "base/" gives
        // "base/services/mot/".
        String baseUrl = flavor.getUrl() + "services/mot/";
        String photoBucket = flavor.getAwsPhotoBucketProfileLib();


        CredentialsV1 credentials = HORavKavSdk.getInstance().getCredentials();

        if (new DebugStorage(getBaseContext()).isEnableLog()) {
            ProfileSDK.INSTANCE.setEnableLog(true);
        }

        ProfileSDK.INSTANCE.setBaseUrl(baseUrl);
        ProfileSDK.INSTANCE.setExternalRkCredentials(new RKCredentials(credentials.token, credentials.userSecret));
        // Gson throws JsonSyntaxException if the JSON is malformed.
        EvmeTecCardDesc cardDesc = new Gson().fromJson(cardDescJson, EvmeTecCardDesc.class);
        ProfileSDK.INSTANCE.setCardDesc(cardDesc);
        ProfileSDK.INSTANCE.setAwsPhotoBucket(photoBucket);
        ProfileSDK.INSTANCE.setNotificationPhone(phone);
        ProfileSDK.INSTANCE.setNotificationEmail(email);
        ProfileSDK.INSTANCE.setCameraDirectAccess(true);

        // Runs after every ProfileSDK setter on this call, using the application context.
        ProfileSDK.INSTANCE.setupRepo(getApplication());
        return new Intent(getApplication(), ProfileActivity.class);
    };

}
