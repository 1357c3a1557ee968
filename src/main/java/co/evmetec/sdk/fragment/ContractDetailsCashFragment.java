/*
 * Lets the user pay for one contract by typing a budget code, either as a normal cash purchase or
 * as a compensation top-up, and shows the price that will be charged. The factory methods pack the
 * contract id, start time and optional extras into arguments that onCreate reads; onViewCreated
 * then focuses the digit widget and starts observing the kiosk and the contract. When the widget
 * reports a full code, buyWithCash builds a ContractPriceInfo from the observed contract and the
 * arguments and subscribes purchaseObserver, which branches on the result code. The contract, the
 * kiosk and the progress dialog slot in views are shared between these callbacks.
 */
package co.evmetec.sdk.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.CurrencyFormatter;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.adapters.ContractAdapter;
import co.evmetec.sdk.hravkav.ContractI;
import co.evmetec.sdk.hravkav.RKParser;
import co.evmetec.sdk.network.v1.models.Kiosk;
import co.evmetec.sdk.repo.ContractPriceInfo;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.PurchaseResult;
import co.evmetec.sdk.repo.WarCompensationRepository;
import co.evmetec.sdk.ui.hoponui.DigitCodeWidget;
import co.evmetec.sdk.viewmodel.CouponViewModel;
import co.evmetec.sdk.viewmodel.KioskViewModel;

import java.math.BigDecimal;

public class ContractDetailsCashFragment extends Fragment implements DigitCodeWidget.DigitCodeListener {

    private static final String TAG = "ContractDetailsCash";
    /**
     * Bundle keys shared by both factory methods and onCreate; the flex price key is written only
     * when a price is given, and the compensation key only by newWarCompensationInstance.
     */
    private static final String ARG_START_TIME = "longStartTime";
    private static final String ARG_CONTRACT_ID = "RKContractId";
    private static final String ARG_FLEX_CONTRACT_PRICE = "RKFlexContractPrice";
    private static final String ARG_COUPON_INSTITUTE_CODE = "extraIntCouponInstituteCode";
    private static final String ARG_WAR_COMPENSATION = "WarCompensation";
    /**
     * Null until the contract LiveData first emits a non-null value; buyWithCash logs and returns
     * while it is null.
     */
    private ContractI contract;
    private int contractId;
    private long startTime;
    private PriceViewHolder views;
    private int couponInstituteCode;
    /**
     * Null means no flex price; when set it replaces the displayed price and becomes the
     * purchase's priceOverride.
     */
    private Integer flexPrice;
    /**
     * Last non-null kiosk seen; while it is null, the missing-budget message formats a budget of
     * 0.
     */
    private Kiosk kiosk;
    private boolean warCompensation = false;

    public ContractDetailsCashFragment() {
    }

