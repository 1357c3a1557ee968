/*
 * Runs the screen that writes a purchased contract onto a card through whichever reader the device
 * offers, and shows the outcome. An inner WriteSession builds the reader wrappers once in
 * onCreate. Each wrapper reports a status code, progress and readiness back into the fragment,
 * which swaps WritingNestedFragment screens inside one container. A status code can also come from
 * the repository's stored open-transaction result, or from a delayed path when the NFC feature
 * flag is on. A success code records the charge, plays a sound, shows the finish screen and leads
 * to receipt printing on POS wrappers; any other code posts a failure status and shows an error
 * screen.
 */
package co.evmetec.sdk.fragment.write;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.ContractNameFormatter;
import co.evmetec.sdk.DeviceHolderBase;
import co.evmetec.sdk.FeatureFlags;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.SkipBackPress;
import co.evmetec.sdk.adapters.ContractAdapter;
import co.evmetec.sdk.analytics2.HOAnalyticEvent;
import co.evmetec.sdk.fragment.HODialogV2;
import co.evmetec.sdk.hravkav.ContractI;
import co.evmetec.sdk.hravkav.HONativeNFCWrapper;
import co.evmetec.sdk.hravkav.HOUSBNFCWrapper;
import co.evmetec.sdk.hravkav.ZaldalioWrapper;
import co.evmetec.sdk.hravkav.RKParser;
import co.evmetec.sdk.network.v1.models.ChargingStatus;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperAbs;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperFactory;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperBuilder;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.SdkRepository;
import co.evmetec.sdk.repo.TopupTransaction;
import co.evmetec.sdk.ui.common.HOCrashManager;
import co.evmetec.sdk.ui.hoponui.RawAudioPlayer;
import co.evmetec.sdk.viewmodel.CouponViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CardWriteContainerFragment extends Fragment implements HODialogV2.ResultListener, SkipBackPress {

    /**
     * Tag given to writing and outcome screens that go on the back stack. Lookups do not use it:
     * findWritingFragment matches by type.
     */
    private static final String CARD_WRITE_FRAG_TAG = "cardWriteFragmentWriting";
    private static final String EXTRA_PRE_ORDER_ID = "extraPreOrderId";
    private static final String EXTRA_CONTRACT_NAME = "extraContractName";
    private static final String EXTRA_CONTRACT_TYPE = "extraContractType";
    private static final String TAG = "CardWriteContainer";
    private ViewHolder views;
    /**
     * Stays null until a success code arrives in showResult. While null, buildReceiptLines returns
     * null and the receipt carries no extra lines.
     */
    private Integer largestStoredValueCent;
    /**
     * Read from the arguments in onCreate. When non-null, every view state is taken from the
     * pre-order set (11, 12, 13, 14) instead of the plain one (1, 2, 3, 4), and a successful write
     * is reported with ravkavPreOrderSuccess.
     */
    private String preOrderId;
    /**
     * Either player can be null if loading failed in onCreate or after onDestroy, so every use
     * checks for null first.
     */
    private MediaPlayer confirmPlayer;
    private MediaPlayer errorPlayer;
    String customerId;
    String contractDescription;
    String ravkavNumber;
    private String contractName;
    private String contractType;
    /**
     * Created in onCreate and set to null in onDestroy. Callbacks that arrive later test for null
     * and then do nothing.
     */
    private WriteSession writeSession;
    private ContractI contract;
    /**
     * Set by showFinishedWriting and cleared in onViewCreated. While true, a back press finishes
     * the activity instead of going through the reader wrappers.
     */
    private boolean writeFinished;

    /**
     * Holds the reader wrappers inherited from DeviceHolderBase. Each setup method builds one
     * wrapper in mode 2 when enabled and mode 0 otherwise. It connects the wrapper's result
     * callback to forwardResult, its progress callback to forwardWriteProgress and its ready
     * callback to showWriting, then registers it as a lifecycle observer.
     */
    private class WriteSession extends DeviceHolderBase {

        public WriteSession() {
            // Starts disabled. onCreate calls setEnabled before setupWrappers, because every setup
            // method reads isEnabled() to choose the wrapper mode.
            setEnabled(false);
        }

        @Override
        protected void setupNativeNfc() {
            nfcWrapper = new HONativeNFCWrapper(getActivity(),
                    isEnabled() ? 2 : 0, getRepository().getCardWriteAddress());
            // Status codes go to showResult, which resets the wrappers and picks the success or
            // error screen.
            nfcWrapper.setWriteResultListener(statusCode -> forwardResult(CardWriteContainerFragment.this, statusCode));
            nfcWrapper.setProgressListener(percent -> forwardWriteProgress(CardWriteContainerFragment.this, percent));
            // Only a true readiness value changes the screen. A false one is ignored and the
            // current screen stays.
            nfcWrapper.setStartListener(isReady -> {
                if (isReady) {
                    showWriting();
                }
            });
            getLifecycle().addObserver(nfcWrapper);
        }

        @Override
        protected void setupSunmi() {
            sunmiPosWrapper = new SunmiPOSWrapperBuilder().withMode(isEnabled()
                    ? 2
                    : 0)
                    .withLabel(getRepository().getCardWriteAddress()).build(getContext());
            sunmiPosWrapper.setWriteResultListener(statusCode -> forwardResult(CardWriteContainerFragment.this, statusCode));
            sunmiPosWrapper.addEventListener(percent -> forwardWriteProgress(CardWriteContainerFragment.this, percent));
            // On this wrapper the readiness callback is registered through setProgressListener,
            // and percentages through addEventListener. The wiring is still result, progress, then
            // readiness, as with the other wrappers.
            sunmiPosWrapper.setProgressListener(isReady -> {
                if (isReady)
                    showWriting();
            });
            getLifecycle().addObserver(sunmiPosWrapper);
        }

        @Override
        protected void setupPax() {
            paxPosWrapper = new PaxPOSWrapperBuilder()
                    .setTag(getRepository().getCardWriteAddress())
                    .setMode(isEnabled() ? 2 : 0)
                    .build(getContext());
            // Here the status code arrives through setPrintListener, progress through
            // setReaderListener and readiness through setStatusListener.
            paxPosWrapper.setPrintListener(statusCode -> forwardResult(CardWriteContainerFragment.this, statusCode));
            paxPosWrapper.setReaderListener(percent ->
                    forwardWriteProgress(CardWriteContainerFragment.this, percent));
            paxPosWrapper.setStatusListener(isConnected -> {
                if (isConnected)
                    showWriting();
            });
            getLifecycle().addObserver(paxPosWrapper);
        }

        @Override
        protected void setupTopwisePos() {
            topwisePosWrapper = new BluePOSWrapperFactory().setType(isEnabled() ? 2 : 0).setLabel(getRepository().getCardWriteAddress()).build(getContext());
            topwisePosWrapper.setWriteResultListener(statusCode -> forwardResult(CardWriteContainerFragment.this, statusCode));
            topwisePosWrapper.setEventListener(percent -> forwardWriteProgress(CardWriteContainerFragment.this, percent));
            topwisePosWrapper.setCardStateListener(isReady -> {
                if (isReady)
                    showWriting();
            });
            getLifecycle().addObserver(topwisePosWrapper);
        }

        @Override
        protected void setupUsbNfc() {
            usbNfcWrapper = new HOUSBNFCWrapper(getContext(),
                    isEnabled() ? 2 : 0, getRepository().getCardWriteAddress());
            usbNfcWrapper.setWriteCallback(statusCode -> forwardResult(CardWriteContainerFragment.this, statusCode));
            usbNfcWrapper.setProgressCallback(percent -> forwardWriteProgress(CardWriteContainerFragment.this, percent));
            usbNfcWrapper.setWriteProgressCallback(isReady -> {
                if (isReady)
                    showWriting();
            });
            getLifecycle().addObserver(usbNfcWrapper);
        }

        @Override
        protected void setupZaldalio() {
            zaldalioWrapper = new ZaldalioWrapper(getContext(), isEnabled() ? 2 : 0, getRepository().getCardWriteAddress());
            zaldalioWrapper.setWriteListener(statusCode -> forwardResult(CardWriteContainerFragment.this, statusCode));
            zaldalioWrapper.setProgressListener(percent -> forwardWriteProgress(CardWriteContainerFragment.this, percent));
            zaldalioWrapper.setConnectionListener(isConnected -> {
                if (isConnected) {
                    showWriting();
                }
            });
            getLifecycle().addObserver(zaldalioWrapper);
        }

        @Override
        protected void setupUrovo() {
            urovoPosWrapper = new UrovoPOSWrapperBuilder().setWrapperName(getRepository().getCardWriteAddress())
                    .setSmartCardMode(this.isEnabled()
                            ? 2
                            : 0)
                    .build(getContext());
            urovoPosWrapper.setStatusListener(statusCode -> forwardResult(CardWriteContainerFragment.this, statusCode));
            // For this wrapper, progress comes through processResponse and readiness through
            // processError. Only a true value from the latter shows the writing screen.
            urovoPosWrapper.processResponse(percent -> forwardWriteProgress(CardWriteContainerFragment.this, percent));
            urovoPosWrapper.processError(isConnected -> {
                if (isConnected)
                    showWriting();
            });
            getLifecycle().addObserver(urovoPosWrapper);
        }

        /**
         * Puts each wrapper that exists back into mode 0, or stops its card detection. Wrappers
         * that were never set up stay null and are skipped. Called before any result is shown, on
         * back press and from cancelSession.
         */
        public void resetWrappers() {
            if (nfcWrapper != null)
                nfcWrapper.setOperationMode(0);
            if (topwisePosWrapper != null)
                topwisePosWrapper.stopDetection();
            if (usbNfcWrapper != null)
                usbNfcWrapper.setOperationMode(0);
            if (zaldalioWrapper != null)
                zaldalioWrapper.setOperationMode(0);
            if (sunmiPosWrapper != null)
                sunmiPosWrapper.stopSmartCard();
            if (paxPosWrapper != null)
                paxPosWrapper.stopSmartCardDetection();
            if (urovoPosWrapper != null)
                urovoPosWrapper.disconnect();
        }

        /**
         * Sets mode 2 on each wrapper that exists. retryWrite calls it when the reopened
         * transaction has no stored result, just before it shows the writing or wait screen.
         */
        public void stopWrappers() {
            if (nfcWrapper != null)
                nfcWrapper.setOperationMode(2);
            if (usbNfcWrapper != null)
                usbNfcWrapper.setOperationMode(2);
            if (topwisePosWrapper != null)
                topwisePosWrapper.onCardDetected(2);
            if (zaldalioWrapper != null)
                zaldalioWrapper.setOperationMode(2);
            if (sunmiPosWrapper != null)
                sunmiPosWrapper.setSmartCardMode(2);
            if (paxPosWrapper != null)
                paxPosWrapper.startSmartCardDetection(2);
            if (urovoPosWrapper != null)
                urovoPosWrapper.setReaderTimeout(2);
        }

        /**
         * Only the four POS wrappers can print here, so a device that has only native or USB NFC
         * prints nothing. Each wrapper gets its own list from buildReceiptLines, which may be
         * null.
         */
        public void commitTransactions() {
            if (topwisePosWrapper != null) {
                CardWriteContainerFragment.this.getTransactionRepo().printReceipt(topwisePosWrapper, buildReceiptLines());
            }
            if (sunmiPosWrapper != null) {
                CardWriteContainerFragment.this.getTransactionRepo().printReceipt(sunmiPosWrapper, buildReceiptLines());
            }
            if (paxPosWrapper != null) {
                CardWriteContainerFragment.this.getTransactionRepo().printReceipt(paxPosWrapper, buildReceiptLines());
            }
            if (urovoPosWrapper != null) {
                CardWriteContainerFragment.this.getTransactionRepo().printReceipt(urovoPosWrapper, buildReceiptLines());
            }
        }

        @Nullable
        private List<Pair<String, String>> buildReceiptLines() {
            List<Pair<String, String>> lines = null;
            if (largestStoredValueCent != null) {
                String largestValueFormatted = RKParser.getDecimalPriceWithSign(getContext(), largestStoredValueCent);
                lines = new ArrayList<>();
                lines.add(new Pair<>(getString(R.string.rk_finish_stored_value_left_print_title), largestValueFormatted));
            }
            return lines;
        }

    }

    /**
     * Returns the first child fragment that is a WritingNestedFragment, whichever tag it was added
     * with, or null if there is none. The instanceof check also covers the null given by orElse.
     */
    private WritingNestedFragment findWritingFragment() {
        Fragment fragment = getChildFragmentManager().getFragments().stream()
                .filter(CardWriteContainerFragment::isWritingFragment)
                .findFirst()
                .orElse(null);
        if (fragment instanceof WritingNestedFragment) {
            return (WritingNestedFragment) fragment;
        } else {
            return null;
        }
    }

    /**
     * True only when the repository's top-up transaction exists and its status is 1. A missing
     * transaction is logged and counts as not ready, so getBarCode returns null.
     */
    private boolean isRavkavTokenReady() {
        TopupTransaction ravkavTokenHolder = getRepository().getTopupTransaction();
        if (ravkavTokenHolder == null) {
            SdkLog.error(TAG, "ravkavTokenHolder == null");
            return false;
        }
        return ravkavTokenHolder.status == 1;
    }

    private boolean hasPreOrder() {
        return preOrderId != null;
    }

    /**
     * Does nothing when there is no view yet. Otherwise, after 2000 ms it shows the outcome
     * screen, passing FeatureFlags maxRetries as the status code.
     */
    private void postDelayedResult() {
        if (getView() != null)
            getView().postDelayed(() -> {
                // The fragment may have been removed during the 2 second delay. Committing a child
                // transaction then would act on a detached fragment.
                if (!isAdded()) {
                    SdkLog.error(TAG, "!isAdded()");
                    return;
                }
                showOutcomeFragment(FeatureFlags.getInstance().maxRetries);
            }, 2000L);
    }

    /**
     * Creates the fragment with an empty argument bundle. preOrderId, contractName and
     * contractType then stay null: there is no pre-order, and the header depends only on the
     * observed contract.
     */
    public static CardWriteContainerFragment newInstance() {
        Bundle args = new Bundle();
        CardWriteContainerFragment f = new CardWriteContainerFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Called once a success is known. It does nothing after onDestroy, because writeSession is
     * null by then.
     */
    private void printReceipt() {
        SdkLog.verbose(TAG, "printReceipt");
        if (writeSession != null) {
            writeSession.commitTransactions();
        }
    }

    /**
     * Each player is set to null once released, so a later null check in showResult skips it and
     * nothing is released twice.
     */
    private void releasePlayers() {
        if (confirmPlayer != null) {
            confirmPlayer.release();
            confirmPlayer = null;
        }
        if (errorPlayer != null) {
            errorPlayer.release();
            errorPlayer = null;
        }
    }

    /**
     * Sets writeFinished first, so a back press during the animation already finishes the
     * activity.
     */
    private void showFinishedWriting() {
        SdkLog.verbose(TAG, "showFinishedWriting");
        writeFinished = true;
        WritingNestedFragment writingNestedFragment = findWritingFragment();
        AnimatorListenerAdapter showFinish = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The pulse animation can end after the fragment has been detached.
                if (!isAdded()) {
                    SdkLog.error(TAG, "!isAdded()");
                    return;
                }
                // State 5 is the finish screen, built with the card bar code. The bar code is null
                // when the token is not ready or no contract has been observed yet.
                int viewState = 5;
                WritingNestedFragment fragment = WritingNestedFragment.newInstanceWithBarCode(viewState, getBarCode());
                getChildFragmentManager().beginTransaction().replace(R.id.ravkav_interaction_content, fragment, CARD_WRITE_FRAG_TAG).addToBackStack(CARD_WRITE_FRAG_TAG).commitAllowingStateLoss();
            }
        };
        // With a stored success code no writing screen was shown: the finish screen comes at once.
        if (writingNestedFragment != null) {
            writingNestedFragment.playPulseAnimation(showFinish);
        } else {
            showFinish.onAnimationEnd(null);
        }
    }

    private void updateWritingCompleted() {
        WritingNestedFragment fragment = findWritingFragment();
        // this is called only after print receipt status arrive.
        if (fragment != null) {
            fragment.showPrintButton();
        }
    }

    /**
     * Shows state 11 with a pre-order or 1 without one. It is committed without a tag or back
     * stack entry, but findWritingFragment still finds it by type.
     */
    private void showWaitForWrite() {
        SdkLog.verbose(TAG, "showWaitForWrite");
        int viewState = hasPreOrder() ? 11 : 1;
        WritingNestedFragment fragment = WritingNestedFragment.newInstance(viewState);
        getChildFragmentManager().beginTransaction().replace(R.id.ravkav_interaction_content, fragment).commit();
    }

    /**
     * Shows state 12 with a pre-order or 2 without one. Reader callbacks can call this after the
     * fragment has been detached; in that case it logs and returns. The commit allows state loss,
     * so a call after onSaveInstanceState does not throw.
     */
    private void showWriting() {
        SdkLog.verbose(TAG, "showWriting");
        int viewState = hasPreOrder() ? 12 : 2;
        WritingNestedFragment writeFragment = WritingNestedFragment.newInstance(viewState);
        if (!isAdded()) {
            SdkLog.error(TAG, "!isAdded()");
            return;
        }
        getChildFragmentManager().beginTransaction().replace(R.id.ravkav_interaction_content, writeFragment, CARD_WRITE_FRAG_TAG).addToBackStack(CARD_WRITE_FRAG_TAG).commitAllowingStateLoss();
    }

    /**
     * Fills the header from the contract the view model gives back. With a contract it shows
     * profile name, predefined name and display name. With no contract it falls back to the
     * contractName and contractType arguments. If both are null as well, it hides the header. The
     * contract is also kept for getBarCode.
     */
    private void observeContract() {
        new ViewModelProvider(this).get(CouponViewModel.class).fetchContractForWrite().observe(getViewLifecycleOwner(), contract -> {
            this.contract = contract;
            if (contract != null) {
                views.headerView.setVisibility(View.VISIBLE);
                int numberOfPayments = ContractAdapter.calculateMaxNumberOfPayments(contract);
                SdkLog.debug(TAG, "max number of payments for display: " + numberOfPayments);
                views.planDescriptionView.setText(contract.getPassengerProfile().getName() + " " + ContractAdapter.getCleanPredefinedName(contract, getContext()));
                ContractNameFormatter formatter = new ContractNameFormatter(getContext());
                views.planTitleView.setText(formatter.getContractDisplayName(contract));
            } else if (contractName != null || contractType != null) {
                views.headerView.setVisibility(View.VISIBLE);
                views.planDescriptionView.setText(contractName);
                views.planTitleView.setText(contractType);
            } else {
                views.headerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Dialog results need no handling here.
     */
    @Override
    public void onOptionSelected(String selectedOption, int which) {
    }

    /**
     * After a finished write, the back press closes the activity and returns true. Without a
     * session it returns false. Otherwise it resets the wrappers and lets the writing screen
     * decide, returning true when no writing screen is present.
     */
    @Override
    public boolean isSkipBackPress() {
        if (writeFinished) {
            if (getActivity() != null)
                getActivity().finish();
            return true;
        }
        if (writeSession == null) {
            return false;
        }
        writeSession.resetWrappers();
        WritingNestedFragment isSkipBackPress = findWritingFragment();
        if (isSkipBackPress != null) {
            return isSkipBackPress.isSkipBackPress();
        }

        return true;
    }

    /**
     * Shows the progress view, then reopens the transaction. A null value returns early and leaves
     * the progress view showing. A true value shows a stored result at once, or re-arms the
     * wrappers with stopWrappers. A false value shows an error dialog with no retry.
     */
    public void retryWrite() {
        SdkLog.verbose(TAG, "retry");
        views.showProgress();
        // The observer is tied to the fragment lifecycle, not the view lifecycle, so it remains
        // registered while the fragment exists.
        getRepository().openRavkavTransaction().observe(this, (@Nullable Boolean aBoolean) -> {
            if (aBoolean == null) {
                SdkLog.error(TAG, "openRavkavTransaction aBoolean == null");
                return;
            }
            views.hideProgress();
            // The session is null after onDestroy, and nothing should touch the readers then.
            if (writeSession == null) return;
            if (aBoolean) {
                Integer writeStatusCode = getRepository().getOpenTransactionResult();
                if (writeStatusCode != null) {
                    showResult(writeStatusCode);
                } else {
                    writeSession.stopWrappers();
                    // Topwise devices go straight to the writing screen without waiting for a
                    // readiness callback. The same branch appears in onViewCreated.
                    if (BluePOSWrapperAbs.isTopwiseDevice()) {
                        showWriting();
                    } else {
                        showWaitForWrite();
                    }
                }
            } else {
                Activity activity = getActivity();
                if (activity != null) {
                    // The dialog is built on the UI thread because the callback thread is not
                    // assumed here.
                    activity.runOnUiThread(() -> {
                        views.hideProgress();
                        new HODialogV2.Builder(getActivity(), 0)
                                .setTitle(R.string.server_alert_dialog_error_without_retry_title)
                                .setMessage(R.string.server_alert_dialog_error_without_retry_message_no_error_number)
                                .setPositiveButton(R.string.server_alert_dialog_error_without_retry_ok)
                                .show(getParentFragmentManager(), "DialogPurchaseRavKavError", (selectedOption, which) -> {});
                    });
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkLog.info(TAG, "CardWriteContainerFragment:onCreate");

        // createWithArgs supplies the pre-order id and contract name and type. The customerId,
        // contract_description and ravkav_number keys stay null unless the bundle holds them.
        Bundle arguments = getArguments();
        if (arguments != null) {
            preOrderId = arguments.getString(EXTRA_PRE_ORDER_ID);
            customerId = arguments.getString("customerId");
            contractDescription = arguments.getString("contract_description");
            ravkavNumber = arguments.getString("ravkav_number");
            contractName = arguments.getString(EXTRA_CONTRACT_NAME);
            contractType = arguments.getString(EXTRA_CONTRACT_TYPE);
        }
        // A failed load only logs the error. If the first player loads and the second fails, only
        // confirmPlayer is set.
        try {
            Resources res = getResources();
            confirmPlayer = RawAudioPlayer.createPlayer(res, R.raw.rk_confirm);
            errorPlayer = RawAudioPlayer.createPlayer(res, R.raw.rk_error_bip);
        } catch (IOException | Resources.NotFoundException e) {
            SdkLog.warn(TAG, e);
        }
        // The session is enabled only when the repository holds no stored open-transaction result.
        // With a stored result, the wrappers are built in mode 0 and onViewCreated shows that
        // result directly.
        boolean isSimulation = getRepository().getOpenTransactionResult() == null;
        writeSession = new WriteSession();
        writeSession.setEnabled(isSimulation);
        writeSession.setupWrappers();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Turns off up and home navigation on the action bar, so the only way out while writing is
        // the back press handled by isSkipBackPress. This assumes the host is an AppCompatActivity
        // with an action bar.
        getActivity().setTitle(R.string.rk_loading_to_card);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        View fragmentView = inflater.inflate(R.layout.rk_card_write, container, false);
        views = new ViewHolder(fragmentView);
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayers();
        // Clearing the session makes late wrapper callbacks and observers skip reader work.
        // showResult still runs its status and screen steps.
        writeSession = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reset on every view creation, so a re-created view starts with the normal back press
        // behaviour.
        writeFinished = false;
        observeContract();
        // With the NFC flag on, this path skips the stored result and the reader screens, and only
        // schedules the delayed outcome.
        if (FeatureFlags.getInstance().isNfcEnabled()) {
            postDelayedResult();
            return;
        }
        Integer writeStatusCode = getRepository().getOpenTransactionResult();
        // A stored result shows its outcome at once. For example, 9000 leads to the success flow
        // and any other code to the error screen.
        if (writeStatusCode != null) {
            showResult(writeStatusCode);
        } else {
            if (BluePOSWrapperAbs.isTopwiseDevice()) {
                showWriting();
                return;
            }

            showWaitForWrite();
        }
    }

    /**
     * Lets the host stop reader detection from outside, for example before leaving the screen. It
     * does nothing after onDestroy.
     */
    public void cancelSession() {
        if (writeSession != null)
            writeSession.resetWrappers();
    }

    DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    /**
     * Static bridge used by the WriteSession lambdas to send reader progress into the fragment.
     */
    static void forwardWriteProgress(CardWriteContainerFragment fragment, float percent) {
        fragment.updateWriteProgress(percent);
    }

    private void showOutcomeFragment(int statusCode) {
        // status codes for which the error screen offers to skip
        List<Integer> skipReasonRes = new ArrayList<Integer>() {{
            add(10);
            add(-3);
            add(12);
            add(3);
            add(0);
            add(99);
        }};

        // contains boxes the int and compares by value. For example, 12 matches the list and 7
        // does not.
        boolean skipReason = skipReasonRes.contains(statusCode);

        // A listed code is posted as FAIL, and any other code as CHARGING_NOT_ALLOWED, each with
        // the code itself.
        if (skipReason)
            getRepository().postChargingStatus(ChargingStatus.FAIL.getIntValue(), statusCode);
        else
            getRepository().postChargingStatus(ChargingStatus.CHARGING_NOT_ALLOWED.getIntValue(), statusCode);

        // For example, code 12 without a pre-order gives state 3, and code 7 with a pre-order
        // gives state 14. The outcome screen also receives the code.
        int viewState = skipReason
                ? (hasPreOrder() ? 13 :
                3)
                : (hasPreOrder() ? 14 :
                4);

        WritingNestedFragment fragment = WritingNestedFragment.newInstanceWithResult(viewState, statusCode);
        getChildFragmentManager().beginTransaction().replace(R.id.ravkav_interaction_content, fragment, CARD_WRITE_FRAG_TAG).addToBackStack(CARD_WRITE_FRAG_TAG).commitAllowingStateLoss();
    }

    /**
     * Static bridge used by the WriteSession lambdas to send a reader status code to showResult.
     */
    static void forwardResult(CardWriteContainerFragment fragment, int statusCode) {
        fragment.showResult(statusCode);
    }

    /**
     * Stores the pre-order id, contract name and type under the keys onCreate reads. The
     * "RKContractId" int is stored as well, but onCreate does not read it.
     */
    public static CardWriteContainerFragment createWithArgs(String preOrderId, int presetRKContractId, String contractName, String contractType) {
        Bundle args = new Bundle();
        args.putString(EXTRA_PRE_ORDER_ID, preOrderId);
        args.putInt("RKContractId", presetRKContractId);
        args.putString(EXTRA_CONTRACT_NAME, contractName);
        args.putString(EXTRA_CONTRACT_TYPE, contractType);
        CardWriteContainerFragment fragment = new CardWriteContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static boolean isWritingFragment(Fragment fragment) {
        return fragment instanceof WritingNestedFragment;
    }

    /**
     * Returns null unless the top-up token has status 1 and observeContract has already delivered
     * a contract.
     */
    private String getBarCode() {
        if (!isRavkavTokenReady()) {
            return null;
        }
        if (contract == null) {
            SdkLog.error(TAG, "getBarCode:mContract == null");
            return null;
        }

        return contract.getBarCode();
    }

    private void updateWriteProgress(float percent) {
        // Locale.ENGLISH keeps a decimal point in the log whatever the device locale.
        SdkLog.verbose(TAG, String.format(Locale.ENGLISH, "onWriteProgress %f", percent));
        WritingNestedFragment fragment = findWritingFragment();
        if (fragment != null) {
            // The listener adds nothing after the progress animation. The writing screen animates
            // to the new percent, and the call is skipped when no writing screen is shown.
            fragment.animateProgressTo(new AnimatorListenerAdapter() {
                                           @Override
                                           public void onAnimationEnd(Animator animation) {
                                               super.onAnimationEnd(animation);
                                           }
                                       }
                    , percent);
        }
    }

    private void showResult(int statusCode) {
        SdkLog.info(TAG, "showResult:code: " + statusCode);
        // The wrappers are reset before the code is handled, so no further card reads start once a
        // result is known.
        if (writeSession != null)
            writeSession.resetWrappers();
        switch (statusCode) {
            case 9000:
            case 9001:
                // Only 9000 and 9001 count as success. The largest stored value is read from the
                // card here so the receipt can show it.
                largestStoredValueCent = RKParser.getLargestStoredValueCentAmount(getRepository().getHRavkavCard());
                HOAnalyticEvent analyticEvent = new HOAnalyticEvent("Charge now successful");
                analyticEvent.setEvmeTecOnly(true);
                getRepository().postAnalyticEvent(analyticEvent);
                getRepository().postChargingStatus(ChargingStatus.SUCCESS.getIntValue(), statusCode);
                if (preOrderId != null) {
                    getRepository().ravkavPreOrderSuccess(preOrderId);
                }
                if (confirmPlayer != null)
                    confirmPlayer.start();
                showFinishedWriting();
                // false means the repository decides whether printing is still needed. This call
                // comes after showFinishedWriting, so writeFinished is already true.
                handleReceiptChoice(false);
                break;
            default:
                // Any other code plays the error sound and is routed to showOutcomeFragment, which
                // chooses between the skip and refusal screens.
                SdkLog.warn(TAG, "");
                HOCrashManager.getInstance().log(0, TAG, "");
                if (errorPlayer != null)
                    errorPlayer.start();
                showOutcomeFragment(statusCode);
                break;
        }
    }

    /**
     * Repository that printReceipt in WriteSession uses to print through a POS wrapper.
     */
    SdkRepository getTransactionRepo() {
        return getRepository().getSettingsRepo();
    }

    /**
     * true prints straight away. false observes the assigned status: if a receipt was already
     * printed and has text, the writing screen only shows its print button; otherwise the receipt
     * is printed now.
     */
    public void handleReceiptChoice(boolean printMerchantCopy) {
        if (printMerchantCopy) {
            this.printReceipt();
        } else {
            getRepository().getAssignedRavkavToPhone().observe(getViewLifecycleOwner(), receiptStatus -> {
                if (receiptStatus.printed && receiptStatus.receiptText != null) {
                    updateWritingCompleted();
                } else
                    printReceipt();
            });
        }
    }

    /**
     * Keeps the header, plan texts and progress view found in rk_card_write. The progress view is
     * shown and hidden around retryWrite.
     */
    static class ViewHolder {
        private View progressView;
        private View headerView;
        private final TextView planTitleView;
        private final TextView planDescriptionView;

        public ViewHolder(View fragmentView) {
            planTitleView = (TextView) fragmentView.findViewById(R.id.plan_title);
            planDescriptionView = (TextView) fragmentView.findViewById(R.id.plan_description);
            progressView = fragmentView.findViewById(R.id.progress);
            headerView = fragmentView.findViewById(R.id.rk_card_write_header);
        }

        public void hideProgress() {
            progressView.setVisibility(View.GONE);
        }

        public void showProgress() {
            progressView.setVisibility(View.VISIBLE);
        }
    }
}
