/*
 * Success screen shown after a charge: it displays the discount amount and the contract code from
 * the current contract state, and it ends the activity on the finish button or on back. In
 * onCreate, a DoneDeviceHolder builds the topwisePosWrapper, paxPosWrapper and sunmiPosWrapper and
 * ties each one to the fragment lifecycle. The print button then registers every wrapper that was
 * built with the contract repository as a callback. The action bar's home and up buttons are
 * turned off while this screen is shown.
 */
package co.evmetec.sdk.fragment.rp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.CurrencyFormatter;
import co.evmetec.sdk.DeviceHolderBase;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.SkipBackPress;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperFactory;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.RpContractRepository;
import co.evmetec.sdk.repo.RpContractState;

public class RPChargeDoneFragment extends Fragment implements SkipBackPress {

    private DoneViews views;

    static class DoneViews {
        TextView detailsView;

        DoneViews(View view) {
            detailsView = view.findViewById(R.id.text1);
        }
    }

    /**
     * Returns null when the state, discountCents or the contract code is missing. Only codes of
     * exactly ten digits get a dash: 0521234567 becomes 052-1234567, while 12345 or A123456789 are
     * shown unchanged.
     */
    private String getDetailsText() {
        RpContractState chargeDetails = getChargeState().getCurrentContractState();
        if(chargeDetails == null){
            SdkLog.warn("RPChargeDone", "getCheckoutDetailsText:ravpassChargeDetails == null");
            return null;
        }

        if(chargeDetails.discountCents == null)
            return null;

        String payment = CurrencyFormatter.formatCurrency(chargeDetails.discountCents, "ILS");
        String contractCode = chargeDetails.contractCode;

        if(contractCode == null)
            return null;

        // Ten-digit contract codes are shown as XXX-XXXXXXX
        if(contractCode.matches("\\d{10}"))
            contractCode = chargeDetails.contractCode.substring(0,3) + "-" + chargeDetails.contractCode.substring(3);
        return getString(R.string.rksdk_rp_credit_charge_checkout_success_format, payment, contractCode);
    }

    public static RPChargeDoneFragment newInstance() {
        Bundle args = new Bundle();
        RPChargeDoneFragment fragment = new RPChargeDoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created in onCreate and dropped in onDestroy; onPrintClick relies on it being set in
     * between.
     */
    private DoneDeviceHolder deviceHolder;

    /**
     * Only the topwise, pax and sunmi setups build a wrapper; the other setup hooks are empty, so
     * this screen opens no NFC, USB or urovo reader. Each wrapper observes the fragment lifecycle,
     * not the view lifecycle.
     */
    private class DoneDeviceHolder extends DeviceHolderBase {

        @Override
        protected void setupTopwisePos() {
            topwisePosWrapper = new BluePOSWrapperFactory().build(getContext());
            getLifecycle().addObserver(topwisePosWrapper);
        }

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
        protected void setupPax() {
            paxPosWrapper = new PaxPOSWrapperBuilder().build(getContext());
            getLifecycle().addObserver(paxPosWrapper);
        }

        @Override
        protected void setupSunmi() {
            sunmiPosWrapper = new SunmiPOSWrapperBuilder().build(getContext());
            getLifecycle().addObserver(sunmiPosWrapper);
        }

        @Override
        protected void setupUrovo() {

        }

        /**
         * Registers each wrapper that was built with the contract repository as a callback and
         * skips the ones that stayed null. Each click registers them again.
         */
        public void releaseDevices() {
            if(topwisePosWrapper != null){
                getChargeState().registerCallback(topwisePosWrapper);
            }

            if(sunmiPosWrapper != null){
                getChargeState().registerCallback(sunmiPosWrapper);
            }

            if(paxPosWrapper != null){
                getChargeState().registerCallback(paxPosWrapper);
            }
        }

    }

    RpContractRepository getChargeState() {
        return getAppRepo().getCardSettingsRepo();
    }

    DataRepository getAppRepo(){
        return SdkManager.getInstance().getDataRepository();
    }

    /**
     * Returns true in every case, including when no activity is attached and nothing is finished.
     */
    @Override
    public boolean isSkipBackPress() {
        //On Back press fire finish like on Done press do
        if(getActivity() != null){
            getActivity().finish();
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wrappers are built here, before any view exists, so they follow the fragment
        // lifecycle from its start.
        deviceHolder = new DoneDeviceHolder();
        deviceHolder.setupWrappers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rksdk_rp_credit_charge_done, container, false);
        views = new DoneViews(view);
        view.findViewById(R.id.action_finish).setOnClickListener((v) -> onFinishClick());
        view.findViewById(R.id.action_print).setOnClickListener((v) -> onPrintClick());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        deviceHolder = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If getDetailsText returns null, the text view is left empty. The casts below require an
        // AppCompatActivity host that has a support action bar.
        views.detailsView.setText(getDetailsText());

        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

    }

    private void onPrintClick() {
        deviceHolder.releaseDevices();
    }

    /**
     * Needs the fragment to be attached; unlike isSkipBackPress, this does not check the activity
     * for null.
     */
    private void onFinishClick() {
        getActivity().finish();
    }
}
