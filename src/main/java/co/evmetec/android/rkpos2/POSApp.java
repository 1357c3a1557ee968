package co.evmetec.android.rkpos2;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import co.evmetec.sdk.ui.common.HOCrashManager;

public class POSApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here so crash reporting is wired before any activity starts.
        HOCrashManager.init(new HOCrashlytics());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
}
