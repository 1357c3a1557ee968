/*
 * Persists two debug settings, a log switch and an auto-update URL, in a private SharedPreferences
 * file; every instance opens the same named file, so a value written through one instance is read
 * by any other, and apply() makes it visible in memory at once.
 */
package co.evmetec.android.rkpos2;

import android.content.Context;
import android.content.SharedPreferences;

public class DebugStorage {

    private static final String PRIVATE_PREFS_KEY = "posDebugStorage";

    private static final String ENABLE_LOG_KEY = "enable_log";
    private static final String AUTO_UPDATE_URL_KEY = "autoUpdateUrl";

    SharedPreferences sharedPreferences;

    public DebugStorage(Context context) {
        sharedPreferences = context.getSharedPreferences(PRIVATE_PREFS_KEY, Context.MODE_PRIVATE);
    }

    public void saveEnableLog(boolean enableLog) {
        sharedPreferences.edit().putBoolean(ENABLE_LOG_KEY, enableLog).apply();
    }

    public boolean isEnableLog() {
        // Defaults to false when nothing has been saved.
        return sharedPreferences.getBoolean(ENABLE_LOG_KEY, false);
    }

    public void saveAutoUpdateUrl(String url) {
        sharedPreferences.edit().putString(AUTO_UPDATE_URL_KEY, url).apply();
    }

    public String getAutoUpdateUrl() {
        // Returns null when no URL has been saved.
        return sharedPreferences.getString(AUTO_UPDATE_URL_KEY, null);
    }
}
