/*
 * Ties two account flows to an activity. observeShouldLogin gets a FlagViewModel scoped to the
 * activity and observes its merged flag. Each true value shows a one-button dialog, and its
 * positive click logs out through HORavKavSdk. showSignOutDialog puts a nickname into a title
 * resource and shows a PIN-code dialog fragment. Both flows show their dialogs through the support
 * fragment manager.
 */
package co.evmetec.sdk;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.fragment.HODialogV2;
import co.evmetec.sdk.fragment.PinCodeDialogFragment;
import co.evmetec.sdk.viewmodel.FlagViewModel;

public class ActivityHelper {

    public static void observeShouldLogin(AppCompatActivity activity) {
        // ViewModelProvider scoped to the activity hands back the same FlagViewModel while that
        // activity's store lives, so the observer watches one flag across recreation.
        FlagViewModel model = new ViewModelProvider(activity).get(FlagViewModel.class);
        // The observer is bound to the activity's lifecycle. Every true emission builds and shows
        // a new dialog tagged "login", and a false emission is only logged.
        model.getMergedFlag().observe(activity, (Boolean b) -> {
            if (b == null) {
                SdkLog.warn("ActivityHelper", "getShouldLogin b == null");
            } else {
                SdkLog.info("ActivityHelper", "should login: " + b);
                if (b) {
                    new HODialogV2.Builder(activity, 0)
                            .setTitle( R.string.sdk_logout_and_restart_auth_error_text)
                            .setPositiveButton(R.string.sdk_logout_and_restart_auth_error_positive_button)
                            .show(activity.getSupportFragmentManager(), "login", (dialog, which) -> {
                                if (which == HODialogV2.POSITIVE_BUTTON_CLICKED) {
                                    HORavKavSdk.getInstance().logout(activity);
                                }
                            });
                }
            }
        });
    }

    public static void showSignOutDialog(Activity activity, String nickname) {
        String signOutTitle;
        if (nickname != null) {
            signOutTitle = activity.getString(R.string.rksdk__ask_signout_title_format, nickname);
        } else {
            // A null nickname is formatted as an empty string, so the format resource still gets
            // its argument.
            signOutTitle = activity.getString(R.string.rksdk__ask_signout_title_format, "");
        }

        // A plain Activity has no support fragment manager, so nothing is shown for it and the
        // title is discarded.
        if (activity instanceof FragmentActivity) {
            PinCodeDialogFragment.newInstance(signOutTitle).show(((FragmentActivity) activity).getSupportFragmentManager(), "askSignOutWithPinCode");
        }
    }
}
