/*
 * Lists the top-level contract groups and opens the next screen when one is tapped. onCreate
 * creates the adapter once; onViewCreated sets the title according to student status, binds the
 * list and starts observing the groups. Each emission replaces the adapter's groups. A tap stores
 * the chosen primary group in the data repository before navigating, so the next screen can read
 * it from there.
 */
package co.evmetec.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.adapters.ContractListAdapter2;
import co.evmetec.sdk.database.entity.GroupTree;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.RavkavRepository;

public class ContractStoreMainFragment extends Fragment {
    private static final String TAG = "RKContractStoreMain";
    private ContractStoreViews contractStoreViews;
    /**
     * Created in onCreate, so it survives view recreation and is attached again to each new list.
     */
    ContractListAdapter2 contractListAdapter;

    /**
     * A standalone group goes straight to its contracts even if it has sub-groups. Otherwise
     * sub-groups are shown when there is at least one, and contracts when there are none. Any item
     * that is not a GroupTree throws.
     */
    private void onContractSelected(AdapterView<?> parent, View view, int position, long id) {
        Object obj = contractListAdapter.getItem(position);
        if (obj instanceof GroupTree) {
            GroupTree primaryGroup = (GroupTree) obj;
            getAppRepository().storeContractGroupSelected(primaryGroup.primaryGroup);
            if (primaryGroup.primaryGroup.isStandalone) {
                new ScreenNavigator(getParentFragmentManager()).showGroupContracts();
            } else if (primaryGroup.subGroups.size() > 0) {
                new ScreenNavigator(getParentFragmentManager()).showSubGroups();
            } else {
                new ScreenNavigator(getParentFragmentManager()).showGroupContracts();
            }
        } else {
            throw new RuntimeException();
        }
    }

    private RavkavRepository getContractRepository() {
        return getAppRepository().getPredefinedRepo();
    }

    public static ContractStoreMainFragment newInstance() {
        Bundle args = new Bundle();
        ContractStoreMainFragment fragment = new ContractStoreMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The progress view hides only when a non-empty list arrives. An empty emission leaves it
     * showing, but it is still passed to the adapter so the list is cleared.
     */
    private void observeContractGroups() {
        contractStoreViews.progressView.setVisibility(View.VISIBLE);
        getAppRepository().fetchContractPrimaryGroups().observe(getViewLifecycleOwner(), primaryGroups -> {
            if (primaryGroups.size() > 0) {
                contractStoreViews.progressView.setVisibility(View.GONE);
            }
            SdkLog.verbose(TAG, "primaryGroups.size:" + primaryGroups.size());
            contractListAdapter.setGroups(primaryGroups);
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contractListAdapter = new ContractListAdapter2();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rksdk_contract_store_main, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title depends on whether the contract repository reports an active student.
        if (getContractRepository().isStudentActive()) {
            getActivity().setTitle(R.string.rk_select_contract_type_for_student);
        } else {
            getActivity().setTitle(R.string.rk_select_contract_type);
        }
        contractStoreViews = new ContractStoreViews(view);
        contractStoreViews.primaryGroupList.setAdapter(contractListAdapter);
        contractStoreViews.primaryGroupList.setOnItemClickListener(this::onContractSelected);
        observeContractGroups();
    }

    private DataRepository getAppRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    static class ContractStoreViews {
        View rootView;
        View progressView;
        ListView primaryGroupList;

        ContractStoreViews(View root) {
            this.rootView = root;
            this.progressView = root.findViewById(R.id.progress);
            this.primaryGroupList = root.findViewById(R.id.primary_group_list);
        }
    }
}
