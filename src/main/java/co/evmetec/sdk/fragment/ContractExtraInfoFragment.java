/*
 * Shows extra details for one contract, found by an int id read from the fragment arguments: its
 * reform areas, the operators serving it, and a button that opens a map of its predefined
 * contract. onCreate reads the id and creates the two adapters. onCreateView inflates the layout
 * and binds those adapters to the view holder's lists. onActivityCreated starts three LiveData
 * observations that fill the adapters as data arrives. The observed contract is kept in a field so
 * that the map click can use its predefined contract id.
 */
package co.evmetec.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.adapters.AgencyAdapter;
import co.evmetec.sdk.adapters.ContractAdapter;
import co.evmetec.sdk.adapters.ReformAreaAdapter;
import co.evmetec.sdk.hravkav.ContractI;
import co.evmetec.sdk.ui.hoponui.OpenExpandableList;
import co.evmetec.sdk.viewmodel.AgencyViewModel;
import co.evmetec.sdk.viewmodel.CouponViewModel;

@Deprecated
public class ContractExtraInfoFragment extends Fragment implements View.OnClickListener {
  //======================================================================================
  //============================== Fields ================================================
  //======================================================================================
  private int contractId;
  /**
   * Rebuilt in onCreateView, and written by the contract observer, so it must exist before
   * observeContract runs.
   */
  private ContractViewHolder viewHolder;
  private AgencyAdapter operatorsAdapter;
  private ReformAreaAdapter reformAreasAdapter;
  /**
   * Holds the latest value from the contract LiveData. It is null until that loads, or when the
   * emitted value is null, and onClick reads it.
   */
  private ContractI contract;

  //======================================================================================
  //============================ Initialization functions ================================
  //======================================================================================
  /**
   * @param contractId
   *     The contract id
   */
  public static ContractExtraInfoFragment newInstance(final int contractId) {
    final Bundle args = new Bundle();
    // onCreate reads the id back under this key. Without arguments it logs an error, and
    // contractId stays 0.
    args.putInt("RKContractId", contractId);
    final ContractExtraInfoFragment fragment = new ContractExtraInfoFragment();
    fragment.setArguments(args);
    return fragment;
  }

  // gets the reform areas (zones) of the contract
  private void loadReformAreas() {
    new ViewModelProvider(this)
        .get(CouponViewModel.class)
        .fetchRavkavArea(contractId)
        .observe(this, loadedResults -> {
          // Results without a reformAreas list are ignored, so the adapter keeps the areas it
          // already had.
          if (null != loadedResults && null != loadedResults.reformAreas) {
            reformAreasAdapter.setAreas(loadedResults.reformAreas);
          }
        });
  }

  private void observeContract(){
    new ViewModelProvider(this).get(CouponViewModel.class)
        .fetchContract(contractId)
        .observe(this, contract -> {
          // Stored even when null, so a later null emission makes the map click return without
          // navigating.
          ContractExtraInfoFragment.this.contract = contract;

          if (contract != null) {
            int maxNumOfUses = ContractAdapter.calculateMaxNumberOfPayments(contract);

            // Only counts above one are passed to the holder; for example, a result of 1 or 0 is
            // ignored.
            if (maxNumOfUses > 1) {
              viewHolder.setMaxNumberOfPayments(maxNumOfUses);
            }

            // Operator ids come from the predefined contract; without one, this emission gives the
            // adapter no agency ids.
            if (contract.getPredefinedContract() != null) {
              operatorsAdapter.setAgencyIds(contract.getPredefinedContract().getOperators());
            }
          }
        });
  }

  /**
   * Observes the list of operators
   */
  private void observeOperators() {
    new ViewModelProvider(this)
        .get(AgencyViewModel.class)
        .fetchAgency()
        .observe(this, agencyListResponseV1Resource ->
            operatorsAdapter.setAgencies(agencyListResponseV1Resource.data.agencies));
  }

  //======================================================================================
  //============================= Inheritance ============================================
  //======================================================================================
  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The three observations are independent, and each uses this fragment as lifecycle owner, so
    // each one ends when the fragment is destroyed.
    observeContract();
    observeOperators();
    loadReformAreas();
  }

  @Override
  public void onClick(final View view) {
    // Only the map action is handled; any other view routed here does nothing.
    if (view.getId() == R.id.action_map) {
      if (contract == null || contract.getPredefinedContract() == null) {
        return;
      }
      // The map fragment replaces the container that holds this fragment's view, found through the
      // parent's id, so getView() must be non-null here.
      final int containerId = ((ViewGroup) getView().getParent()).getId();
      if (getFragmentManager() != null) {
        // The transaction goes on the back stack, so pressing back returns to this screen.
        getFragmentManager().beginTransaction()
            .replace(containerId, PredefinedMapFragment.newInstance(contract.getPredefinedContract().getId()), "Areas")
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .addToBackStack("backStackContractAreas")
            .commit();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // Missing arguments are only logged, and contractId then keeps its default 0 for all three
    // fetches.
    if (args == null) {
      SdkLog.error("RKContractExtraInfo", "onCreate:getArguments() == null");
    } else {
      contractId = args.getInt("RKContractId");
    }
    reformAreasAdapter = new ReformAreaAdapter();
    // The adapters are created here, before any view exists, so the observers can fill them and
    // the same instances survive view recreation.
    operatorsAdapter = new AgencyAdapter();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    final View v =
        inflater.inflate(R.layout.rk_contract_extra_info, container, false);
    viewHolder = new ContractViewHolder(v);

    // Lays the operators out in a single horizontal row.
    LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    viewHolder.operatorsRecycler.setLayoutManager(llm);

    viewHolder = new ContractViewHolder(v);
    viewHolder.operatorsRecycler.setAdapter(operatorsAdapter);
    viewHolder.areaNamesList.setAdapter(reformAreasAdapter);

    v.findViewById(R.id.action_map).setOnClickListener(this);

    return v;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    operatorsAdapter = null;
  }

  /**
   * Finds the views of rk_contract_extra_info once, so the fragment can reach them without
   * repeated lookups.
   */
  static class ContractViewHolder {
    final OpenExpandableList areaNamesList;
    View extraInfoButton;
    View extraInfoContainer;
    private final RecyclerView operatorsRecycler;
    private View progressBar;

    public ContractViewHolder(View view) {
      areaNamesList = view.findViewById(R.id.areaNamesListView);
      extraInfoButton = view.findViewById(R.id.extra_info_action);
      extraInfoContainer = view.findViewById(R.id.extra_info_container);
      operatorsRecycler = view.findViewById(R.id.operators_recycler);
      progressBar = view.findViewById(R.id.progress_bar);
    }

    public void setMaxNumberOfPayments(int maxNumOfUses) {
      // Intentionally does nothing
    }
  }
}
