/*
 * Shows the result of a completed charge. When the view is built, it reads the current session's
 * ChargeReceipt from the settings repository reached through SdkManager and fills five TextViews
 * with labelled date, product, total and transaction id text, plus the bare receipt code; any of
 * these may be null, which clears the field. A PrinterSetup made in onCreate builds POS wrappers
 * that observe this fragment's lifecycle. onViewCreated asks it to check the session; the print
 * button hands the wrappers to the repository as POS callbacks and then refreshes it. Every getter
 * re-reads the receipt, so the text matches whatever session the repository holds at that moment.
 */
package co.evmetec.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.CurrencyFormatter;
import co.evmetec.sdk.DeviceHolderBase;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperFactory;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperBuilder;
import co.evmetec.sdk.repo.ChargeReceipt;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.SdkRepository;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import java.math.BigDecimal;

public class ChargeDoneFragment extends Fragment {


    /**
     * Created in onCreate and set to null in onDestroy, so printReceipt and onViewCreated depend
     * on running between those two callbacks.
     */
    private PrinterSetup printerSetup;
    /**
     * Holds the TextViews of the most recently inflated layout and is replaced each time
     * onCreateView runs.
     */
    private Views views;

    /// --- region Accessors ---

    private String getMaskedCardText() {
        // Returns the receipt's receiptCode as it is, with no label prefix; null when the
        // repository has no current receipt.
        ChargeReceipt receipt = getCurrentReceipt();
        return receipt == null ? null : receipt.receiptCode;
    }

    private DataRepository getAppRepository() {
        // Looked up through SdkManager on every call rather than cached, so each caller sees the
        // repository SdkManager holds at that moment.
        return SdkManager.getInstance().getDataRepository();
    }

