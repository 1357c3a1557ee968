/*
 * Builds and shows the SDK's one-button alerts for a single FragmentActivity: 3DS timeout, max CC
 * usage, date-choice errors, write-service failure and loading failure. Most alerts go through
 * HODialogV2.Builder and are shown on the activity's support fragment manager under a fixed tag.
 * Their result callback either does nothing or forwards to an optional caller listener. The
 * write-service and loading alerts use AlertDialog.Builder and EvmetecAlertDialogBuilder directly.
 * The activity given to the package-private constructor is the only state, and every method reads
 * it.
 */
package co.evmetec.sdk.fragment;

import android.content.DialogInterface;

import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import co.evmetec.sdk.R;
import co.evmetec.sdk.ui.hoponui.EvmetecAlertDialogBuilder;

/**
 * Each show method builds a new dialog on every call, and nothing here tracks whether one is
 * already visible.
 */
public class AlertDialogHelper {
    private final FragmentActivity activity;

    AlertDialogHelper(final FragmentActivity activity) {
        this.activity = activity;
    }

    @VisibleForTesting
    void showThreeDsTimeoutAlert() {
        // When the activity is null the alert is skipped silently, with nothing logged.
        if (getActivity() != null) {
            // The tag identifies this dialog in the fragment manager, and the empty result
            // callback means the button press triggers no further action here.
            new HODialogV2.Builder(getActivity(), 0)
                .setTitle(R.string.rksdk_checkout_3ds_timeout_title)
                .setMessage(R.string.rksdk_checkout_3ds_timeout_message)
                .setPositiveButton(R.string.alert_max_cc_positive_button)
                .show(activity.getSupportFragmentManager(), "showAlertFail3dsTimeout",
                    (hoDialogV2, optionId) -> { });

        }
    }

    @VisibleForTesting
    void showMaxCCUsageAlert() {
        if (getActivity() != null) {
            new HODialogV2.Builder(getActivity(), 0)
                .setTitle(R.string.alert_max_cc_title)
                .setMessage(R.string.alert_max_cc_message)
                .setPositiveButton(R.string.alert_max_cc_positive_button)
                .show(activity.getSupportFragmentManager(), "showAlertMaxCCUsageExceeded",
                    (hoDialogV2, optionId) -> { });
        }
    }

    /**
     * Shows the cannot-choose-date alert with no listener, so the button press has no follow-up.
     */
    void showCannotChooseDate() {
        showCannotChooseDateAlert(null);
    }

    void showWriteServiceFailure() {
        // This alert is shown directly as a plain AlertDialog rather than as a tagged fragment
        // dialog, and its only button dismisses it.
        new AlertDialog.Builder(getActivity())
            .setMessage(R.string.rk_fail_reason_open_write_service)
            .setPositiveButton(R.string.rk_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .show();
    }

    void showLoadingFailed(String message) {
        // Only a null message falls back to the generic loading-failed string; any non-null text,
        // even an empty one, is shown as given.
        if (message == null) {
            message = getString(R.string.rk_loading_failed_message);
        }

        // The positive click listener is empty, so a click causes no action in this class.
        new EvmetecAlertDialogBuilder(getActivity())
            .setPositiveClickListener(view -> { })
            .setTitle(R.string.rk_loading_failed)
            .setMessage(message)
            .show();
    }

    @VisibleForTesting
    void showCannotChooseDateAlert(final HODialogV2.ResultListener listener) {
        if (getActivity() != null) {
            new HODialogV2.Builder(getActivity(), 0)
                .setTitle(R.string.rksdk_checkout_can_not_choose_date_title)
                .setMessage(R.string.rksdk_checkout_can_not_choose_date_message)
                .setPositiveButton(R.string.rk_ok)
                .show(activity.getSupportFragmentManager(), "showAlertNoValidDateToChoose",
                    (hoDialogV2, optionId) -> {
                        // The listener is optional, and a null one turns the result into a no-op;
                        // showCannotChooseDate relies on this.
                        if (null != listener) {
                            listener.onOptionSelected(hoDialogV2, optionId);
                        }
                    });
        }
    }

    @VisibleForTesting
    void showInvalidDateAlert(final HODialogV2.ResultListener listener) {
        if (getActivity() != null) {
            new HODialogV2.Builder(getActivity(), 0)
                .setTitle(R.string.rksdk_checkout_invalid_date_chosen_title)
                .setMessage(R.string.rksdk_checkout_invalid_date_chosen_message)
                .setPositiveButton(R.string.rk_ok)
                .show(activity.getSupportFragmentManager(), "showAlertInvalidDateChosen",
                    (hoDialogV2, optionId) -> {
                        // As with the cannot-choose-date alert, a null listener is allowed and
                        // simply skips forwarding the selected option.
                        if (null != listener) {
                            listener.onOptionSelected(hoDialogV2, optionId);
                        }
                    });
        }
    }

    /**
     * Resolves a string resource through the held activity, and is used for the loading-failed
     * fallback text.
     */
    private String getString(int resId)
    {
        return activity.getString(resId);
    }

    private FragmentActivity getActivity() {
        return activity;
    }

}
