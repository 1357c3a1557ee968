/*
 * Shows the store contracts of the currently selected group in an expandable list, titled with the
 * group name read from the shared data repository. The adapter is built once in onCreate with an
 * action listener, attached to the list each time a view is created, and filled when the
 * repository's contract data emits. Picking a contract posts an analytics event and opens its
 * details screen. Asking for its areas opens the areas screen for the contract's predefined id.
 * Both go through a navigator on the parent fragment manager.
 */
package co.evmetec.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.ContractNameFormatter;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.adapters.ContractAdapter2;
import co.evmetec.sdk.analytics2.HOAnalyticEvent;
import co.evmetec.sdk.hravkav.ContractI;
import co.evmetec.sdk.repo.DataRepository;

public class ContractStoreFragment extends Fragment {

    private GroupedViews views;

    public static ContractStoreFragment newInstance() {

        Bundle args = new Bundle();

        ContractStoreFragment fragment = new ContractStoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created in onCreate, so it outlives view recreation; onViewCreated attaches it to whichever
     * list is current.
     */
    ContractAdapter2 contractAdapter;

    private final ContractAdapter2.ContractActionListener contractListener = new ContractAdapter2.ContractActionListener() {
        @Override
        public void onToggled(@NonNull Boolean isOn) {

        }

        @Override
        public void onShowContractAreas(@NonNull ContractI contract) {
            // Ignores the request when there is no view, so navigation only starts while the
            // fragment is showing.
            if (getView() == null) {
                return;
            }
            ScreenNavigator navigator = new ScreenNavigator(getParentFragmentManager());
            navigator.showContractAreas(contract.getPredefinedContract().getId());
        }


        @Override
        public void onContractSelected(@NonNull ContractI contract) {

            ContractNameFormatter formatter = new ContractNameFormatter(getContext());
            String contractFullName = formatter.getContractFullName(contract);
            // analytic
            HOAnalyticEvent event = new HOAnalyticEvent("Charge now choose contract", contractFullName);
            // The event label pairs the fixed action text with the contract's formatted full name,
            // and it is posted before navigating to the details screen.
            getRepositories().postAnalyticEvent(event);
            openContract(contract.getId());
        }
    };



    /**
     * Shows the progress view until the first emission. Observing with the view lifecycle owner
     * ends the subscription when the view is destroyed, so a recreated view starts a fresh one and
     * never writes into old views.
     */
    private void observeContracts() {
        views.progressView.setVisibility(View.VISIBLE);
        getRepositories().fetchStoreContractForSelectedGroup().observe(getViewLifecycleOwner(), contracts -> {
            views.progressView.setVisibility(View.GONE);
            SdkLog.verbose("ContractStoreContracts", "contracts.size:" + contracts.size());
            contractAdapter.setContracts(contracts);
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contractAdapter = new ContractAdapter2(contractListener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rksdk_contract_store_grouped_contract_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before observeContracts, which reads views.progressView.
        views = new GroupedViews(view);
        views.contractsList.setAdapter(contractAdapter);

        // plan title
        String savedTitle = getRepositories().getSelectedGroupName();
        views.planTitle.setText(savedTitle);

        //observe contracts
        observeContracts();

    }

    private void openContract(int cardId) {
        new ScreenNavigator(getParentFragmentManager()).showContractDetails(cardId);
    }

    private DataRepository getRepositories() {
        return SdkManager.getInstance().getDataRepository();
    }

    /**
     * Looks up the layout's child views once per inflated view.
     */
    static class GroupedViews {
        View rootView;
        private TextView planTitle;
        View progressView;
        ExpandableListView contractsList;

        GroupedViews(@NonNull View rootView) {
            this.rootView = rootView;
            planTitle = rootView.findViewById(R.id.plan_title);
            progressView = rootView.findViewById(R.id.progress);
            contractsList = rootView.findViewById(R.id.contracts_list);
        }
    }
}
