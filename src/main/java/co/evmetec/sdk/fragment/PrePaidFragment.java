/*
 * Lists pre-order contracts and, when one is chosen, asks the repository to buy it, then opens the
 * card-writing step or shows an error dialog. The adapter lives from onCreate to onDestroy, while
 * progressView belongs to the view and is cleared in onDestroyView. The fragment also serves as
 * the error dialog's result listener and does nothing for any option.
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
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.adapters.PreOrderAdapter;
import co.evmetec.sdk.network.v1.models.PreOrderContractV1;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.HOReportError;
import co.evmetec.sdk.repo.PreOrderHolder;
import co.evmetec.sdk.viewmodel.CouponViewModel;

import java.util.ArrayList;

public class PrePaidFragment extends Fragment implements HODialogV2.ResultListener {

    private PreOrderAdapter adapter;
    private View progressView;

    /**
     * Each emission replaces the adapter's list; the observation stops with the view.
     */
    private void loadPrePaid() {
        new ViewModelProvider(this)
                .get(CouponViewModel.class)
                .fetchPreOrderContracts()
                .observe(getViewLifecycleOwner(),
                        (ArrayList<PreOrderContractV1> preOrderContractV1s) -> {
                            adapter.setContracts(preOrderContractV1s);
                        });
    }

    public static PrePaidFragment newInstance() {
        Bundle args = new Bundle();
        PrePaidFragment fragment = new PrePaidFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new PreOrderAdapter();
        // Every row tap goes to onContractSelected.
        adapter.setListener(this::onContractSelected);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rk_pre_paid_fragment, container, false);
        ListView listView = view.findViewById(R.id.pre_paid_list);
        listView.setAdapter(adapter);
        progressView = view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released here because the adapter was made in onCreate.
        adapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view since it belongs to the inflated layout.
        progressView = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadPrePaid();
    }

    private void onContractSelected(PreOrderContractV1 contract) {
        PreOrderHolder holder = new PreOrderHolder();
        holder.contract = contract;
        // Progress shows until the purchase result arrives; codes other than 0 and 3 only hide it.
        progressView.setVisibility(View.VISIBLE);
        appRepository().buyRavkavWithPreOrder(holder).observe(this, result -> {
            progressView.setVisibility(View.GONE);
            switch (result.code) {
                case 0:
                    // holder.contract is the selected contract, so the id and the card data come
                    // from the same entry.
                    openRavKavPurchase(String.valueOf(holder.contract.id), contract.productId, contract.ravKavType, contract.ravKavCode);
                    break;
                case 3:
                    // The error is reported to the repository before the dialog is shown.
                    appRepository().reportError(new HOReportError("write service open connection"));
                    new HODialogV2.Builder(getActivity(), 0)
                            .setTitle(R.string.server_alert_dialog_error_without_retry_title)
                            .setMessage(R.string.server_alert_dialog_error_without_retry_message_no_error_number)
                            .setPositiveButton(R.string.server_alert_dialog_error_without_retry_ok)
                            .show(getParentFragmentManager(), "DialogPurchaseRavKavError", PrePaidFragment.this);
                    break;
            }
        });
    }

    @Override
    public void onOptionSelected(String dialogTag, int option) {

    }

    private void openRavKavPurchase(String contractId, String productId, String ravKavType, String ravKavCode) {
        // productId must be a decimal integer string: "42" becomes 42, while null or non-numeric
        // text makes parseInt throw NumberFormatException.
        int intProductId = Integer.parseInt(productId);
        new ScreenNavigator(getParentFragmentManager()).showCardWriteWithData(contractId, intProductId, ravKavType, ravKavCode);
    }

    private DataRepository appRepository() {
        return SdkManager.getInstance().getDataRepository();
    }
}
