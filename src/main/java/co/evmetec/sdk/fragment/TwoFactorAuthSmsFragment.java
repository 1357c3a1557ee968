/*
 * Takes an SMS code typed into a DigitCodeWidget and verifies it through the coupon repository.
 * When the code is accepted, it continues a credit-card purchase and moves to the card write step
 * once that succeeds. onCodeEntered calls verifyCode, which shows a progress dialog and observes
 * verifyCCAuthCode. An ok result chains into observeTransaction, which observes
 * continueBuyRavkavWithCreditCardAnd3ds through resultObserver. Failures end in alert dialogs: a
 * bad code clears the digits for another try, while card errors go back a screen. TwoFactorViews
 * owns the single progress dialog that both steps use.
 */
package co.evmetec.sdk.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.repo.CouponRepository;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.PurchaseResult;
import co.evmetec.sdk.ui.hoponui.DigitCodeWidget;

public class TwoFactorAuthSmsFragment extends Fragment implements DigitCodeWidget.DigitCodeListener {
    /**
     * Set in onViewCreated and nulled in onDestroyView.
     */
    private TwoFactorViews views;

    /**
     * show and handle errors on payment and write the contract
     */
    private final Observer<PurchaseResult> resultObserver = purchaseResult -> {
        views.dismissProgress();
        // Code 0 moves on, and codes 2, 3, 7 and 12 each show their own alert. Any other code only
        // dismisses the progress dialog, with no message.
        switch (purchaseResult.code) {
            case 0:
                showNextScreen();
                break;
            case 2:
                new AlertDialogHelper(getActivity()).showLoadingFailed(purchaseResult.message);
                break;
            case 3:
                new AlertDialogHelper(getActivity()).showWriteServiceFailure();
                break;
            case 7:
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.rk_fail_create_credit_magnetic_any_title)
                        .setMessage(R.string.rk_fail_create_credit_magnetic_any_message)
                        .setPositiveButton(R.string.rk_ok, (dialog, which) -> dialog.dismiss())
                        .show();
                break;
            case 12:
                new AlertDialogHelper(getActivity()).showMaxCCUsageAlert();
                break;
        }
    };

    static class TwoFactorViews {
        ProgressDialog progressDialog;
        DigitCodeWidget digitWidget;

        public TwoFactorViews(View view) {
            digitWidget = view.findViewById(R.id.two_factor_auth_digitCodeWidget);
        }

        public void dismissProgress() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        /**
         * Called from onPause, so the dialog of a paused screen can be dismissed with Back.
         */
        public void setProgressCancelable(final boolean cancelable) {
            if (progressDialog != null) {
                progressDialog.setCancelable(cancelable);
            }
        }

        public void showProgress(final Context context, final String title, final String description) {
            // An already visible dialog is dismissed before a new one replaces the reference, so two
            // progress dialogs never stack up.
            if (progressDialog != null && progressDialog.isShowing()) {
                SdkLog.warn("TwoFactorAuthSmsFrag", "showProgressDialog already showing:dismissing prev");
                progressDialog.dismiss();
            }

            progressDialog = ProgressDialog.show(context, title, description);
        }
    }

    /**
     * Observed with the view lifecycle owner, so the callback stops once the view is destroyed.
     */
    private void verifyCode(@NonNull String code) {
        views.showProgress(
                getContext(),
                getString(R.string.rk_contract_purchase),
                getString(R.string.rk_contract_purchase_in_progress)
        );

        getPaymentRepository()
                .verifyCCAuthCode(code)
                .observe(getViewLifecycleOwner(), result -> {
                    views.dismissProgress();
                    // ok leads to the purchase step, and code 90 keeps the screen for a retry.
                    // Codes 51 and -1 lead back. Any other failed result only dismisses the
                    // progress dialog.
                    if (result.ok) {
                        SdkLog.warn("TwoFactorAuthSmsFrag", "twoFactorResult successful");
                        observeTransaction();
                    } else if (result.isCode90()) {
                        showError(getString(R.string.login_bad_code), true);
                    } else if (result.isCode51() || result.isCodeMinusOne()) {
                        showError(getString(R.string.payment_credit_card_error), false);
                    }
                });
    }

    private void observeTransaction() {
        views.showProgress(
                getContext(),
                getString(R.string.rk_contract_purchase),
                getString(R.string.rk_contract_purchase_in_progress)
        );

        // A new progress dialog is shown first; the verification dialog was already dismissed in
        // the callback.
        LiveData<PurchaseResult> verifyTransaction = getPaymentRepository().continueBuyRavkavWithCreditCardAnd3ds();
        verifyTransaction.observe(getViewLifecycleOwner(), resultObserver);
    }

    /**
     * navigate to the card write step after the purchase succeeded
     */
    private void showNextScreen() {
        new ScreenNavigator(getParentFragmentManager()).showCardWriteStep();
    }

    private CouponRepository getPaymentRepository() {
        return getRepository().getCouponRepository();
    }

    /**
     * navigate screen back to previous screen
     */
    private void navigateBack() {
        // Pops the parent manager's back stack, returning to the screen that added this one.
        getParentFragmentManager().popBackStack();
    }

    DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rksdk_fragment_two_factor_auth_sms, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (views != null) {
            views.dismissProgress();
        }
        views = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (views != null) {
            views.setProgressCancelable(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            getActivity().setTitle(R.string.rk_payment_method_validation_title);
        }

        views = new TwoFactorViews(view);
        views.digitWidget.setDigitCodeListener(this);

        // The keyboard is raised only when accessibility is off. The first digit is focused both
        // before and after showSoftInput.
        if (getActivity() != null && !isAccessibilityEnabled(getActivity())) {
            // focus first digit and show keyboard
            views.digitWidget.focusFirstDigit();
            InputMethodManager inputMethodManager = (InputMethodManager) views.digitWidget.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(views.digitWidget.getFirstDigitEditText(), InputMethodManager.SHOW_IMPLICIT);

            views.digitWidget.focusFirstDigit();
        }
    }

    void clearDigits() {
        views.digitWidget.clearDigits();
    }

    @Override
    public void onCodeCleared() {

    }

    @Override
    public void onCodeEntered(final String code) {
        verifyCode(code);
    }

    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // True whenever the system accessibility manager reports itself enabled, whichever service
        // turned it on.
        return accessibilityManager.isEnabled();
    }

    private void showError(String message, boolean keepCode) {
        // Without an activity no dialog is built and the error is dropped.
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(message);

        // With keepCode true, OK clears the digits so a new code can be typed; otherwise the OK
        // button leaves the screen.
        if (keepCode) {
            alertDialogBuilder.setPositiveButton(R.string.rk_ok, (dialog, which) -> clearDigits());
        } else {
            alertDialogBuilder.setPositiveButton(R.string.server_alert_dialog_error_without_retry_ok, (dialog, which) -> navigateBack());
        }

        alertDialogBuilder.show();
    }

}
