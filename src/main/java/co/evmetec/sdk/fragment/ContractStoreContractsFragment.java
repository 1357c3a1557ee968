/*
 * Lists the store contracts of the currently selected group and sends taps to the details or area
 * screens. The adapter is made in onCreate with a click listener and attached to the list once the
 * view exists; loadContracts fills it from repository LiveData tied to the view lifecycle.
 * Choosing a contract posts an analytics event with its formatted name before navigating.
 */
package co.evmetec.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.ContractNameFormatter;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.adapters.ContractListAdapter3;
import co.evmetec.sdk.analytics2.HOAnalyticEvent;
import co.evmetec.sdk.hravkav.ContractI;
import co.evmetec.sdk.repo.DataRepository;

public class ContractStoreContractsFragment extends Fragment {

    private ContractsViewHolder viewHolder;
    /**
     * Created in onCreate, so it outlives view recreation and is reattached in onViewCreated.
     */
    ContractListAdapter3 contractsAdapter;

    private final ContractListAdapter3.ContractClickListener contractListener = new ContractListAdapter3.ContractClickListener() {
        @Override
        public void onContractSelected(ContractI c) {
            ContractNameFormatter contractNameFormatter = new ContractNameFormatter(getContext());
            String name = contractNameFormatter.getContractName(c);
            appRepository().postAnalyticEvent(new HOAnalyticEvent("Charge now choose contract", name));
            openContractDetails(c.getId());
        }

        @Override
        public void onContractAreasRequested(ContractI c) {
            // Ignores the tap once the view is gone, so no navigation starts from a destroyed
            // screen.
            if (getView() == null) {
                return;
            }
            ScreenNavigator screenNavigator = new ScreenNavigator(getParentFragmentManager());
            // Passes the id of the contract's predefined contract, not the id used for the details
            // screen.
            screenNavigator.showContractAreas(c.getPredefinedContract().getId());
        }
    };

    public static ContractStoreContractsFragment newInstance() {
        Bundle args = new Bundle();
        ContractStoreContractsFragment fragment = new ContractStoreContractsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadContracts() {
        // The progress stays visible until the first emission; each emission hides it and replaces
        // the adapter's list.
        viewHolder.progressView.setVisibility(View.VISIBLE);
        appRepository().fetchStoreContractForSelectedGroup().observe(getViewLifecycleOwner(), (contracts -> {
            viewHolder.progressView.setVisibility(View.GONE);
            SdkLog.verbose("ContractStoreContracts", "contracts.size:" + contracts.size());
            contractsAdapter.setContracts(contracts);
        }));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contractsAdapter = new ContractListAdapter3(contractListener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The screen title follows the selected group name each time the view is created.
        String title = appRepository().getSelectedGroupName();
        getActivity().setTitle(title);

        View view = inflater.inflate(R.layout.rksdk_contract_store_contracts_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built before loadContracts, which uses the holder's progress view.
        viewHolder = new ContractsViewHolder(view);
        viewHolder.listView.setAdapter(contractsAdapter);
        loadContracts();
    }

    private void openContractDetails(int contractId) {
        ScreenNavigator screenNavigator = new ScreenNavigator(getParentFragmentManager());
        screenNavigator.showContractDetails(contractId);
    }

    private DataRepository appRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    static class ContractsViewHolder {

        View rootView;
        View progressView;
        ListView listView;

        ContractsViewHolder(View root) {
            rootView = root;
            progressView = root.findViewById(R.id.progress);
            listView = root.findViewById(R.id.contracts_list);
        }
    }
}