    private String getCheckoutDateText() {
        ChargeReceipt receipt = getCurrentReceipt();
        if (receipt == null)
            return null;
        // createdAt is read as epoch milliseconds; a null value gives null text rather than a bare
        // label.
        Long checkoutDate = receipt.createdAt;
        if (checkoutDate == null)
            return null;
        // Converted in the device's default time zone and formatted with the locale's SHORT style;
        // for example 0 in a UTC zone with a US English locale gives something like 1/1/70, 12:00
        // AM.
        String date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(checkoutDate), ZoneId.systemDefault()).format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT));
        return getString(R.string.rksdk_additional_items_sale_checkout_date) + " " + date;
    }

    private String getProductText() {
        ChargeReceipt receipt = getCurrentReceipt();
        if (receipt == null)
            return null;
        // A null name yields null, so the TextView is cleared instead of showing only the label.
        if (receipt.name == null)
            return null;
        return getString(R.string.rksdk_additional_items_sale_checkout_product) + " " +
                receipt.name;
    }

    private String getTotalText() {
        ChargeReceipt receipt = getCurrentReceipt();
        if (receipt == null)
            return null;
        if (receipt.price == null)
            return null;
        // The price goes through doubleValue before BigDecimal is built, so the decimal carries
        // the double's exact binary value (12.3 becomes
        // 12.300000000000000710542735760100185871124267578125), and rounding is left to
        // CurrencyFormatter; the currency code is fixed to ILS whatever the device locale.
        return getString(R.string.rksdk_additional_items_sale_checkout_product) + " " + CurrencyFormatter.formatCurrency(new BigDecimal(receipt.price.doubleValue()), "ILS");
    }

    private String getTransactionIdText() {
        ChargeReceipt receipt = getCurrentReceipt();
        if (receipt == null)
            return null;
        // A missing transaction id yields null, as with the other fields.
        if (receipt.transactionId == null)
            return null;
        return getString(R.string.rksdk_additional_items_sale_checkout_transaction_id) + " " +
                receipt.transactionId;
    }

    /**
     * Attaches an empty Bundle so getArguments is non-null; the receipt is not passed in, but read
     * from the repository when the view is filled.
     */
    public static ChargeDoneFragment newInstance() {
        Bundle args = new Bundle();
        ChargeDoneFragment fragment = new ChargeDoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void printReceipt() {
        // The wrappers are handed to the repository first and the refresh follows, so the refresh
        // runs with the callbacks already set; each tap repeats both steps.
        printerSetup.attachPrinters();
        getReceiptRepository().refresh();
    }

    /**
     * Package-private and marked for tests, so a test subclass or spy can swap the repository that
     * every receipt getter and every PrinterSetup call goes through.
     */
    @VisibleForTesting
    SdkRepository getReceiptRepository() {
        return getAppRepository().getSettingsRepo();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Built in onCreate because the setup overrides need getContext and getLifecycle, which
        // are available from this point on.
        printerSetup = new PrinterSetup();
        printerSetup.setupWrappers();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.rksdk_additional_item_sale_charge_done, container, false);

        views = new Views(view);

        // closeScreen calls getActivity without a null check; this holds because clicks arrive
        // only while the view is attached.
        view.findViewById(R.id.action_finish).setOnClickListener(v -> closeScreen());
        view.findViewById(R.id.action_print).setOnClickListener(v -> printReceipt());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        printerSetup = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Runs after onCreateView has set views; a null from any getter clears that TextView.
        views.dateText.setText(getCheckoutDateText());
        views.productText.setText(getProductText());
        views.totalText.setText(getTotalText());
        views.transactionIdText.setText(getTransactionIdText());
        views.maskedCardText.setText(getMaskedCardText());

        // Called after the text is filled, once per view creation.
        printerSetup.printWhenReady();

    }
    private void closeScreen() {
        getActivity().finish();
    }

    private ChargeReceipt getCurrentReceipt() {
        return getReceiptRepository().getCurrentSession();
    }


    /**
     * An inner class, so every override reaches the outer fragment's context, lifecycle and
     * receipt repository. Four overrides build POS wrappers and register each as an observer of
     * the fragment's lifecycle, not the view's, so the wrappers follow the fragment's own
     * lifecycle. The other three hooks are left empty, so no wrapper is made for those device
     * kinds here.
     */
    private class PrinterSetup extends DeviceHolderBase {

        @Override
        protected void setupZaldalio() {
        }

        @Override
        protected void setupNativeNfc() {
        }

        @Override
        protected void setupUsbNfc() {
        }

        @Override
        protected void setupTopwisePos() {
            topwisePosWrapper = (new BluePOSWrapperFactory()).build(ChargeDoneFragment.this.getContext());
            ChargeDoneFragment.this.getLifecycle().addObserver(topwisePosWrapper);
        }

        @Override
        protected void setupPax() {
            paxPosWrapper = (new PaxPOSWrapperBuilder()).build(ChargeDoneFragment.this.getContext());
            ChargeDoneFragment.this.getLifecycle().addObserver(paxPosWrapper);
        }

        @Override
        protected void setupSunmi() {
            sunmiPosWrapper = (new SunmiPOSWrapperBuilder()).build(ChargeDoneFragment.this.getContext());
            ChargeDoneFragment.this.getLifecycle().addObserver(sunmiPosWrapper);
        }

        @Override
        protected void setupUrovo() {
            urovoPosWrapper = new UrovoPOSWrapperBuilder().build(ChargeDoneFragment.this.getContext());
            ChargeDoneFragment.this.getLifecycle().addObserver(urovoPosWrapper);
        }

        public void attachPrinters() {
            // Each non-null wrapper is passed to setPosCallback in the order shown, so with
            // several wrappers the repository receives several calls in that order.
            if (topwisePosWrapper != null)
                getReceiptRepository().setPosCallback(topwisePosWrapper);
            if (sunmiPosWrapper != null)
                getReceiptRepository().setPosCallback(sunmiPosWrapper);
            if (paxPosWrapper != null)
                getReceiptRepository().setPosCallback(paxPosWrapper);
            if (urovoPosWrapper != null)
                getReceiptRepository().setPosCallback(urovoPosWrapper);
        }

        public void printWhenReady() {
            // While a session is active, this logs and returns, touching nothing. Otherwise each
            // non-null wrapper is unregistered as a repository listener.
            if (getReceiptRepository().isSessionActive()) {
                SdkLog.verbose("RPChargeDone", "printReceiptWhenReady:already printed");

                return;
            }
            if (topwisePosWrapper != null)
                getReceiptRepository().unregisterListener(topwisePosWrapper);
            if (sunmiPosWrapper != null)
                getReceiptRepository().unregisterListener(sunmiPosWrapper);
            if (paxPosWrapper != null)
                getReceiptRepository().unregisterListener(paxPosWrapper);
            if (urovoPosWrapper != null)
                getReceiptRepository().unregisterListener(urovoPosWrapper);
        }

    }

    /**
     * Caches the lookups once per inflation. Each id must exist in the layout, since onViewCreated
     * calls setText on these fields without null checks.
     */
    static class Views {
        TextView titleText;
        TextView dateText;
        TextView productText;
        TextView totalText;
        TextView transactionIdText;
        TextView maskedCardText;

        Views(View profileView) {

            titleText = profileView.findViewById(R.id.text1);
            dateText = profileView.findViewById(R.id.item_sale_date);
            productText = profileView.findViewById(R.id.item_sale_product);
            totalText = profileView.findViewById(R.id.item_sale_total);
            transactionIdText = profileView.findViewById(R.id.item_sale_transaction_id);
            maskedCardText = profileView.findViewById(R.id.item_sale_mask_credit_card);


        }

    }

}
