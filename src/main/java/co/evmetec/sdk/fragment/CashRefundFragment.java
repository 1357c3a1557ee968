/*
 * Shows the pending refund amount and lets the user type a cash refund amount into a digit-code
 * widget. Once a kiosk with cash active arrives, the widget is enabled and the keyboard is shown.
 * A completed code is sent to the profile repository. If the repository allows it, a predefined
 * top-up follows, and its success opens the card-write step. Any failure shows one general error
 * dialog. The view holder made in onCreateView is shared by every step, so none of them may run
 * before the view exists.
 */
package co.evmetec.sdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.CurrencyFormatter;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.network.v1.models.Kiosk;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.ProfileDataRepository;
import co.evmetec.sdk.ui.hoponui.DigitCodeWidget;
import co.evmetec.sdk.viewmodel.KioskViewModel;

/**
 * Use #newInstance() to get an instance
 */
public class CashRefundFragment extends Fragment {
    /**
     * Made in onCreateView. Every method that touches the progress view or the widget goes through
     * it.
     */
    private CashRefundViewHolder viewHolder;
    /**
     * The last non-null kiosk given by the view model. Null kiosks are ignored, so this keeps the
     * previous value rather than being reset.
     */
    private Kiosk kiosk;
    /**
     * Attached to the widget in onCreateView. The entered code is a parameter, so clearing the
     * digits first does not lose it before submitAmount runs.
     */
    DigitCodeWidget.DigitCodeListener digitCodeListener = new DigitCodeWidget.DigitCodeListener() {
        @Override
        public void onCodeEntered(String code) {
            resetInput();
            hideKeyboard();
            submitAmount(code);
        }

        @Override
        public void onCodeCleared() {//Nop
        }
    };

    private ProfileDataRepository getPredefinedRepo() {
        return getRepository().getProfileDataRepository();
    }

    /**
     * The repository's pending count is treated as a cents value and formatted in ILS. When the
     * repository has no value, the error is logged and null is returned.
     */
    private String formatPrice() {
        Integer refund = getPredefinedRepo().getPendingCount();

        if (refund == null) {
            SdkLog.error("RKApplyForProfileRefundCash", "refundCents == null");
            return null;
        }

        // Unboxing is done only after the null check, so a missing count cannot throw here.
        int refundCents = refund;

        return CurrencyFormatter.formatCurrency(refundCents, "ILS");
    }

    private void hideKeyboard() {
        // Hiding needs both an activity for the service and the fragment's root view for its
        // window token. When either is missing, nothing is done.
        if (getActivity() == null || getView() == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * The arguments bundle is empty. The fragment reads no arguments.
     */
    public static CashRefundFragment newInstance() {
        Bundle args = new Bundle();
        CashRefundFragment fragment = new CashRefundFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void onCashRefundFailed() {
        showGeneralError();
    }

    /**
     * Called only when the submitted amount's result has retryEnabled set. The observer is bound
     * to the view lifecycle, so it stops once the view is gone. Error 0 goes to the card-write
     * step. Any other error code is logged and shown as the general error.
     */
    private void onRefundRegistered() {
        viewHolder.progressView.setVisibility(View.VISIBLE);
        getRepository().topupPredefined().observe(getViewLifecycleOwner(), repo -> {
            viewHolder.progressView.setVisibility(View.GONE);
            if (repo.error == 0) {
                ScreenNavigator screenNavigator = new ScreenNavigator(getParentFragmentManager());
                screenNavigator.showCardWriteStep();
            } else {
                SdkLog.error("RKApplyForProfileRefundCash", "refundRegistered:topupPredefined:fail");
                onRegisterFailed();
            }
        });
    }

    private void onRegisterFailed() {
        showGeneralError();
    }

    /**
     * The button's click callback is empty, so the dialog only closes.
     */
    private void showGeneralError() {
        HODialogV2.Builder builder = new HODialogV2.Builder(getActivity(), 0);
        builder.setMessage(R.string.rksdk_general_error_message)
                .setPositiveButton(R.string.alert_max_cc_positive_button)
                .show(getParentFragmentManager(), "generalError", (dialog, which) -> {
                });
    }

    private void showKeyboard() {
        // Focus is set before the request so that findFocus can return the first digit field. If
        // nothing inside the widget has focus, the widget itself receives the keyboard.
        viewHolder.digitCodeWidget.focusFirstDigit();
        InputMethodManager imm = (InputMethodManager) viewHolder.digitCodeWidget.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = viewHolder.digitCodeWidget.findFocus();
        imm.showSoftInput(focused != null ? focused : viewHolder.digitCodeWidget, InputMethodManager.SHOW_FORCED);
        viewHolder.digitCodeWidget.focusFirstDigit();
    }

    private void observeKiosk() {
        // The view model is scoped to this fragment, so it survives a view being recreated while
        // the fragment lives.
        ViewModelProvider provider = new ViewModelProvider(this);
        KioskViewModel viewModel = provider.get(KioskViewModel.class);
        viewModel.getKiosk().observe(getViewLifecycleOwner(), loadedKiosk -> {
            if (loadedKiosk != null) {
                this.kiosk = loadedKiosk;
                updateCashButton();
            }
        });
    }

    /**
     * Also package-visible, not only called from the listener. It clears the digits and toggles
     * the soft input, then refocuses the first digit.
     */
    void resetInput() {
        viewHolder.digitCodeWidget.clearDigits();

        InputMethodManager imm = (InputMethodManager) viewHolder.digitCodeWidget.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        viewHolder.digitCodeWidget.focusFirstDigit();
    }

    DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.rksdk_apply_profile_refund_cash, container, false);

        viewHolder = new CashRefundViewHolder(view);
        viewHolder.digitCodeWidget.setDigitCodeListener(digitCodeListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the fragment is attached to an activity at this point.
        getActivity().setTitle(R.string.rksdk_apply_profile_refund_cash_or_credit_title);

        // Set once per view creation. A null from formatPrice is passed straight to the text view.
        viewHolder.setPrice(formatPrice());

        observeKiosk();
    }

    private void updateCashButton() {
        // The widget is enabled only when a kiosk is present and reports cash as active. The
        // keyboard is shown in both cases.
        boolean enableButton = this.kiosk != null && kiosk.isCashActive();
        viewHolder.digitCodeWidget.setEnabled(enableButton);
        showKeyboard();
    }

    private void submitAmount(String amount) {
        // The widget is disabled while the request runs. A null result only hides the progress and
        // leaves the widget disabled. A result with retryEnabled false enables the widget again
        // and shows the error, so the user can type another amount.
        viewHolder.progressView.setVisibility(View.VISIBLE);
        viewHolder.digitCodeWidget.setEnabled(false);
        getPredefinedRepo().observeDocument(amount)
                .observe(getViewLifecycleOwner(), result -> {
                    viewHolder.progressView.setVisibility(View.GONE);
                    if (result == null) return;

                    if (result.retryEnabled) {
                        onRefundRegistered();
                    } else {
                        viewHolder.digitCodeWidget.setEnabled(true);
                        onCashRefundFailed();
                    }
                });
    }

    /**
     * Looks up the price text, the digit widget and the progress view once per inflated layout.
     */
    static class CashRefundViewHolder {
        private final TextView priceView;
        private final View progressView;
        DigitCodeWidget digitCodeWidget;

        public CashRefundViewHolder(View view) {
            priceView = view.findViewById(R.id.price);
            digitCodeWidget = view.findViewById(R.id.digitCodeWidget);
            progressView = view.findViewById(R.id.progress);
        }

        public void setPrice(String price) {
            priceView.setText(price);
        }
    }
}
