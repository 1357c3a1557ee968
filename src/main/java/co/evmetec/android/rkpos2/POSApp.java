package co.evmetec.android.rkpos2;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import co.evmetec.sdk.ui.common.HOCrashManager;

import com.google.firebase.FirebaseApp;

public class POSApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here so crash reporting is wired before any activity starts. FirebaseApp comes
        // from the app's own resources (google_app_id, ...), as no merged manifest runs its provider.
        FirebaseApp.initializeApp(this);
        HOCrashManager.init(new HOCrashlytics());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
}
