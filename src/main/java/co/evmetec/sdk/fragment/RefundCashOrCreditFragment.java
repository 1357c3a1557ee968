/*
 * Offers a refund by credit card or by cash. The card option always opens the card-details screen,
 * while the cash option depends on the kiosk. The kiosk LiveData is observed from onViewCreated
 * with the view lifecycle as owner, and it sets haveBudget to the kiosk's cash-active flag. Until
 * a non-null kiosk arrives, a cash tap only logs a warning. After that, the tap opens the version
 * screen when cash is active, or shows a no-budget alert otherwise.
 */
package co.evmetec.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.network.v1.models.Kiosk;
import co.evmetec.sdk.viewmodel.KioskViewModel;

public class RefundCashOrCreditFragment extends Fragment {

    /**
     * Three states: null means no kiosk has arrived yet, so the cash action cannot decide.
     */
    private Boolean haveBudget;

    public RefundCashOrCreditFragment() {
        // Required empty public constructor
    }

    private void onCashActionClicked(@SuppressWarnings("unused") final View v) {

        // A tap before the kiosk loads does nothing visible.
        if (haveBudget == null) {
            SdkLog.warn("RKApplyProfileRefundCashOrCredit", "haveBudget == null");
            return;
        }

        if (haveBudget) {
            ScreenNavigator screenNavigator = new ScreenNavigator(getParentFragmentManager());
            screenNavigator.showVersionScreen();
        } else {
            showBudgetNotInitialized();
        }
    }

    private void observeKiosk() {
        KioskViewModel kioskViewModel = new ViewModelProvider(this).get(KioskViewModel.class);
        // Observed with the view's lifecycle, so the observer is removed when the view is
        // destroyed and added again in the next onViewCreated.
        kioskViewModel.getKiosk().observe(getViewLifecycleOwner(), kiosk -> {
            if (kiosk != null) {
                applyKiosk(kiosk);
            }
        });
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.rksdk_apply_profile_refund_cash_or_credit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.rksdk_apply_profile_refund_cash_or_credit_title);
        view.findViewById(R.id.credit_card_action).setOnClickListener(this::onCreditCardActionClicked);
        view.findViewById(R.id.cash_action).setOnClickListener(this::onCashActionClicked);
        observeKiosk();
    }

    public static RefundCashOrCreditFragment newInstance() {
        Bundle args = new Bundle();
        RefundCashOrCreditFragment fragment = new RefundCashOrCreditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void onCreditCardActionClicked(@SuppressWarnings("unused") final View v) {
        ScreenNavigator screenNavigator = new ScreenNavigator(getParentFragmentManager());
        screenNavigator.showCardDetailsScreen();
    }

    private void applyKiosk(Kiosk kiosk) {
        // A kiosk with cash inactive sets false, which makes the cash action show the no-budget
        // alert.
        haveBudget = null != kiosk && kiosk.isCashActive();
    }

    @VisibleForTesting
    void showBudgetNotInitialized() {
        // Skipped when detached; otherwise the dialog is tagged showAlertNoBudget in the parent
        // fragment manager.
        if (getActivity() != null) {
            new HODialogV2.Builder(getActivity(), 0)
                .setMessage(R.string.rksdk_apply_for_refund_cash_budget_not_initilized)
                .setPositiveButton(R.string.alert_max_cc_positive_button)
                .show(getParentFragmentManager(), "showAlertNoBudget",
                    (hoDialogV2, optionId) -> { });
        }
    }
}
