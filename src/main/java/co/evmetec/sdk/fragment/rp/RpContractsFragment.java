/*
 * Shows the contracts of the type picked on the previous screen, in an expandable list grouped by
 * transport type. The type comes from the shared contract state: onViewCreated shows its name and
 * hands it to the adapter, which also gets this fragment as its click callback. Picking a contract
 * stores it with its transport type in the repository and opens the contract checkout screen,
 * which reads the selection back from that state.
 */
package co.evmetec.sdk.fragment.rp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.R;
import co.evmetec.sdk.ContentFormatter;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.adapters.rp.RpContractsAdapter;
import co.evmetec.sdk.network.v1.models.rp.RPContract;
import co.evmetec.sdk.network.v1.models.rp.RPContractTransportType;
import co.evmetec.sdk.network.v1.models.rp.RPContractType;
import co.evmetec.sdk.repo.RpContractRepository;
import co.evmetec.sdk.repo.RpContractState;
import co.evmetec.sdk.repo.DataRepository;

public class RpContractsFragment extends Fragment implements RpContractsAdapter.Callback
{
    /**
     * View reference, cleared in onDestroyView so the destroyed view hierarchy is not held while
     * the fragment sits on the back stack.
     */
    private ExpandableListView contractList;
    /**
     * Created in onCreate and dropped only in onDestroy, so it outlives view recreation when the
     * fragment returns from the back stack.
     */
    private RpContractsAdapter adapter;
    private View progressBar;

    public static RpContractsFragment newInstance()
    {

        final Bundle args = new Bundle();
        final RpContractsFragment fragment = new RpContractsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    RpContractRepository getStore() {
        return getRepo().getCardSettingsRepo();
    }

    RpContractState getSelection() {
        return getStore().getCurrentContractState();
    }

    DataRepository getRepo() {
        return SdkManager.getInstance().getDataRepository();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        adapter = new RpContractsAdapter();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.rp_rk_contracts, container, false);
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        adapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contractList = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_bar);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.rp_contracts_fragment_title);
        }
        contractList = view.findViewById(R.id.rp_contract_list);
        // Passing null removes the default expand and collapse arrow from group rows.
        contractList.setGroupIndicator(null);


        View rpProfileContainer = view.findViewById(R.id.rp_profile_container);

        TextView profileText = rpProfileContainer.findViewById(R.id.img_rp_profile_text);
        profileText.setText(ContentFormatter.getProfileTitle(getActivity()));


        View rpContractTypeContainer = view.findViewById(R.id.rp_contract_type_container);

        TextView selectedContractTypeText = rpContractTypeContainer.findViewById(R.id.rp_contract_type_name);
        // Requires the contract type to be set in the shared state beforehand;
        // RpContractTypesFragment does that before navigating here.
        selectedContractTypeText.setText(getContractType().name);

        adapter.setOnContractClickListener(this);
        contractList.setAdapter(adapter);
        adapter.setContractType(getContractType());
    }

    RPContractType getContractType() {
        return getSelection().contractType;
    }

    @Override
    public void onGroupToggled(Boolean isChecked, RPContractTransportType transportTypeGroup) {

    }

    @Override
    public void onContractClick(RPContractTransportType transportType, RPContract rpContract) {
        // The contract is stored before navigation so the checkout screen finds it when it binds
        // in onViewCreated.
        getStore().addContract(transportType, rpContract);
        new RpFragmentNavigator(getParentFragmentManager()).showContractCheckout();
    }
}
