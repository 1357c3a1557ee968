/*
 * Shows the transaction history for one purchase-source section and lets each row print a receipt,
 * start a PIN-checked refund, or reveal its phone number after a password check. onCreate reads
 * the section, builds the adapter with its print, refund and number listeners, and sets up the POS
 * wrappers before any print tap can arrive. loadPurchases filters the history by a source chosen
 * from the section and switches between the list and an empty-state text. Print requests go
 * through loadAccount to every wrapper that was built, and each wrapper observes the fragment's
 * lifecycle.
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

import co.evmetec.sdk.DeviceHolderBase;
import co.evmetec.sdk.R;
import co.evmetec.sdk.RequestConfig;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.adapters.PurchaseHistoryAdapter;
import co.evmetec.sdk.database.entity.TransactionRecord;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperAbs;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperFactory;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperBuilder;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.RpContractRepository;
import co.evmetec.sdk.repo.SdkRepository;

import java.util.List;

public class PurchaseHistoryFragment extends Fragment {

    /**
     * Stays 0 when no arguments are set, which loadPurchases maps to a null source.
     */
    int sectionNumber;
    private PurchaseHistoryAdapter purchaseHistoryAdapter;
    private ListView purchaseHistoryList;
    private View noPurchaseText;
    private PosWrapperHolder posWrapperHolder;

    public PurchaseHistoryFragment() {
    }

    public static PurchaseHistoryFragment newInstance(int sectionNumber) {
        PurchaseHistoryFragment fragment = new PurchaseHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * position is the adapter row whose phone is revealed on success.
     */
    private void onUnlockRequested(int position) {
        showUnlockPhoneDialog(position);
    }

    private void showUnlockPhoneDialog(int position) {
        PassPinCodeDialog passDialog = new PassPinCodeDialog();
        passDialog.setListener(pass -> {
            // Null results are ignored and false leaves the phone hidden; only true reveals it.
            purchasePurchaseRepository().observeCardBlocked(pass).observe(this, isCardUnlocked -> {
                if (isCardUnlocked == null) {
                    return;
                }
                if (isCardUnlocked) {
                    purchaseHistoryAdapter.revealPhone(position);
                }
            });

        });
        passDialog.show(getParentFragmentManager(), "unlockPhone");
    }

    private void loadPurchases() {
        final String purchaseSource;
        // Example: section 2 filters by "CASH"; 0 or any value outside 1 to 4 passes null as the
        // source.
        switch (sectionNumber) {
            default:
                purchaseSource = null;
                break;
            case 4:
                purchaseSource = "RAVPASS_CONTRACT";
                break;
            case 1:
                purchaseSource = "COUPON";
                break;
            case 2:
                purchaseSource = "CASH";
                break;
            case 3:
                purchaseSource = "POS_CREDIT";
                break;
        }
        purchasePurchaseRepository().observeContracts(purchaseSource).observe(getViewLifecycleOwner(), (List<TransactionRecord> entries) -> {
            // A null emission changes nothing on screen.
            if (entries != null) {
                if (entries.size() > 0) {
                    purchaseHistoryAdapter.setEntries(entries);
                    purchaseHistoryList.setVisibility(View.VISIBLE);
                } else {
                    // An empty list swaps the list for the no-purchases text.
                    noPurchaseText.setVisibility(View.VISIBLE);
                    purchaseHistoryList.setVisibility(View.GONE);
                }
            }

        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sectionNumber = getArguments().getInt("section_number", 0);
        }

        // The printing flag is fixed when the adapter is built.
        purchaseHistoryAdapter = new PurchaseHistoryAdapter(appRepository().supportsPrinting());
        purchaseHistoryAdapter.setPrintListener(transactionId -> {
            // The repository turns the transaction id into a request config, which is then sent to
            // every built wrapper.
            dispatchPosRequest(purchasePurchaseRepository().loadAccount(transactionId));
        });
        purchaseHistoryAdapter.setRefundListener(this::onRefundRequested);
        purchaseHistoryAdapter.setNumberClickListener(this::onUnlockRequested);
        // Done in onCreate, before the list can show any print action.
        posWrapperHolder = new PosWrapperHolder();
        posWrapperHolder.setupWrappers();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase_history, container, false);
        purchaseHistoryList = view.findViewById(R.id.purchase_history_list);
        purchaseHistoryList.setAdapter(purchaseHistoryAdapter);
        noPurchaseText = view.findViewById(R.id.no_purchase_text);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadPurchases();
    }

    private void onRefundRequested(TransactionRecord purchase) {
        showRefundPinDialog(purchase);
    }

    RpContractRepository refundRepository() {
        return appRepository().getCardSettingsRepo();
    }

    private void refundPurchase(String pin, TransactionRecord purchase) {
        String terminalId = purchase.terminalId;
        // A purchase without a terminal id is skipped silently, with no dialog.
        if (terminalId == null) {
            return;
        }
        refundRepository().checkContractBalance(pin, terminalId)
                .observe(getViewLifecycleOwner(),
                        isRefund -> {
                            if (isRefund == null) {
                                return;
                            }
                            if (isRefund) {
                                new HODialogV2.Builder(getActivity(), 0)
                                        .setTitle(R.string.purchase_history_refund_done)
                                        .setPositiveButton(R.string.rk_ok)
                                        .show(getParentFragmentManager(), "RefundDone", null);
                            } else {
                                new HODialogV2.Builder(getActivity(), 0)
                                        .setTitle(R.string.purchase_history_refund_fail)
                                        .setPositiveButton(R.string.rk_ok)
                                        .show(getParentFragmentManager(), "RefundFail", null);
                            }
                        });
    }

    private void showRefundPinDialog(TransactionRecord purchase) {
        SdkLog.debug("POSPurchaseHistoryFragment", "showAskConfirmRefund:");
        PinCodeDialog pinCodeDialog = new PinCodeDialog();
        // The entered PIN is passed on together with the row's purchase.
        pinCodeDialog.setPinCodeListener(pinCode -> {
            refundPurchase(pinCode, purchase);
        });
        pinCodeDialog.show(getParentFragmentManager(), "refundPinCode");
    }

    DataRepository appRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    private void dispatchPosRequest(RequestConfig w) {
        posWrapperHolder.forwardToWrappers(w);
    }

    /**
     * The settings repository serves the history, the unlock checks and the print configs.
     */
    SdkRepository purchasePurchaseRepository() {
        return appRepository().getSettingsRepo();
    }

    /**
     * Sends print requests to every POS wrapper that was built. The Zaldalio, native NFC and USB
     * NFC hooks build nothing, so those fields stay as DeviceHolderBase leaves them.
     */
    private class PosWrapperHolder extends DeviceHolderBase {
        /**
         * Wrappers that were never built stay null and are skipped, so with none built a print
         * request does nothing.
         */
        public void forwardToWrappers(RequestConfig w) {
            if (topwisePosWrapper != null) {
                topwisePosWrapper.onFullReceipt(w);
            }
            if (sunmiPosWrapper != null) {
                sunmiPosWrapper.onFullReceipt(w);
            }
            if (paxPosWrapper != null) {
                paxPosWrapper.onFullReceipt(w);
            }
            if (urovoPosWrapper != null) {
                urovoPosWrapper.onFullReceipt(w);
            }
        }

        @Override
        protected void setupTopwisePos() {
            BluePOSWrapperAbs w = new BluePOSWrapperFactory().build(PurchaseHistoryFragment.this.getContext());
            // Each wrapper is added as an observer so it receives the fragment's lifecycle events.
            PurchaseHistoryFragment.this.getLifecycle().addObserver(w);
            topwisePosWrapper = w;
        }

        @Override
        protected void setupPax() {
            paxPosWrapper = new PaxPOSWrapperBuilder().build(PurchaseHistoryFragment.this.getContext());
            PurchaseHistoryFragment.this.getLifecycle().addObserver(paxPosWrapper);
        }

        @Override
        protected void setupZaldalio() {

        }

        @Override
        protected void setupNativeNfc() {

        }

        @Override
        protected void setupSunmi() {
            sunmiPosWrapper = new SunmiPOSWrapperBuilder().build(PurchaseHistoryFragment.this.getContext());
            PurchaseHistoryFragment.this.getLifecycle().addObserver(sunmiPosWrapper);
        }

        @Override
        protected void setupUsbNfc() {

        }

        @Override
        protected void setupUrovo() {
            urovoPosWrapper = new UrovoPOSWrapperBuilder().build(PurchaseHistoryFragment.this.getContext());
            PurchaseHistoryFragment.this.getLifecycle().addObserver(urovoPosWrapper);
        }
    }
}
