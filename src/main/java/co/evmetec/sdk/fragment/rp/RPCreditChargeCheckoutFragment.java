/*
 * Checkout summary shown before payment: it fills four text fields from the current contract state
 * and then sends the user on to the card or cash payment screen. Each text getter reads the state
 * from the repository and returns null when the state or the field it needs is missing; it logs a
 * warning when the state itself is missing. The pay button chooses the next screen from the
 * state's quantity field: 2 opens card payment, 1 opens cash payment, and any other value does
 * nothing.
 */
package co.evmetec.sdk.fragment.rp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.CurrencyFormatter;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.RpContractRepository;
import co.evmetec.sdk.repo.RpContractState;

import java.math.BigDecimal;

public class RPCreditChargeCheckoutFragment extends Fragment {

    private CheckoutViews views;

    static class CheckoutViews {
        private TextView detailsView;
        private TextView paymentView;
        private View payButton;
        TextView budgetView;
        TextView commissionView;

        CheckoutViews(View view) {
            detailsView = view.findViewById(R.id.credit_charge_checkout_details);
            paymentView = view.findViewById(R.id.credit_charge_checkout_payment);
            payButton = view.findViewById(R.id.credit_charge_checkout_action_pay);
            budgetView = view.findViewById(R.id.credit_charge_checkout_budget);
            commissionView = view.findViewById(R.id.credit_charge_checkout_commission);
        }

    }

    /**
     * Formats discountAmount through a BigDecimal; returns null when the state or discountAmount
     * is missing.
     */
    private String getPaymentText() {
        RpContractState chargeDetails = getChargeState().getCurrentContractState();
        if(chargeDetails == null){
            SdkLog.warn("RPChargeCheckout", "getCheckoutPaymentText:ravpassChargeDetails == null");
            return null;
        }

        if(chargeDetails.discountAmount == null)
            return null;

        return CurrencyFormatter.formatCurrency(new BigDecimal(chargeDetails.discountAmount), "ILS");
    }

    /**
     * Checks getPriceCents but formats getFinalPrice, which it joins with the contract code in the
     * details format. A ten-digit code such as 0521234567 becomes 052-1234567; any other code is
     * shown unchanged.
     */
    private String getDetailsText() {
        RpContractState chargeDetails = getChargeState().getCurrentContractState();
        if(chargeDetails == null){
            SdkLog.warn("RPChargeCheckout", "getCheckoutDetailsText:ravpassChargeDetails == null");
            return null;
        }

        if(chargeDetails.getPriceCents() == null)
            return null;

        String payment = CurrencyFormatter.formatCurrency(new BigDecimal(chargeDetails.getFinalPrice()), "ILS");
        String contractCode = chargeDetails.contractCode;

        if(contractCode == null)
            return null;

        // Ten-digit contract codes are shown as XXX-XXXXXXX
        if(contractCode.matches("\\d{10}"))
            contractCode = chargeDetails.contractCode.substring(0,3) + "-" + chargeDetails.contractCode.substring(3);
        return getString(R.string.rksdk_rp_credit_charge_checkout_details_format, payment, contractCode);
    }

    /**
     * Unlike the other getters, this one passes the Long cents value straight to the formatter
     * instead of wrapping it in a BigDecimal.
     */
    private String getBudgetText() {
        RpContractState chargeDetails = getChargeState().getCurrentContractState();
        if(chargeDetails == null){
            SdkLog.warn("RPChargeCheckout", "getCheckoutPaymentText:ravpassChargeDetails == null");
            return null;
        }

        Long finalPriceCentsLong = chargeDetails.getPriceCents();
        if(finalPriceCentsLong == null)
            return null;

        return CurrencyFormatter.formatCurrency(finalPriceCentsLong,"ILS");
    }

    private String getTotalText() {
        RpContractState chargeDetails = getChargeState().getCurrentContractState();
        if(chargeDetails == null){
            SdkLog.warn("RPChargeCheckout", "getCheckoutPaymentText:ravpassChargeDetails == null");
            return null;
        }

        if(chargeDetails.getFinalPrice() == null)
            return null;

        return CurrencyFormatter.formatCurrency(new BigDecimal(chargeDetails.getFinalPrice()), "ILS");
    }

    public static RPCreditChargeCheckoutFragment newInstance() {
        Bundle args = new Bundle();
        RPCreditChargeCheckoutFragment fragment = new RPCreditChargeCheckoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rksdk_rp_credit_charge_checkout, container, false);
        views = new CheckoutViews(view);
        views.payButton.setOnClickListener((v) -> onPayClick());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The title is set on the host activity each time the view is created.
        getActivity().setTitle(R.string.rksdk_rp_credit_charge_checkout_title);
        updateViews();
    }

    /**
     * Returns early if no view exists yet. The fields are filled crosswise: paymentView gets the
     * price-cents text, budgetView the final-price text and commissionView the discountAmount
     * text.
     */
    private void updateViews() {
        if (views == null) {
            return;
        }
        String detailsText = getDetailsText();
        views.detailsView.setText(detailsText);
        String budgetText = getBudgetText();
        views.paymentView.setText(budgetText);
        String priceText = getTotalText();
        views.budgetView.setText(priceText);
        String paymentText = getPaymentText();
        views.commissionView.setText(paymentText);
    }

    private void onPayClick() {
        // Needs a current contract state, since it is dereferenced without a check.
        int paymentOption = getChargeState().getCurrentContractState().quantity;
        if(paymentOption == 2)
            new RpFragmentNavigator(getParentFragmentManager())
                    .showCheckoutWithCreditCard();
        else if(paymentOption == 1)
            new RpFragmentNavigator(getParentFragmentManager())
                    .showCheckoutWithCash();
    }

    /**
     * The contract state comes from the SdkManager data repository on every call.
     */
    RpContractRepository getChargeState() {
        return getAppRepo().getCardSettingsRepo();
    }

    DataRepository getAppRepo(){
        return SdkManager.getInstance().getDataRepository();
    }
}
