/*
 * Forwards the SDK crash manager's calls to Firebase Crashlytics: log messages, the user id and
 * recorded exceptions.
 */
package co.evmetec.android.rkpos2;

import co.evmetec.sdk.ui.common.HOCrashManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class HOCrashlytics implements HOCrashManager.HOCrashInterface {
    @Override
    public void log(int priority, String tag, String message) {
        // Only the message reaches Crashlytics; priority and tag are dropped.
        FirebaseCrashlytics.getInstance().log(message);
    }

    @Override
    public void setUserIdentifier(String usuarioId) {
        FirebaseCrashlytics.getInstance().setUserId(usuarioId);
    }

    @Override
    public void logException(Throwable t) {
        FirebaseCrashlytics.getInstance().recordException(t);
    }
}
