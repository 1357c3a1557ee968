/*
 * Runs the card-write screen for cancelling a contract. It builds one reader wrapper per supported
 * device type, arms the wrappers, and turns their callbacks into nested-screen changes, a status
 * posted to the data repository, sounds and a receipt. WrapperController owns the wrappers. Each
 * wrapper sends its result callback to showResult, its progress callback to showWriteProgress, and
 * its detection or connection callback to showWriting. showResult disarms every wrapper first,
 * then either records the stored value, plays the success sound, animates to full and prints, or
 * posts a failure status and shows a failure screen. retry reopens the transaction through the
 * data repository before the wrappers are armed again.
 */
package co.evmetec.sdk.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.DeviceHolderBase;
import co.evmetec.sdk.FeatureFlags;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.SkipBackPress;
import co.evmetec.sdk.hravkav.HONativeNFCWrapper;
import co.evmetec.sdk.hravkav.HOUSBNFCWrapper;
import co.evmetec.sdk.hravkav.ZaldalioWrapper;
import co.evmetec.sdk.hravkav.RKParser;
import co.evmetec.sdk.network.v1.models.ChargingStatus;
import co.evmetec.sdk.poswrapper.common.ConnectionCallback;
import co.evmetec.sdk.poswrapper.common.IntCallback;
import co.evmetec.sdk.poswrapper.common.ProgressCallback;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperAbs;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperFactory;
import co.evmetec.sdk.poswrapper.topwise.StateListener;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperBuilder;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.SdkRepository;
import co.evmetec.sdk.ui.common.HOCrashManager;
import co.evmetec.sdk.ui.hoponui.RawAudioPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContractDeleteFragment extends Fragment implements SkipBackPress {

    private MediaPlayer successSound;
    private MediaPlayer errorSound;
    private PlanViews views;
    private WrapperController wrapperController;
    /**
     * Null until a successful write, then the largest stored value read from the card. Only a
     * non-null value adds a stored-value line to the printed receipt.
     */
    private Integer storedValueCents;

    /**
     * True when the top-up transaction's charge type is 1. showDoneScreen uses it to pick the
     * alternate done screen when no stored-value refund applies.
     */
    private boolean isSpecialCard(){
        return getDataRepository().getTopupTransaction().getChargeType() == 1;
    }

    /**
     * Builds and holds the reader and printer wrappers for this screen. Each setup override passes
     * mode 2 when isEnabled() is true and 0 otherwise, and labels the wrapper with the card write
     * address. It registers the wrapper as a lifecycle observer of this fragment and stores it in
     * the base-class field that the activate, deactivate and print methods check for null.
     */
    private class WrapperController extends DeviceHolderBase {

        @Override
        protected void setupTopwisePos() {
            BluePOSWrapperFactory bluePOSWrapperFactory = new BluePOSWrapperFactory().setType(isEnabled() ? 2 : 0)
                    .setLabel(getDataRepository().getCardWriteAddress());
            BluePOSWrapperAbs bluePOSWrapper = bluePOSWrapperFactory.build(getContext());
            bluePOSWrapper.setWriteResultListener(new IntCallback() {
                @Override
                public void onResult(int value) {
                    showResult(value);
                }
            });

            bluePOSWrapper.setEventListener(new ProgressCallback(){
                @Override
                public void onProgress(float f) {
                    showWriteProgress(f);
                }
            });

            // Only the card-removed transition moves to the writing screen; a false value is
            // ignored.
            bluePOSWrapper.setCardStateListener(new StateListener(){
                @Override
                public void onStateChanged(boolean isRemoved) {
                    if(isRemoved){
                        showWriting();
                    }
                }
            });

            // link to life cycle
            getLifecycle().addObserver(bluePOSWrapper);

            topwisePosWrapper = bluePOSWrapper;
        }

        @Override
        protected void setupNativeNfc() {
            HONativeNFCWrapper nativeNFCWrapper = new HONativeNFCWrapper(getActivity(), isEnabled() ? 2 : 0, getDataRepository().getCardWriteAddress());
            nativeNFCWrapper.setWriteResultListener(new HONativeNFCWrapper.WriteResultListener() {
                @Override
                public void onWriteResult(int returnCode) {
                    showResult(returnCode);
                }
            });

            nativeNFCWrapper.setProgressListener(new HONativeNFCWrapper.ProgressListener() {
                @Override
                public void onProgress(float progress) {
                    showWriteProgress(progress);
                }
            });

            // A start event with no reader found is ignored, so the waiting screen stays up.
            nativeNFCWrapper.setStartListener(new HONativeNFCWrapper.StartListener() {

                @Override
                public void onStart(boolean bReaderFound) {
                    if (bReaderFound) {
                        showWriting();
                    }
                }
            });

            // link to life cycle
            getLifecycle().addObserver(nativeNFCWrapper);

            this.nfcWrapper = nativeNFCWrapper;
        }

        @Override
        protected void setupSunmi() {
            SunmiPOSWrapperBuilder sunmiPosWrapperBuilder = new SunmiPOSWrapperBuilder().withMode(isEnabled() ? 2:0).withLabel(getDataRepository().getCardWriteAddress());
            SunmiPOSWrapperAbs sunmiPosWrapper  = sunmiPosWrapperBuilder.build(getContext());
            sunmiPosWrapper.setWriteResultListener(new IntCallback() {
                @Override
                public void onResult(int value) {
                    showResult(value);
                }
            });

            sunmiPosWrapper.addEventListener(new ProgressCallback(){
                @Override
                public void onProgress(float f) {
                    showWriteProgress(f);
                }
            });

            // The callback passed here is a ConnectionCallback; only a true value switches to the
            // writing screen.
            sunmiPosWrapper.setProgressListener(new ConnectionCallback(){
                @Override
                public void onConnectionChanged(boolean bSuccess) {
                    if(bSuccess){
                        showWriting();
                    }

                }
            });

            // link to life cycle
            getLifecycle().addObserver(sunmiPosWrapper);

            this.sunmiPosWrapper = sunmiPosWrapper;
        }

        @Override
        protected void setupUsbNfc() {
            HOUSBNFCWrapper usbWrapper = new HOUSBNFCWrapper(getContext(), isEnabled() ? 2:0, getDataRepository().getCardWriteAddress());
            usbWrapper.setWriteCallback(new HOUSBNFCWrapper.WriteResultCallback(){
                @Override
                public void onResult(int ok) {
                    showResult(ok);
                }
            });

            usbWrapper.setProgressCallback(new HOUSBNFCWrapper.ProgressCallback() {
                @Override
                public void onProgress(float f) {
                    showWriteProgress(f);
                }
            });

            usbWrapper.setWriteProgressCallback(new HOUSBNFCWrapper.WriteProgressCallback() {
                @Override
                public void onProgress(boolean detected) {
                    if(detected){
                        showWriting();
                    }
                }
            });

            // link to life cycle
            getLifecycle().addObserver(usbWrapper);
            usbNfcWrapper = usbWrapper;
        }

        @Override
        protected void setupZaldalio() {
            ZaldalioWrapper zaldalioWrapper = new ZaldalioWrapper(getContext(), isEnabled() ? 2:0, getDataRepository().getCardWriteAddress());
            zaldalioWrapper.setWriteListener(new ZaldalioWrapper.WriteResultListener() {
                @Override
                public void onWriteResult(int returnCode) {
                    showResult(returnCode);
                }
            });
            zaldalioWrapper.setProgressListener(new ZaldalioWrapper.ProgressListener() {
                @Override
                public void onProgress(float progress) {
                    showWriteProgress(progress);
                }
            });

            zaldalioWrapper.setConnectionListener(new ZaldalioWrapper.ConnectionListener() {
                @Override
                public void onConnected(boolean isCardDetected) {
                    if(isCardDetected){
                        showWriting();
                    }
                }
            });

            // link to life cycle
            getLifecycle().addObserver(zaldalioWrapper);

            this.zaldalioWrapper = zaldalioWrapper;
        }

        @Override
        protected void setupPax() {
            PaxPOSWrapperBuilder paxPOSWrapperBuilder = new PaxPOSWrapperBuilder().setTag(getDataRepository().getCardWriteAddress()).setMode(isEnabled() ? 2 : 0);

            PaxPOSWrapperAbs paxWrapper = paxPOSWrapperBuilder.build(getContext());
            // On this device the write result arrives through setPrintListener, and every value
            // goes to showResult like the other wrappers.
            paxWrapper.setPrintListener(new IntCallback() {
                @Override
                public void onResult(int value) {
                    showResult(value);
                }
            });

            paxWrapper.setReaderListener(new ProgressCallback() {
                @Override
                public void onProgress(float f) {
                    showWriteProgress(f);
                }
            });

            paxWrapper.setStatusListener(new ConnectionCallback() {
                @Override
                public void onConnectionChanged(boolean bSuccess) {
                    if(bSuccess){
                        showWriting();
                    }
                }
            });

            // link to life cycle
            getLifecycle().addObserver(paxWrapper);

            paxPosWrapper = paxWrapper;
        }

        @Override
        protected void setupUrovo() {
            UrovoPOSWrapperBuilder urovoPOSWrapperBuilder = new UrovoPOSWrapperBuilder().setWrapperName(getDataRepository().getCardWriteAddress()).setSmartCardMode(isEnabled() ? 2 : 0);
            UrovoPOSWrapperAbs urovoPOSWrapperAbs = urovoPOSWrapperBuilder.build(getContext());
            urovoPOSWrapperAbs.setStatusListener(new IntCallback() {
                @Override
                public void onResult(int value) {
                    showResult(value);
                }
            });

            // On this device the progress and connection callbacks are attached through
            // processResponse and processError.
            urovoPOSWrapperAbs.processResponse(new ProgressCallback() {
                @Override
                public void onProgress(float f) {
                    showWriteProgress(f);
                }
            });

            urovoPOSWrapperAbs.processError(new ConnectionCallback() {
                @Override
                public void onConnectionChanged(boolean bSuccess) {
                    if(bSuccess){
                        showWriting();
                    }
                }
            });

            // link to life cycle
            getLifecycle().addObserver(urovoPOSWrapperAbs);
            urovoPosWrapper = urovoPOSWrapperAbs;
        }

        /**
         * Puts every built wrapper into mode 2 or starts its detection.
         */
        public void activateWrappers(){
            // Called from retry only after the transaction opened with no stored result. Each
            // device type has its own call that passes 2; for Urovo it is setReaderTimeout(2).
            if (nfcWrapper != null) {
                nfcWrapper.setOperationMode(2);
            }

            if(usbNfcWrapper != null) {
                usbNfcWrapper.setOperationMode(2);
            }

            if(topwisePosWrapper != null) {
                topwisePosWrapper.onCardDetected(2);
            }

            if(zaldalioWrapper != null){
                zaldalioWrapper.setOperationMode(2);
            }

            if(sunmiPosWrapper != null){
                sunmiPosWrapper.setSmartCardMode(2);
            }

            if(paxPosWrapper != null){
                paxPosWrapper.startSmartCardDetection(2);
            }

            if(urovoPosWrapper != null){
                urovoPosWrapper.setReaderTimeout(2);
            }
        }

        /**
         * Runs at the start of every showResult so the readers stop before the outcome screens
         * appear. The native, USB and Zaldalio wrappers go back to mode 0, while each POS wrapper
         * gets its own stop or disconnect call.
         */
        public void deactivateWrappers(){
            if (nfcWrapper != null) {
                nfcWrapper.setOperationMode(0);
            }

            if(topwisePosWrapper != null){
                topwisePosWrapper.stopDetection();
            }

            if(usbNfcWrapper != null){
                usbNfcWrapper.setOperationMode(0);
            }

            if(zaldalioWrapper != null){
                zaldalioWrapper.setOperationMode(0);
            }

            if(sunmiPosWrapper != null){
                sunmiPosWrapper.stopSmartCard();
            }

            if(paxPosWrapper != null){
                paxPosWrapper.stopSmartCardDetection();
            }

            if(urovoPosWrapper != null){
                urovoPosWrapper.disconnect();
            }
        }

        /**
         * Returns null when no stored value was read. Otherwise it returns a one-entry list that
         * pairs the stored-value receipt title with the amount formatted by RKParser. Only null is
         * excluded, so storedValueCents 0 still yields a line.
         */
        private List<Pair<String, String>> buildPrintExtras() {
            final List<Pair<String, String>> extras;
            if (storedValueCents != null) {
                String value = RKParser.getDecimalPriceWithSign(getContext(), storedValueCents);
                extras = new ArrayList<>();
                extras.add(new Pair<>(getString(R.string.rk_finish_stored_value_left_print_title), value));
            } else {
                extras = null;
            }
            return extras;
        }

        /**
         * Prints on every POS wrapper that was built (Topwise, Sunmi, Pax, Urovo); the native, USB
         * and Zaldalio wrappers never print. Each call gets its own freshly built extras list.
         */
        public void printReceipt(){
            if(topwisePosWrapper != null){
                getSdkRepository().printReceipt((topwisePosWrapper), buildPrintExtras());
            }

            if(sunmiPosWrapper != null){
                getSdkRepository().printReceipt((sunmiPosWrapper), buildPrintExtras());
            }

            if(paxPosWrapper != null){
                getSdkRepository().printReceipt((paxPosWrapper), buildPrintExtras());
            }

            if(urovoPosWrapper != null){
                getSdkRepository().printReceipt((urovoPosWrapper), buildPrintExtras());
            }
        }
    }

    // Shows the failure screen after a short delay.
    private void scheduleFailure() {
        // Without a view there is nothing to post to, so no failure screen is shown at all.
        if (getView() == null)
            return;
        // After 2000 ms the fragment may have been removed; the isAdded check stops a child
        // transaction on a detached fragment.
        getView().postDelayed(
                () -> {
                    if (!isAdded()) {
                        SdkLog.error("ContractDelete", "!isAdded()");
                        return;
                    }
                    // The configured maxRetries value is passed as the result code, so it is
                    // sorted by the same code list showFailure applies to real write results.
                    showFailure(FeatureFlags.getInstance().maxRetries);
                },
                2000
        );
    }

    /**
     * The arguments bundle is empty; the screen reads all of its state from the data repository.
     */
    public static ContractDeleteFragment newInstance() {
        Bundle args = new Bundle();

        ContractDeleteFragment fragment = new ContractDeleteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If either player fails to build, its field stays null and every later start is skipped
        // by a null check. If only the error sound fails, the success sound still plays.
        try {
            successSound = RawAudioPlayer.createPlayer(getResources(), R.raw.rk_confirm);
            errorSound = RawAudioPlayer.createPlayer(getResources(), R.raw.rk_error_bip);
        } catch (IOException | Resources.NotFoundException ex) {
            SdkLog.warn("ContractDelete", ex);
        }

        // Wrappers are built in mode 2 only when no open-transaction result exists yet. With a
        // stored result they are built in mode 0, and onViewCreated shows that result instead.
        boolean bOnActivateDevice = true;

        if (getDataRepository().getOpenTransactionResult() != null) {
            bOnActivateDevice = false;
        }

        wrapperController = new WrapperController();
        // Called before setupWrappers so that isEnabled() already holds the chosen value when the
        // setup overrides pick their mode.
        wrapperController.setEnabled(bOnActivateDevice);
        wrapperController.setupWrappers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The casts below assume the host is an AppCompatActivity with a support action bar; the
        // home and up buttons are hidden on this screen.
        if (getActivity() != null) {
            getActivity().setTitle(R.string.rk_loading_to_card_cancel_contract);
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        View rv = inflater.inflate(R.layout.rk_card_delete_contract, container, false);

        // Only the progress indicator of PlanViews is used, and retry shows and hides it.
        views = new PlanViews(rv);


        return rv;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With the NFC feature flag on, the screen goes straight to the delayed failure path.
        // Otherwise a result already stored by the open transaction is shown at once, and with
        // none the waiting screen appears.
        if (FeatureFlags.getInstance().isNfcEnabled()) {
            scheduleFailure();
        } else {
            Integer result = getDataRepository().getOpenTransactionResult();
            if(result != null){
                showResult(result);
            }else{
                showWaitForWrite();
            }
        }
    }

    /**
     * Fields are nulled after release, so a second call skips them and the null checks in
     * showResult never start a released player.
     */
    private void releaseSounds() {
        if (successSound != null) {
            successSound.release();
            successSound = null;
        }
        if (errorSound != null) {
            errorSound.release();
            errorSound = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sounds are freed and the controller dropped; the wrappers follow the fragment lifecycle
        // as its observers.
        releaseSounds();
        wrapperController = null;
    }

    /**
     * Splits failures into two groups. Codes 10, -3, 12, 3, 0 and 99 post FAIL and open nested
     * screen 3; any other code posts CHARGING_NOT_ALLOWED and opens screen 4. For example, ret 12
     * gives FAIL and screen 3, while ret 5 gives CHARGING_NOT_ALLOWED and screen 4. The code
     * itself is sent with the status and handed to the nested screen.
     */
    private void showFailure(int ret){
        List<Integer> finalFailureCodes = new ArrayList<>();
        finalFailureCodes.add(10);
        finalFailureCodes.add(-3);
        finalFailureCodes.add(12);
        finalFailureCodes.add(3);
        finalFailureCodes.add(0);
        finalFailureCodes.add(99);
        boolean t = finalFailureCodes.contains(ret);
        if(t) {
            getDataRepository().postChargingStatus(ChargingStatus.FAIL.getIntValue(), ret);
        }else{
            getDataRepository().postChargingStatus(ChargingStatus.CHARGING_NOT_ALLOWED.getIntValue(), ret);

        }
        ContractDeleteNestedFragment nestedFragment = t ? ContractDeleteNestedFragment.newInstance(3, ret) : ContractDeleteNestedFragment.newInstance(4, ret);
        // Every nested screen uses the same container and tag, so each replace swaps out whichever
        // one is shown. commitAllowingStateLoss lets this run from a device callback after state
        // has been saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.ravkav_interaction_content, nestedFragment, "cardWriteFragmentWriting")
                .commitAllowingStateLoss();
    }

     /**
      * Looked up through the SdkManager singleton on every call rather than cached.
      */
     DataRepository getDataRepository(){
        return SdkManager.getInstance().getDataRepository();
    }
     SdkRepository getSdkRepository(){
        return getDataRepository().getSettingsRepo();
    }

    /**
     * Single sink for every wrapper's write result. Wrappers are disarmed first, before any
     * outcome screen is chosen.
     */
    private void showResult(final int ret) {
        SdkLog.info("ContractDelete", "showResult:code: " + ret);
        wrapperController.deactivateWrappers();

        // Only 9000 and 9001 count as success; every other code, including 0, goes to showFailure.
        if (ret == 9000 || ret == 9001) {

                    // Read before printReceipt runs, because buildPrintExtras adds the
                    // stored-value line only when this field is non-null.
                    storedValueCents = RKParser.getLargestStoredValueCentAmount(getDataRepository().getHRavkavCard());
                    getDataRepository().postChargingStatus(ChargingStatus.SUCCESS.getIntValue(), ret);

                    if (successSound != null) {
                        successSound.start();
                    }
                    // showFinishedWriting may wait for the nested animation, but printReceipt runs
                    // right after it without waiting.
                    showFinishedWriting();
                    printReceipt();

        } else {
            SdkLog.error("ContractDelete", "");
            HOCrashManager.getInstance().log(0, "ContractDelete", "");

            if (errorSound != null) {
                errorSound.start();
            }
            showFailure(ret);
        }
    }

    /**
     * Nested screen 1 is the waiting state; retry also shows it on non-Topwise devices after
     * arming the wrappers.
     */
    private void showWaitForWrite() {
        SdkLog.debug("ContractDelete", "showWaitForWrite");

        getChildFragmentManager().beginTransaction()
                .replace(R.id.ravkav_interaction_content, ContractDeleteNestedFragment.newInstance(1), "cardWriteFragmentWriting")
                .commitAllowingStateLoss();
    }

    /**
     * Nested screen 2 is the writing state, reached from a wrapper's detection callback or
     * directly from retry on Topwise devices.
     */
    private void showWriting() {
        SdkLog.verbose("ContractDelete", "showWriting");

        getChildFragmentManager().beginTransaction()
                .replace(R.id.ravkav_interaction_content, ContractDeleteNestedFragment.newInstance(2), "cardWriteFragmentWriting")
                .commitAllowingStateLoss();
    }

    private ContractDeleteNestedFragment findNestedFragment() {
        // Returns the first child fragment of that type, or null when none is attached yet.
        Fragment fragment = getChildFragmentManager().getFragments().stream().filter(ContractDeleteFragment::isContractDeleteNestedFragment).findFirst().orElse(null);
        return fragment instanceof ContractDeleteNestedFragment ? (ContractDeleteNestedFragment) fragment : null;
    }

    private static boolean isContractDeleteNestedFragment(Fragment f) {
        return f instanceof ContractDeleteNestedFragment;
    }

    /**
     * Animates the nested screen to full before leaving, so the done screen opens only from the
     * animation-end callback.
     */
    private void showFinishedWriting() {
        SdkLog.verbose("ContractDelete", "showFinishedWriting");
        ContractDeleteNestedFragment nestedFragment = findNestedFragment();
        // With no nested screen there is no animation to wait for.
        if (nestedFragment == null) {
            showDoneScreen();
            return;
        }
        nestedFragment.animateToFull(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showDoneScreen();
            }
        });
    }

    private void showDoneScreen() {
        // The refund-stored-value check wins over the special-card check; the default done screen
        // opens only when both are false. Each navigator gets the parent fragment manager, not the
        // child one.
        if(getDataRepository().isRefundStoredValue()){
            new ScreenNavigator(getParentFragmentManager()).showCancelTopUpSvDone();
        }else if(isSpecialCard()){
            new ScreenNavigator(getParentFragmentManager()).showCancelTopUpDoneAlt();
        }else{
            new ScreenNavigator(getParentFragmentManager()).showCancelTopUpDone();
        }
    }

    @Override
    public boolean isSkipBackPress() {

        // Always returns true, consuming the back press, and finishes the host activity when one
        // is attached.
        if(getActivity() != null){
            getActivity().finish();
        }

        return true;
    }

    public void printReceipt(){
       // The controller exists only between onCreate and onDestroy, so this must be called in that
       // window.
       wrapperController.printReceipt();
    }

    static class PlanViews {

        private final TextView planTitle;
        private final TextView planDescription;
        private View progress;

        public PlanViews(View rv) {
            planTitle = rv.findViewById(R.id.plan_title);
            planDescription = rv.findViewById(R.id.plan_description);
            progress = rv.findViewById(R.id.progress);
        }

        public void hideProgress() {
            progress.setVisibility(View.GONE);
        }

        public void showProgress() {
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reopens the transaction and re-arms the readers. The observer is tied to this fragment's
     * lifecycle. A null emission is only logged and leaves the progress indicator visible.
     */
    public void retry() {
        SdkLog.verbose("ContractDelete", "retry");
        views.showProgress();
        getDataRepository().openRavkavTransaction().observe(this, aBoolean -> {
            if (aBoolean == null) {
                SdkLog.warn("ContractDelete", "openRavkavTransaction aBoolean == null");
                return;
            }

            views.hideProgress();
            if(aBoolean){
                Integer result = getDataRepository().getOpenTransactionResult();
                // A result already stored by the open call is shown directly, and the wrappers
                // stay unarmed.
                if(result != null){
                    showResult(result);
                    return;
                }

                wrapperController.activateWrappers();

                // Topwise devices skip the waiting screen and show the writing screen at once;
                // other devices wait for a detection callback to call showWriting.
                if(BluePOSWrapperAbs.isTopwiseDevice()){
                    showWriting();
                }else{
                    showWaitForWrite();
                }

            }else {
                // When opening fails, only an error dialog is shown; its click handler is empty,
                // and the progress indicator was already hidden above.
                if (getActivity() != null) {
                    new HODialogV2.Builder(getActivity(), 0).setTitle(R.string.server_alert_dialog_error_without_retry_title)
                            .setMessage(R.string.server_alert_dialog_error_without_retry_message_no_error_number)
                            .setPositiveButton(R.string.server_alert_dialog_error_without_retry_ok)
                            .show(getParentFragmentManager(), "DialogPurchaseRavKavError", (dlg, which) -> {
                            });
                }
            }
        });
    }

    private void showWriteProgress(float progress) {
        // Locale.ENGLISH keeps the number format in the log independent of the device locale.
        SdkLog.debug("ContractDelete", String.format(Locale.ENGLISH, "onWriteProgress %f", progress));
        ContractDeleteNestedFragment nestedFragment = findNestedFragment();
        // With no nested screen yet, the progress value is only logged.
        if (nestedFragment == null) {
            return;
        }
        nestedFragment.animateTo(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        }, progress);
    }
}
