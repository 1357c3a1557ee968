/*
 * Cash checkout screen: it shows the price of the current contract state and takes a digit code,
 * which it sends to the contract repository for confirmation. Code entry is enabled only after the
 * KioskViewModel observer delivers a kiosk and updateBudgetState finds that the kiosk has cash
 * active and a budget that covers the price. When the widget reports a full code, the input is
 * cleared, the keyboard is hidden and the code is submitted. The repository's SyncFlag answer then
 * opens the charge-done or charge-failed screen through RpFragmentNavigator.
 */
package co.evmetec.sdk.fragment.rp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.CurrencyFormatter;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.network.v1.models.Kiosk;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.RpContractRepository;
import co.evmetec.sdk.repo.RpContractState;
import co.evmetec.sdk.repo.SyncFlag;
import co.evmetec.sdk.ui.hoponui.DigitCodeWidget;
import co.evmetec.sdk.viewmodel.KioskViewModel;

import java.math.BigDecimal;

public class RPCashChargeCheckoutFragment extends Fragment {

    private CashViews views;

    /**
     * Looks up the price text, the digit-code widget and the progress view once for each inflated
     * layout.
     */
    static class CashViews {

        private TextView priceView;
        DigitCodeWidget digitCodeWidget;
        private View progressView;

        public CashViews(View view) {
            priceView = view.findViewById(R.id.price);
            digitCodeWidget = view.findViewById(R.id.digitCodeWidget);
            progressView = view.findViewById(R.id.progress);
        }

        public void setPrice(String priceText) {
            priceView.setText(priceText);
        }
    }

    /**
     * Returns null when there is no contract state or no price. BigDecimal.valueOf goes through
     * Double.toString, so a price of 12.5 is formatted from exactly 12.5, and 0.1 from 0.1 rather
     * than from its long binary expansion.
     */
    private String getPriceText() {
        RpContractState chargeDetails = getChargeState().getCurrentContractState();
        if(chargeDetails == null){
            SdkLog.warn("RPChargeCheckoutCash", "getPriceText:ravpassChargeDetails == null");
            return null;
        }

        Double currentBudget = chargeDetails.getPrice();
        if(currentBudget == null)
            return null;

        return CurrencyFormatter.formatCurrency(BigDecimal.valueOf(currentBudget), "ILS");
    }

    /**
     * The input is cleared and the keyboard hidden before the code is submitted, so a second code
     * can't be typed while the first is being checked. submitCode also disables the widget. A
     * cleared code triggers nothing.
     */
    DigitCodeWidget.DigitCodeListener digitCodeListener = new DigitCodeWidget.DigitCodeListener() {
        @Override
        public void onCodeEntered(String code) {
            resetInput();
            hideKeyboard();
            submitCode(code);
        }

        @Override
        public void onCodeCleared() { }
    };

    /**
     * Needs the fragment to be attached and its view to exist, since getActivity and getView are
     * dereferenced without checks.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * The arguments bundle is empty; the screen reads everything it shows from the shared
     * repository.
     */
    public static RPCashChargeCheckoutFragment newInstance() {
        Bundle args = new Bundle();
        RPCashChargeCheckoutFragment fragment = new RPCashChargeCheckoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rksdk_rp_credit_charge_checkout_cash, container, false);
        views = new CashViews(view);
        // The listener is attached here, before onViewCreated starts observing the kiosk.
        views.digitCodeWidget.setDigitCodeListener(digitCodeListener);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Observation is tied to the view lifecycle, so updates stop when the view is destroyed,
        // and a new view receives the latest kiosk again.
        observeKiosk();
        views.setPrice(getPriceText());
    }

    /**
     * Last non-null kiosk delivered by the observer; updateBudgetState reads it.
     */
    private Kiosk kiosk;

    /**
     * Returns silently when the state or price is missing; the widget then keeps its previous
     * enabled state. A missing kiosk or budget, or inactive cash, disables entry. With price 30 and budget 25 entry is disabled,
     * and equal amounts enable it.
     */
    private void updateBudgetState() {
        RpContractState chargeDetails = getChargeState().getCurrentContractState();
        if (chargeDetails == null) {
            return;
        }

        if (chargeDetails.getPrice() == null)
            return;

        if (kiosk == null || kiosk.getBudget() == null || !kiosk.isCashActive()){
            views.digitCodeWidget.setEnabled(false);
            return;
        }

        double currentBudget = chargeDetails.getPrice();
        boolean enoughBudget = currentBudget <= kiosk.getBudget().doubleValue();
        views.digitCodeWidget.setEnabled(enoughBudget);
        // The keyboard is shown and the first digit focused whether or not entry was enabled.
        showKeyboard();
    }

    /**
     * ViewModelProvider(this) scopes the KioskViewModel to this fragment. Null emissions are
     * skipped, so the previous kiosk and the widget's current state stay in place.
     */
    private void observeKiosk() {
        KioskViewModel kvm = new ViewModelProvider(this).get(KioskViewModel.class);
        kvm.getKiosk().observe(getViewLifecycleOwner(), (k) -> {
            if (k != null) {
                this.kiosk = k;
                updateBudgetState();
            }
        });
    }

    /**
     * toggleSoftInput flips the keyboard's current visibility, so onCodeEntered follows this call
     * with hideKeyboard to make sure the keyboard ends up hidden.
     */
    void resetInput() {
        views.digitCodeWidget.clearDigits();
        InputMethodManager imm = (InputMethodManager) views.digitCodeWidget.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        views.digitCodeWidget.focusFirstDigit();
    }

    private void showKeyboard(){
        // Focus is requested before and after showing the keyboard, so the first digit holds focus
        // once the keyboard is shown.
        views.digitCodeWidget.focusFirstDigit();

        InputMethodManager imm = (InputMethodManager) views.digitCodeWidget.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = views.digitCodeWidget.findFocus();
        imm.showSoftInput(focused != null ? focused : views.digitCodeWidget, InputMethodManager.SHOW_FORCED);
        views.digitCodeWidget.focusFirstDigit();
    }

    /**
     * Shows progress and disables entry while the repository checks the code. Every emission hides
     * the progress. A null flag stops there and leaves entry disabled; an enabled flag opens the
     * done screen; any other flag re-enables entry and then opens the failed screen. Each call
     * adds a new observer on the LiveData returned for that code.
     */
    private void submitCode(String code) {
        views.progressView.setVisibility(View.VISIBLE);
        views.digitCodeWidget.setEnabled(false);
        LiveData syncFlagLD = getChargeState().getContractStatus(code);
        syncFlagLD.observe(getViewLifecycleOwner(), (status -> {
            views.progressView.setVisibility(View.GONE);
            SyncFlag flag = (SyncFlag) status;
            if(flag == null) return;
            if(flag.enabled) {
                showSuccess();
            } else {
                views.digitCodeWidget.setEnabled(true);
                showFailure();
            }
        }));
    }

    private void showFailure() {
        new RpFragmentNavigator(getParentFragmentManager())
                .showChargeFailed();
    }

    /**
     * The contract state comes from the SdkManager singleton's data repository on every call and
     * is not cached in the fragment.
     */
    RpContractRepository getChargeState() {
        return getAppRepo().getCardSettingsRepo();
    }

    DataRepository getAppRepo(){
        return SdkManager.getInstance().getDataRepository();
    }

    private void showSuccess() {
        new RpFragmentNavigator(getParentFragmentManager())
                .showChargeDone();
    }
}
