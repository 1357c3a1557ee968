/*
 * Lists coupons and code coupons, and routes taps on them to other screens. onCreate creates the
 * adapter, registers this fragment as its click listener, and starts observing the coupon list and
 * the agencies from CouponViewModel, so data can arrive before any view exists. onCreateView then
 * attaches that same adapter to the RALinearLayout and refreshes it. A tapped code coupon is
 * stored as the selected coupon in the coupon repository before the contract-details-by-date
 * screen opens. The balance entry opens the contracts search. The adapter can also ask this
 * fragment to load a contract by id and get it back through a callback.
 */
package co.evmetec.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.adapters.CouponsAdapter;
import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.network.v1.models.CodeCoupon;
import co.evmetec.sdk.repo.CouponRepository;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.ui.hoponui.RALinearLayout;
import co.evmetec.sdk.viewmodel.CouponViewModel;

public class CouponsFragment extends Fragment implements CouponsAdapter.CouponClickListener{


    /**
     * Created once in onCreate and kept across view recreation, so the observers always fill the
     * instance that the view shows.
     */
    private CouponsAdapter couponsAdapter;

    //======================================================================================
    //========================= Repository / Dao / ViewModels retrieval ====================
    //======================================================================================
    private CouponRepository getCouponRepository(){
        // Goes through getRepository, the single place where the SdkManager singleton is
        // consulted.
        return getRepository().getCouponRepository();
    }

    //======================================================================================
    //=============================== Observing retrieved data =============================
    //======================================================================================
    private void observeResourceData(){
        new ViewModelProvider(this)
            .get(CouponViewModel.class)
            .fetchAgency()
            .observe(this, values -> couponsAdapter.setAgencies(values.data.agencies));
    }

    private void observeCoupons(){
        ViewModelProvider provider = new ViewModelProvider(this);
        CouponViewModel viewModel = provider.get(CouponViewModel.class);
        // Each emission replaces the adapter's coupon list.
        viewModel.fetchCouponsAndCodeCoupons().observe(this, coupons -> couponsAdapter.setCoupons(coupons));
    }

    @VisibleForTesting
    DataRepository getRepository(){
        return SdkManager.getInstance().getDataRepository();
    }

    /**
     * A public no-argument constructor, which the fragment framework needs to recreate the
     * fragment.
     */
    public CouponsFragment() {
    }

    //======================================================================================
    //================================= Events handling ====================================
    //======================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        couponsAdapter = new CouponsAdapter();
        couponsAdapter.setListener(this);
        // Observing here, with the fragment as owner, subscribes once per fragment instance rather
        // than once per created view.
        observeCoupons();
        observeResourceData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            getActivity().setTitle(R.string.rk_title_activity_coupons);
        }
        final View layout;
        layout = inflater.inflate(R.layout.rk_coupons_content, container, false);
        RALinearLayout recyclerView = layout.findViewById(R.id.couponsRecycler);
        if (couponsAdapter != null) {
            recyclerView.setAdapter(couponsAdapter);
            // Refreshes the rows for data that arrived before the view was attached.
            couponsAdapter.notifyDataSetChanged();
        }
        return layout;
    }

    //===================================================================================
    //===================================== Interface callbacks =========================
    //===================================================================================
    @Override
    public void onCodeCouponClicked(CodeCoupon codeCoupon) {
        // Stores the selection in the repository before navigating, so it is in place when the
        // next screen is created.
        getCouponRepository().setSelectedCoupon(codeCoupon);
        // Uses the parent fragment manager, so the host of this fragment places the next screen.
        ScreenNavigator screenNavigator = new ScreenNavigator(getParentFragmentManager());
        screenNavigator.showContractDetailsByDate();
    }

    @Override
    public void onBalanceClicked() {
        ScreenNavigator screenNavigator = new ScreenNavigator(getParentFragmentManager());
        screenNavigator.showContractsSearch();
    }

    @Override
    public void loadContract(int id, final CouponsAdapter.ContractLoadCallback callback){
        ViewModelProvider provider = new ViewModelProvider(this);
        CouponViewModel viewModel = provider.get(CouponViewModel.class);
        // Each call adds another observer for this id that lives until the fragment is destroyed,
        // so the callback can fire again whenever that contract LiveData emits.
        viewModel.fetchContract(id).observe(this, new Observer<ContractF>() {
            @Override
            public void onChanged(ContractF contractF){
                // A null callback is tolerated, and the observation is still registered.
                if (callback != null) {
                    callback.onContractLoaded(contractF);
                }
            }
        });
    }

}
