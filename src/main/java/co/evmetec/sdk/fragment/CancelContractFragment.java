/*
 * Shows one card contract passed in through the fragment arguments and lets the user send a
 * request to cancel it. newInstance stores the contract under the "RKCancelContract" key, and
 * onCreate reads it back. onCreateView builds the view holder and wires the cancel button, and
 * onViewCreated fills the plan fields and starts loading the agency list for the badge. Tapping
 * cancel builds a request from the contract's dates and transfer-contract fields, sends it through
 * the shared data repository, and changes the screen according to the profileId of the result. The
 * contract and the view holder are cleared in onDestroy and onDestroyView.
 */
package co.evmetec.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.hravkav.TransferContract;
import co.evmetec.sdk.network.v1.AgencyListResponse;
import co.evmetec.sdk.network.v1.AgencyV1;
import co.evmetec.sdk.network.v1.requests.PreMamashCancelContractRequest;
import co.evmetec.sdk.repo.CardContractDisplay;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.ui.hoponui.RoundedTextView;
import co.evmetec.sdk.viewmodel.CouponViewModel;

import java.util.ArrayList;
import java.util.Locale;

public class CancelContractFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in onCreateView and set to null in onDestroyView, so it can be used only while the
     * fragment has a view.
     */
    private CancelContractViews views;
    /**
     * Read from the arguments in onCreate and cleared in onDestroy; it stays null when the
     * fragment was created without arguments, and then onViewCreated fills nothing.
     */
    private CardContractDisplay display;
    /**
     * Filled by the agency observer once the list arrives; until then it is null, which findAgency
     * treats as no match.
     */
    private ArrayList<AgencyV1> agencies;

    /**
     * The key must match the one read in onCreate; storing the contract as a Parcelable in the
     * arguments lets it be restored when the fragment is recreated.
     */
    public static CancelContractFragment newInstance(CardContractDisplay display) {
        Bundle args = new Bundle();
        args.putParcelable("RKCancelContract", display);
        CancelContractFragment fragment = new CancelContractFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The button and the description are hidden and the wait view is shown before the request goes
     * out, so the cancel action cannot be tapped again while a request is pending. Expects display
     * and its transferContract to be set.
     */
    private void sendCancelRequest() {
        views.cancelButtonContainer.setVisibility(View.GONE);
        views.cancelWait.setVisibility(View.VISIBLE);
        views.cancelDescription.setVisibility(View.GONE);
        CardContractDisplay d = display;
        String upd_validityStartDate = d.updatedValidityStartDate;
        String saleDate=d.saleDate;
        String validityEndDate=d.updatedValidityEndDate;
        TransferContract tc = d.transferContract;
        int provider= tc.provider;
        int customerProfile =tc.customerProfile;
        int shareCode=tc.shareCode;
        int ettA=tc.ettA;
        int ettB=tc.ettB;
        int contractIndex= d.contractIndex;
        // The event id is optional: a contract with no last event sends null to the builder.
        Integer contractEventIdentifier = tc.getLastEvent() != null ? d.transferContract.getLastEvent().eventId : null;

        PreMamashCancelContractRequest req = new PreMamashCancelContractRequest.Builder().setValidityStartDate(upd_validityStartDate).setSaleDate(saleDate).setValidityEndDate(validityEndDate)
                .setProvider(provider).setCustomerProfile(customerProfile).setShareCode(shareCode).setEttA(ettA).setEttB(ettB).setContractIndex(contractIndex)
                .setEventId(contractEventIdentifier).build();

        // Every result callback hides the wait view and the description container, even when the
        // result is null.
        getStationRepository().cancelContract(req).observe(this, (c) -> {
            views.cancelWait.setVisibility(View.GONE);
            views.cancelDescriptionContainer.setVisibility(View.GONE);
            if (c!=null) {
                // profileId selects the outcome: 0 moves on to the card-write screen, 1 shows the
                // text carried in profileName, and 5 shows a fixed string resource. Any other
                // value, or a null result, leaves the screen with neither the button nor a
                // message.
                switch(c.profileId) {
                    case 0:
                        new ScreenNavigator(getParentFragmentManager()).showCardWrite();
                        break;
                    case 1:
                        views.cantCancelContainer.setVisibility(View.VISIBLE);
                        views.cantCancelExplanation.setText(c.profileName);
                        break;
                    case 5:
                        views.cantCancelContainer.setVisibility(View.VISIBLE);
                        views.cantCancelExplanation.setText(R.string.rk_fail_reason_open_write_service);
                        break;
                }
            }
        });
    }

    /**
     * ViewModelProvider scoped to this fragment returns the same CouponViewModel for as long as
     * the fragment lives. The agency list is observed with the view lifecycle owner, so updates
     * stop once the view is destroyed.
     */
    private void observeAgency() {
        CouponViewModel vm = new ViewModelProvider(this).get(CouponViewModel.class);
        vm.fetchAgency().observe(getViewLifecycleOwner(), (resource) -> {
            if (resource==null) return;
            AgencyListResponse agencyResponse = resource.data;
            // Returns without a change on a null resource, null data or a null agency list, so the
            // badge keeps its layout defaults.
            if (agencyResponse==null || agencyResponse.agencies==null) return;
            agencies = agencyResponse.agencies;
            // The badge is filled only when the list contains the contract's provider id.
            AgencyV1 badgeAgency = findAgency(display.transferContract.provider);
            if (badgeAgency!=null) {
                views.agencyBadge.setText(badgeAgency.agencyName);
                int c = badgeAgency.getColor();
                views.agencyBadge.setRoundedBackgroundColor(c);
            }
        });
    }

    /**
     * Only the cancel action is registered with this listener, and the id check ignores any other
     * view.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_contract_action) {
            sendCancelRequest();
        }
    }

    /**
     * Missing arguments are only logged, and display stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            display = args.getParcelable("RKCancelContract");
        } else {
            SdkLog.error("CancelContractFragment", "onCreate getArguments() ==null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.rk_cancel_contract, container, false);
        views = new CancelContractViews(v);
        views.cancelAction.setOnClickListener(this);

        // The title is set only while the fragment is attached to an activity.
        if(getActivity() != null) {
            getActivity().setTitle(R.string.rk_card_content_row_cancel_contract);
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        display = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        views = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returns early when no contract was passed in.
        if (display==null || views==null) {
            return;
        }
        views.planTitle.setText(display.contractName);
        TransferContract tc = display.transferContract;
        // provider 2: show the contract's start and end station names
        if (tc.provider==2 && tc.contractValidityStartStation>0 && tc.contractValidityEndStation> 0) {
            long start=tc.contractValidityStartStation;
            long end = tc.contractValidityEndStation;
            // Both station ids are resolved to names through the repository. If either name is
            // missing, the description becomes INVISIBLE rather than GONE, so the layout keeps its
            // space. The format puts the start name before the arrow: start "A" and end "B" give
            // "A ← B".
            String startName= getStationRepository().getTrainStationName(start);
            String endtName= getStationRepository().getTrainStationName(end);
            if (startName!=null && endtName!=null){
                views.planDescription.setText(String.format(Locale.getDefault(),
                        "%s \u2190 %s", startName, endtName));
                views.planDescription.setVisibility(View.VISIBLE);
            } else{
                views.planDescription.setVisibility(View.INVISIBLE);
            }

        } else if (display.contractComments.length()>0) {
            // Otherwise the description falls back to contractComments when it is non-empty. This
            // expects contractComments to be non-null.
            views.planDescription.setText(display.contractComments);
            views.planDescription.setVisibility(View.VISIBLE);
        } else {
            views.planDescription.setVisibility(View.INVISIBLE);
        }
        // Same rule for the profile line: shown when non-empty, otherwise INVISIBLE. This expects
        // contractProfile to be non-null.
        if (display.contractProfile.length()>0) {
            views.planProfile.setText(display.contractProfile);
            views.planProfile.setVisibility(View.VISIBLE);
        } else {
            views.planProfile.setVisibility(View.INVISIBLE);
        }

        views.planBalance.setText(display.balance);
        views.planBalanceType.setText(display.balanceType);
        // The balance and balance-type views are enabled only for a valid contract.
        if (display.isValid) {
            views.planBalanceType.setEnabled(true);
            views.planBalance.setEnabled(true);
        } else {
            views.planBalanceType.setEnabled(false);
            views.planBalance.setEnabled(false);
        }
        views.planBalance.setText(display.balance);
        // Started last, so display and views are both in place before the badge callback can run.
        observeAgency();
    }

    /**
     * Linear search that returns the first agency whose agencyId equals id, or null when the list
     * is not loaded yet or has no match.
     */
    private AgencyV1 findAgency(int id) {
        if (agencies==null) return null;
        for (AgencyV1 agency: agencies) {
            if (agency.agencyId == id) {
                return agency;
            }
        }
        return null;
    }


    /**
     * Every repository call goes through the SdkManager singleton instead of a held reference.
     */
    private DataRepository getStationRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    /**
     * Looks up all the screen's views once from the inflated layout, so the fragment code does not
     * repeat the findViewById calls.
     */
    private static class CancelContractViews {
        final View contractRow;
        final TextView planTitle;
        final TextView planDescription;
        final TextView planProfile;
        final TextView planBalance;
        final TextView planBalanceType;
        final RoundedTextView agencyBadge;
        final TextView cancelAction;
        final View cantCancelContainer;
        final TextView cantCancelExplanation;
        final View cancelWait;
        final View cancelButtonContainer;
        final TextView cancelDescription;
        final View cancelDescriptionContainer;

        public CancelContractViews(View v) {
            contractRow = v.findViewById(R.id.contract_row_ll);
            planTitle =  v.findViewById(R.id.plan_title);
            planDescription =  v.findViewById(R.id.plan_description);
            planProfile = v.findViewById(R.id.plan_profile);
            planBalance = v.findViewById(R.id.plan_balance);
            planBalanceType = v.findViewById(R.id.plan_balance_type);
            agencyBadge = v.findViewById(R.id.agency);
            cancelAction = v.findViewById(R.id.cancel_contract_action);
            cancelWait = v.findViewById(R.id.cancel_contract_wait);
            cancelButtonContainer = v.findViewById(R.id.cancel_contract_button_container);
            cantCancelExplanation = v.findViewById(R.id.contract_cant_be_cancelled_explaination);
            cantCancelContainer = v.findViewById(R.id.contract_cant_be_cancelled);
            cancelDescription = v.findViewById(R.id.cancel_contract_description);
            cancelDescriptionContainer = v.findViewById(R.id.cancel_contract_description_container);


        }
    }
}