    private void hideKeyboard() {
        // Needs an attached activity and a created view, which holds when it is reached through
        // onCodeEntered.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * The progress dialog only closes, and the back stack only pops to "cashFragment" inclusive,
     * when the file's stored time is later than this download's start, i.e. a fresh file.
     * The contracts refresh runs on every emission, including null.
     */
    private void downloadContracts() {
        String title = getString(R.string.rk_progress_download_contracts_title);
        String message = getString(R.string.rk_progress_download_contracts_message);
        views.progressDialog = ProgressDialog.show(getContext(), title, message);
        // Taken before subscribing so that only cache info stamped after this call counts as the
        // new download.
        long startDownloadTime = System.currentTimeMillis();
        appRepository().getCacheInfo("contracts.json").observe(
                this,
                result -> {
                    if (result != null) {
                        if (result.startTime > startDownloadTime) {
                            views.progressDialog.dismiss();
                            getParentFragmentManager().popBackStack("cashFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }
                    appRepository().refreshRavKavContracts();
                }
        );
    }

    private void showStaleContractDialog() {
        final Activity activity = getActivity();
        // A detached fragment has no activity, so no dialog appears and the stale result has only
        // dismissed the progress.
        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.rk_alert_text_stale_contract)
                    .setPositiveButton(R.string.rk_alert_text_stale_contract_action_update, (dialog, which) -> {
                        downloadContracts();
                    })
                    .setNegativeButton(R.string.rk_cancel, (dialog, which) -> {
                        dialog.dismiss();
                    }).show();
        }
    }

    /**
     * Handles purchase result codes. Every result first dismisses the progress dialog. 0 continues to
     * card writing, 2 is a load failure, 3 is a write-service failure, 8 a missing budget, 9 an
     * invalid code, and 11 a stale contract. Any other code only dismisses the progress dialog.
     */
    private final Observer<PurchaseResult> purchaseObserver = result -> {
        // Relies on buyWithCash having put a dialog in views.progressDialog before it subscribed
        // this observer.
        views.progressDialog.dismiss();
        switch (result.code) {
            case 2:
                String failure = result.message;
                if (failure == null) {
                    failure = getString(R.string.rk_loading_failed_message);
                }
                new HODialogV2.Builder(getActivity(), 0)
                        .setTitle(R.string.rk_loading_failed)
                        .setMessage(failure)
                        .setPositiveButton(R.string.rk_ok)
                        .show(getParentFragmentManager(), "dialogError", (o, extra) -> {
                        });
                break;
            case 0:
                showPurchaseFlow();
                break;
            case 8:
                // Example: with no kiosk yet the message shows a budget of 0 formatted as ILS;
                // otherwise it shows the kiosk's budget.
                final String budget = kiosk == null
                        ? CurrencyFormatter.formatCurrency(0L, "ILS")
                        : CurrencyFormatter.formatCurrency(kiosk.getBudget(), "ILS");
                String message = getString(R.string.rk_contract_details_cash_alert_missing_budget_message_format, budget);

                new HODialogV2.Builder(getActivity(), 0)
                        .setTitle(R.string.rk_contract_details_cash_alert_missing_budget_title)
                        .setMessage(message).setPositiveButton(R.string.rk_ok)
                        .show(getParentFragmentManager(), "dialogError", (o, extra) -> {

                        });
                break;
            case 3:
                // Code 3 uses a plain AlertDialog whose only button dismisses it, leaving the user
                // on this screen.
                new AlertDialog.Builder(getActivity()).setMessage(R.string.rk_fail_reason_open_write_service).setPositiveButton(R.string.rk_ok, new DismissOnClickListener(this)).show();
                break;
            case 9:

                new HODialogV2.Builder(getActivity(), 0)
                        .setTitle(R.string.rk_contract_details_cash_invalide_code_title)
                        .setMessage(R.string.rk_contract_details_cash_invalide_code_message)
                        .setPositiveButton(R.string.rk_ok)
                        .show(getParentFragmentManager(), "dialogError", ((o, extra) -> {

                        }));
                break;
            case 11:
                showStaleContractDialog();
                break;
        }
    };

    private void focusDigitInput() {
        views.digitCodeWidget.focusFirstDigit();
        InputMethodManager imm = (InputMethodManager) views.digitCodeWidget.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so it shows the keyboard only if it was
        // hidden; the first digit is focused again afterwards.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        views.digitCodeWidget.focusFirstDigit();
    }

    private void observeContract() {
        new ViewModelProvider(this).get(CouponViewModel.class)
                .fetchContract(contractId).observe(getViewLifecycleOwner(), contractI -> {
            if (contractI == null) {
                return;
            }
            contract = contractI;
            // Price precedence: the compensation flag first, then a flex price, then the adapter's
            // standard display.
            if (warCompensation) {
                Double average = contractPurchaseRepository().getCompensationAmount();
                final double price;
                if (warCompensation && average != null) {
                    // Converts cents to currency units, subtracts the compensation amount and
                    // floors at zero: 2500 cents with an amount of 10.0 gives 15.0, and with 30.0
                    // gives 0.0. A null amount shows the full price.
                    double contractPrice = ((double) contract.getPriceCents()) / 100.0;
                    price = contractPrice > average.doubleValue() ? contractPrice - average.doubleValue() : 0.0;
                } else {
                    price = ((double) contract.getPriceCents()) / 100.0;
                }
                views.setPrice(CurrencyFormatter.formatCurrency(new BigDecimal(price), "ILS"));
            } else if (flexPrice != null) {
                views.setPrice(RKParser.getDecimalPriceWithSign(getContext(), flexPrice));
            } else {
                views.setPrice(ContractAdapter.getPriceDisplay(contractI, getContext()));
            }
        });
    }

    private void observeKiosk() {
        KioskViewModel kioskViewModel = new ViewModelProvider(this).get(KioskViewModel.class);
        LiveData<Kiosk> kioskLiveData = kioskViewModel.getKiosk();
        // A null emission keeps the previously seen kiosk rather than clearing it.
        kioskLiveData.observe(getViewLifecycleOwner(), kiosk -> {
            if (kiosk != null) {
                this.kiosk = kiosk;
            }
        });
    }

    /**
     * Looked up from the SdkManager singleton on every call instead of being cached in a field.
     */
    DataRepository appRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    WarCompensationRepository contractPurchaseRepository() {
        return appRepository().getWarCompensationRepository();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            contractId = getArguments().getInt(ARG_CONTRACT_ID);
            startTime = getArguments().getLong(ARG_START_TIME);
            couponInstituteCode = getArguments().getInt(ARG_COUPON_INSTITUTE_CODE);
            // -1 marks "no flex price" because an int bundle value cannot be null; a stored -1
            // therefore also reads as null.
            int extraFlexPrice = getArguments().getInt(ARG_FLEX_CONTRACT_PRICE, -1);
            flexPrice = extraFlexPrice != -1 ? Integer.valueOf(extraFlexPrice) : null;
            // Defaults to false, so instances from newInstance take the cash purchase path.
            warCompensation = getArguments().getBoolean(ARG_WAR_COMPENSATION, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rk_contract_details_cash, container, false);
        views = new PriceViewHolder(view);
        // Registering this fragment is what routes a completed code to onCodeEntered.
        views.digitCodeWidget.setDigitCodeListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has built views; both observers use getViewLifecycleOwner, which
        // is valid only from here on.
        focusDigitInput();
        observeKiosk();
        observeContract();
    }

    private void showPurchaseFlow() {
        ScreenNavigator navigator = new ScreenNavigator(getParentFragmentManager());
        navigator.showCardWriteStep();
    }

    void clearDigitInput() {
        // Unlike focusDigitInput, this also empties the digits so a new code can be typed.
        views.digitCodeWidget.clearDigits();
        InputMethodManager imm = (InputMethodManager) views.digitCodeWidget.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        views.digitCodeWidget.focusFirstDigit();
    }

    public static ContractDetailsCashFragment newInstance(int contractId, long startTime, int couponInstituteCode, Integer flexPrice) {
        Bundle args = new Bundle();
        args.putInt(ARG_CONTRACT_ID, contractId);
        args.putLong(ARG_START_TIME, startTime);
        args.putInt(ARG_COUPON_INSTITUTE_CODE, couponInstituteCode);
        if (flexPrice != null) {
            args.putInt(ARG_FLEX_CONTRACT_PRICE, flexPrice);
        }
        ContractDetailsCashFragment fragment = new ContractDetailsCashFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void buyWithCash(String budgetCode) {
        SdkLog.info(TAG, "buyWithCash");

        // The purchase needs the observed contract; a code entered before it loads is dropped
        // after the input was already cleared.
        if (contract == null) {
            SdkLog.error(TAG, "buyWithCash mContract == null");
            return;
        } else {
            ContractPriceInfo holder = new ContractPriceInfo();
            // A code of 0, the default when the argument is missing as in compensation instances,
            // leaves zoneId and isActive unset.
            if (couponInstituteCode > 0) {
                holder.zoneId = couponInstituteCode;
                holder.isActive = true;
            }

            holder.contract = contract;
            holder.timestamp = startTime;
            holder.label = budgetCode;
            if (flexPrice != null) {
                holder.priceOverride = flexPrice;
            }
            // Stored in views before subscribing so purchaseObserver can dismiss it; it replaces
            // any earlier reference in that slot.
            views.progressDialog = ProgressDialog.show(getContext(), getString(R.string.rk_contract_purchase), getString(R.string.rk_contract_purchase_in_progress));

            // Both branches feed the same observer, so result codes are handled alike for cash and
            // compensation purchases.
            if (warCompensation) {
                contractPurchaseRepository().compensationTopupWithCash(holder).observe(getViewLifecycleOwner(), purchaseObserver);
            } else {
                appRepository().getSettingsRepo().observeTransaction(holder).observe(getViewLifecycleOwner(), purchaseObserver);
            }
        }
    }

    /**
     * Omits the coupon code and flex price, so onCreate reads 0 and null for them and switches on
     * compensation pricing.
     */
    public static ContractDetailsCashFragment newWarCompensationInstance(int contractId, long startTime) {
        Bundle args = new Bundle();
        args.putInt(ARG_CONTRACT_ID, contractId);
        args.putLong(ARG_START_TIME, startTime);
        args.putBoolean(ARG_WAR_COMPENSATION, true);
        ContractDetailsCashFragment fragment = new ContractDetailsCashFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCodeEntered(String budgetCode) {
        // Input is cleared and the keyboard hidden before the purchase starts, so the entered code
        // lives on only in the budgetCode argument.
        clearDigitInput();
        hideKeyboard();
        buyWithCash(budgetCode);
    }

    @Override
    public void onCodeCleared() {
    }

    /**
     * Holds the price text, the digit widget and one progress dialog slot that downloadContracts
     * and buyWithCash each overwrite.
     */
    static class PriceViewHolder {
        private TextView priceView;
        DigitCodeWidget digitCodeWidget;
        private ProgressDialog progressDialog;

        public PriceViewHolder(View view) {
            priceView = view.findViewById(R.id.price);
            digitCodeWidget = view.findViewById(R.id.digitCodeWidget);
        }

        public void setPrice(String price) {
            priceView.setText(price);
        }
    }
}
