/*
 * Presents the contract chosen earlier in the flow and lets the user pick a payment route.
 * onCreateView inflates the layout, caches its widgets in a ContractViews holder and wires the
 * cash and credit card buttons to the matching navigator screens. onViewCreated then sets the
 * title and profile text and calls bindContract, which reads the selected contract from the SDK's
 * shared contract repository state. The contract must therefore be stored in that state before
 * this fragment is shown, as RpContractsFragment does before opening it.
 */
package co.evmetec.sdk.fragment.rp;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.evmetec.sdk.R;
import co.evmetec.sdk.ContentFormatter;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.network.v1.models.rp.RPContract;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.repo.RpContractRepository;
import co.evmetec.sdk.repo.RpContractState;
import co.evmetec.sdk.repo.DataRepository;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RpContractCheckoutFragment extends Fragment {

    /**
     * Widget holder built in onCreateView; bindContract returns early while it is still null.
     */
    private ContractViews views;

    public static RpContractCheckoutFragment newInstance() {
        return new RpContractCheckoutFragment();
    }

    /**
     * Each payment button replaces this screen in the shared content container and pushes the
     * change on the parent back stack, so back returns here.
     */
    private void openCashCheckout() {
        new RpFragmentNavigator(getParentFragmentManager()).showCheckoutWithCash();
    }

    private void openCreditCardCheckout() {
        new RpFragmentNavigator(getParentFragmentManager()).showCheckoutWithCreditCard();
    }

    private void bindContract() {
        if (views == null) return;
        // The selection is read fresh from the repository on every bind instead of being kept in a
        // field.
        RPContract selectedContract = getSelection().getRpContract();

        if (selectedContract == null) {
            SdkLog.error("RPContractCheckout", "updateCheckoutText: selectedContract == null");
            return;
        }

        views.name.setText(selectedContract.name);
        views.description.setText(selectedContract.description);
        views.price.setText(ContentFormatter.formatShekels(getActivity(), selectedContract.priceCents));
        views.priceAfterDiscount.setText(ContentFormatter.formatShekels(getActivity(), selectedContract.priceAfterDiscount));

        // The full price and the discounted price are shown side by side; the strike-through marks
        // the full price as superseded.
        views.price.setPaintFlags(views.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        Date startDate  = selectedContract.getValidityFromAsDate();
        // Locale.ENGLISH keeps the digits fixed whatever the device locale, giving day, month and
        // four-digit year joined by dots.
        DateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
        if (startDate != null) {
            views.startDateText.setText(sdf.format(startDate));
        }
        Date endDate = selectedContract.getValidityUntilAsDate();
        if(endDate != null) {
            views.endDateText.setText(sdf.format(endDate));
        }

        // The date picker action is hidden only when both validity bounds are known. If either
        // bound is missing, the action stays visible and that date's text keeps its layout value.
        if (startDate != null && endDate != null) {
            views.selectDateAction.setVisibility(View.GONE);
        }
    }

    /**
     * Looked up through the SdkManager singleton on each call, so the fragment keeps no reference
     * to the repository.
     */
    DataRepository getRepo() {
        return SdkManager.getInstance().getDataRepository();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.rp_contract_checkout_fragment, container, false);

        views = new ContractViews(view);
        views.cashButton.setOnClickListener((v) -> openCashCheckout());
        views.creditCardButton.setOnClickListener((v) -> openCreditCardCheckout());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.rk_contract_info);
        }

        View rpProfileContainer = view.findViewById(R.id.rp_profile_container);

        TextView profileText = rpProfileContainer.findViewById(R.id.img_rp_profile_text);
        profileText.setText(ContentFormatter.getProfileTitle(getActivity()));

        bindContract();
    }

    private RpContractState getSelection() {
        return getStore().getCurrentContractState();
    }

    RpContractRepository getStore() {
        return getRepo().getCardSettingsRepo();
    }

    /**
     * Finds each view once. Name, description and prices are searched inside the header container;
     * the buttons and date fields are searched in the whole fragment view.
     */
    static class ContractViews {
        private final TextView name;
        private final TextView description;
        private final TextView price;
        private final TextView priceAfterDiscount;
        private final Button cashButton;
        private final Button creditCardButton;
        private final View endDateGroup;
        private final TextView startDateText;
        private final TextView endDateText;
        private final View selectDateAction;

        ContractViews(View view) {
            View contractHeader = view.findViewById(R.id.rp_header_container);
            name = contractHeader.findViewById(R.id.contract_name);
            description = contractHeader.findViewById(R.id.contract_description);
            price = contractHeader.findViewById(R.id.contract_price);
            priceAfterDiscount = contractHeader.findViewById(R.id.contract_price_after_discount);
            cashButton = view.findViewById(R.id.rp_contract_checkout_cash);
            creditCardButton = view.findViewById(R.id.rp_contract_checkout_credit_card);
            endDateGroup = view.findViewById(R.id.end_date_group);
            startDateText = view.findViewById(R.id.contract_details_select_start_date_text);
            endDateText = view.findViewById(R.id.contract_details_select_end_date_text);
            selectDateAction = view.findViewById(R.id.rp_contract_details_select_date_action);

        }
    }
}
