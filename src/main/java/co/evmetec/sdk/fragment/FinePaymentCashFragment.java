/*
 * Lets the user pay a fine in cash by entering a digit code, and shows the fine amount taken from
 * the config. onCreateView builds the view holder and registers this fragment as the code
 * listener. onActivityCreated then focuses the first digit, raises the keyboard and observes the
 * config for the amount. When a full code arrives, the entry is cleared, the keyboard hidden, and
 * the code sent to payFine as a token. The response then opens a done or fail dialog, or shows the
 * wrong-PIN message. All these steps share the holder, which is set only once the view is created.
 */
package co.evmetec.sdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.TokenHolder;
import co.evmetec.sdk.ui.hoponui.DigitCodeWidget;
import co.evmetec.sdk.viewmodel.ConfigViewModel;

public class FinePaymentCashFragment extends Fragment implements DigitCodeWidget.DigitCodeListener {

    //======================================================================================
    //============================== Fields ================================================
    //======================================================================================
    private FinePaymentViewHolder holder;

    /**
     * Resets the widget for another attempt: it empties the digits, toggles the soft keyboard,
     * refocuses the first digit and hides any wrong-PIN message.
     */
    private void clearPinEntry() {
        holder.digitCodeWidget.clearDigits();
        InputMethodManager service = (InputMethodManager) holder.digitCodeWidget.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than forcing it open, so the
        // outcome depends on whether the keyboard was already showing.
        service.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        holder.digitCodeWidget.focusFirstDigit();
        holder.wrongPinView.setVisibility(View.GONE);
    }

    //======================================================================================
    //================================ Repository & Dao retrieval ==========================
    //======================================================================================
    private DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    private void hideKeyboard() {
        if(getActivity() != null){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(getView() != null){
                // Hides the keyboard using the root view's window token; if the activity or the
                // view is gone, nothing is hidden.
                imm.hideSoftInputFromWindow(getView().getWindowToken(),0);
            }
        }
    }

    private void focusPinInput() {
        holder.digitCodeWidget.focusFirstDigit();
        InputMethodManager service = (InputMethodManager) holder.digitCodeWidget.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        service.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        holder.digitCodeWidget.focusFirstDigit();
    }

    private void subscribeFineDetails() {
        // Observed with the fragment as owner. Each non-null config updates the price text, and a
        // null one only logs a warning.
        new ViewModelProvider(this).get(ConfigViewModel.class).fetchConfig().observe(this, fineDetails -> {
            if (fineDetails == null) {
                SdkLog.warn("FinePayment", "subscribeFineDetails:finePaymentFineDetailsRepo == null");
            } else {
                // fineAmount is shown as given, with no formatting here.
                holder.priceView.setText(fineDetails.fineAmount);
            }
        });
    }

    //======================================================================================
    //============================= Inheritance ============================================
    //======================================================================================
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the holder is already set when the widget is focused.
        focusPinInput();
        subscribeFineDetails();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_fine_payment_cash_2, container, false);
        holder = new FinePaymentViewHolder(layout);
        holder.digitCodeWidget.setDigitCodeListener(this);
        return layout;
    }

    private void payWithCash(String pin) {
        // The entered code is sent as the token of a TokenHolder.
        TokenHolder th = new TokenHolder();
        th.token = pin;

        // The progress view stays visible until the first response arrives; a null response also
        // hides it.
        holder.progressView.setVisibility(View.VISIBLE);
        getRepository().payFine(th).observe(this, response -> {
            if (holder == null) {
                SdkLog.warn("FinePayment", "buyWithCash:vHolder == null");
            } else {
                holder.progressView.setVisibility(View.GONE);
                if (null == response) {
                    SdkLog.warn("FinePayment", "buyWithCash:response == null");
                } else if (response.active) {
                    new PaymentNavigator(getParentFragmentManager()).showDoneDialog();
                } else if (response.count != 1) {
                    new PaymentNavigator(getParentFragmentManager()).showFailDialog();
                } else {
                    holder.wrongPinView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onCodeEntered(String code) {
        // Clearing happens before the request, so the digits are already empty when the wrong-PIN
        // message appears. clearPinEntry toggles the keyboard, and hideKeyboard then closes it.
        clearPinEntry();
        hideKeyboard();
        payWithCash(code);
    }

    @Override
    public void onCodeCleared() {
        // Not used
    }

    /**
     * Caches the layout's price, digit widget, progress and wrong-PIN views.
     */
    static class FinePaymentViewHolder {

        private TextView priceView;
        DigitCodeWidget digitCodeWidget;
        View progressView;
        View wrongPinView;

        public FinePaymentViewHolder(View view) {
            priceView = view.findViewById(R.id.price);
            digitCodeWidget = view.findViewById(R.id.digitCodeWidget);
            progressView = view.findViewById(R.id.progress);
            wrongPinView = view.findViewById(R.id.wrong_pin_code);
        }
    }
}
