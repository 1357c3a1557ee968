/*
 * Lists the available contract types and routes the user onward by each type's group. The adapter
 * is made in onCreate and kept across view recreation. onCreateView inflates the list, attaches
 * the adapter and observes the repository's contract types with the view lifecycle; each emission
 * refills the adapter and hides the progress bar. A tap stores the chosen type in the shared
 * contract state, which the next screen reads.
 */
package co.evmetec.sdk.fragment.rp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.evmetec.sdk.R;
import co.evmetec.sdk.ContentFormatter;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.adapters.rp.RpContractTypesAdapter;
import co.evmetec.sdk.network.v1.models.rp.RPContractType;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.repo.RpContractRepository;
import co.evmetec.sdk.repo.DataRepository;

public class RpContractTypesFragment extends Fragment implements AdapterView.OnItemClickListener
{
    private RpContractTypesAdapter adapter;
    private View progressBar;

    public static RpContractTypesFragment newInstance()
    {
        return new RpContractTypesFragment();
    }

    private void subscribeContractTypes()
    {
        SdkLog.debug("RPContractsStoreFragment", "subscribeRPContractTypes");
        // LiveData delivers the current value on subscription if one is already loaded, so a
        // cached list appears at once. Until the first emission the progress bar stays visible.
        getStore().getContractTypes().observe(getViewLifecycleOwner(), rpContractTypes -> {
            adapter.setContractTypes(rpContractTypes);
            progressBar.setVisibility(View.GONE);
        });
    }

    DataRepository getRepo() {
        return SdkManager.getInstance().getDataRepository();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        adapter = new RpContractTypesAdapter();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.rp_rk_contracts_types, container, false);
        progressBar = view.findViewById(R.id.progress_bar);
        getActivity().setTitle(R.string.rp_contracts_types_fragment_title);

        final ListView contractTypesListView = (ListView) view.findViewById(R.id.rp_contract_types_list);
        contractTypesListView.setOnItemClickListener(this);
        contractTypesListView.setAdapter(adapter);

        // The root view takes focus itself, and it needs touch-mode focusability to accept it.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        View rpProfileContainer = view.findViewById(R.id.rp_profile_container);

        TextView profileText = rpProfileContainer.findViewById(R.id.img_rp_profile_text);
        profileText.setText(ContentFormatter.getProfileTitle(getActivity()));

        subscribeContractTypes();
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        adapter = null;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Only clicks from the contract types list are handled; any other AdapterView using this
        // listener is ignored.
        if (parent.getId() == R.id.rp_contract_types_list)
        {
            onContractTypesItemClick(position);
        }
    }

    RpContractRepository getStore() {
        return getRepo().getCardSettingsRepo();
    }

    private void onContractTypesItemClick(final int index)
    {

        // The cast relies on the adapter's items being RPContractType.
        final RPContractType selectedContractType = (RPContractType) adapter.getItem(index);

        // The type is written before navigating because RpContractsFragment reads it back from the
        // same state in onViewCreated, both to show its name and to fill its adapter.
        getStore().getCurrentContractState().contractType = selectedContractType;
        RPContractType.RPContractGroupType groupType = selectedContractType.groupType;

        // CONTRACT leads to the contract list and BUDGET to free amount entry. Any other group
        // value only records the selection and stays on this screen.
        if (groupType == RPContractType.RPContractGroupType.CONTRACT) {
            new RpFragmentNavigator(getParentFragmentManager()).showContracts();
        }
        else if (groupType == RPContractType.RPContractGroupType.BUDGET) {
            new RpFragmentNavigator(getParentFragmentManager()).showEnterAmount();
        }
    }
}
