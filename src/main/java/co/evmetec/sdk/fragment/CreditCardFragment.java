/*
 * Gets a payment card for a refund, from whichever readers the device has or from a manual entry
 * dialog. Searching starts each time the view is created. Reads come from a hidden text field fed
 * by a USB magnetic reader, from NFC readers, and from several POS terminal wrappers. The first
 * accepted card stops the search and is uploaded through the profile repository. If accepted, a
 * predefined top-up runs, and its error code picks navigation to the card-write step or an alert.
 * The waitingForCard flag is shared by the watcher, the reader callbacks and stopSearch, and keeps
 * later reads from submitting a second card.
 */
package co.evmetec.sdk.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.DeviceHolderBase;
import co.evmetec.sdk.MagneticCardParserForUSBKey;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.hravkav.ApduResultListener;
import co.evmetec.sdk.hravkav.HONativeNFCWrapper;
import co.evmetec.sdk.hravkav.HOUSBNFCWrapper;
import co.evmetec.sdk.hravkav.ZaldalioWrapper;
import co.evmetec.sdk.poswrapper.common.CardDataCallback;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperFactory;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperBuilder;
import co.evmetec.sdk.repo.CardInfo;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.ProfileDataRepository;

public class CreditCardFragment extends Fragment {
    /**
     * Parses only once the text holds "?" or "/" while a card is awaited.
     */
    private final TextWatcher magCardWatcher = new TextWatcher() { // Mag card swiped through a USB reader
        @Override
        public void afterTextChanged(Editable s) {
            if (waitingForCard && (s.toString().contains("?") || s.toString().contains("/"))) {
                // Cleared before s.clear(), because clearing fires afterTextChanged again. With
                // the flag off, that second call skips parsing.
                waitingForCard = false;
                SdkLog.debug("RKApplyForProfileRefundCC", "afterTextChanged");

                // The parser copies the text before the field is cleared for the next swipe.
                MagneticCardParserForUSBKey rk = new MagneticCardParserForUSBKey(s.toString());
                s.clear();
                try {
                    MagneticCardParserForUSBKey.CardData cardData = rk.parse();
                    submitCard(cardData.cardNumber, null, cardData.expiryYear, cardData.expiryMonth);
                } catch (MagneticCardParserForUSBKey.MagneticCardParserException e) {
                    // A parse failure resets the flag, so the next swipe is read, and flashes the
                    // error view.
                    waitingForCard = true;
                    viewHolder.startErrorAnimation();
                    SdkLog.error("RKApplyForProfileRefundCC", "waitingForMagCard", e);
                }

            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Created and set up in onCreate, so the readers belong to the fragment, not to a single view.
     */
    private CardReaderHolder deviceHolder;
    /**
     * True from startCardSearch until a card is taken. stopSearch and the magnetic watcher set it
     * back to false.
     */
    private boolean waitingForCard;
    /**
     * Nulled in onDestroyView. Reader callbacks check for that before using it.
     */
    private CreditCardViewHolder viewHolder;

    public static CreditCardFragment newInstance() {
        Bundle args = new Bundle();
        CreditCardFragment fragment = new CreditCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs the top-up after the card was registered. Error 0 goes on to the card write. 1 and 71 show the
     * card-refused dialog, which offers retry or manual entry. 2, 3 and 7 show fixed alerts. Any
     * other code is only logged, with the progress hidden and no further step offered.
     */
    private void observeRefundResult() {
        viewHolder.progressView.setVisibility(View.VISIBLE);
        // The observer is tied to the view lifecycle. See the method's doc for how each error code
        // is handled.
        getRepository().topupPredefined().observe(getViewLifecycleOwner(), repo -> {
            viewHolder.progressView.setVisibility(View.GONE);
            switch (repo.error) {
                case 0:
                    ScreenNavigator screenNavigator = new ScreenNavigator(getParentFragmentManager());
                    screenNavigator.showCardWriteStep();
                    break;
                case 1:
                case 71:
                    showCardError(repo.errorMsg);
                    break;
                case 2:
                    AlertDialogHelper alertDialogHelper2 = new AlertDialogHelper(getActivity());
                    alertDialogHelper2.showLoadingFailed(repo.errorMsg);
                    break;
                case 3:
                    AlertDialogHelper alertDialogHelper = new AlertDialogHelper(getActivity());
                    alertDialogHelper.showWriteServiceFailure();
                    break;
                case 7:
                    // Error 7 shows a dialog whose only button dismisses it, with no retry
                    // offered.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.rk_fail_create_credit_magnetic_any_title)
                            .setMessage(R.string.rk_fail_create_credit_magnetic_any_message)
                            .setPositiveButton(R.string.rk_ok, (dialog, which) -> dialog.dismiss())
                            .show();
                    break;
                default:
                    SdkLog.error("RKApplyForProfileRefundCC", "refundRegistered:topupPredefined:fail");
            }
        });
    }

    private void startCardSearch() {
        SdkLog.info("RKApplyForProfileRefundCC", "searchForPaymentCard");
        // The arrow to the magnetic slot is shown only when the repository reports a magnetic
        // reader.
        if (getRepository().hasMagneticCardReader()) {
            viewHolder.showArrow();
        }
        // Focus goes to the raw input so that keystrokes from a USB magnetic reader land in it.
        viewHolder.rawInputEditText.requestFocus();
        // Set before the readers start, so a card read right away is not dropped by the callback's
        // check.
        waitingForCard = true;
        deviceHolder.startSearch(data -> {
            // A read can arrive after the view is gone, since viewHolder is nulled in
            // onDestroyView, or after another reader already took a card. It is ignored then.
            if (!isAdded() || viewHolder == null || !waitingForCard) return;
            // A null read flashes the error view and leaves the search and the flag running, so
            // the next card is still taken.
            if (data == null) {
                viewHolder.startErrorAnimation();
                return;
            }
            // Stopped before submitting. This also clears waitingForCard, so any other pending
            // read is ignored.
            deviceHolder.stopSearch();
            submitCard(data.cardNumber, data.cardholderName, data.expiryYear, data.expiryMonth);
        });
    }

    private void showManualCardForm() {
        ManualCreditCardDialogFragment dialog = new ManualCreditCardDialogFragment();
        // A null card leaves the search running. A non-null card stops it and is submitted with
        // the holder name "unknown", the typed CVV and manual set to true.
        dialog.setListener(card -> {
            if (card != null) {
                deviceHolder.stopSearch();
                submitPayment(card.cardNumber, "unknown", card.expYear, card.expMonth, card.cvv, true);
            }
        });
        dialog.show(getParentFragmentManager(), "ManualCreditCardForm");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupWrappers comes from the base class. The setup overrides below each register their
        // reader as an observer of this fragment's lifecycle.
        deviceHolder = new CardReaderHolder();
        deviceHolder.setupWrappers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rksdk_rp_credit_charge_checkout_creditcard, container, false);

        viewHolder = new CreditCardViewHolder(view);

        // Manual entry can be opened at any time, even while the readers are still searching.
        viewHolder.manualEntryButton.setOnClickListener(v -> showManualCardForm());

        viewHolder.rawInputEditText.addTextChangedListener(magCardWatcher);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reader callbacks and the search callback return early once this is null.
        viewHolder = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(R.string.rksdk_apply_profile_refund_cash_or_credit_title);

        // Runs on each view creation, so returning to this screen restarts the search.
        startCardSearch();
    }

    DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    /**
     * Used by reader paths, which never carry a CVV. Only the manual dialog supplies one.
     */
    private void submitCard(String cardNumber, String holderName, String expiryYear, String expiryMonth) {
        submitPayment(cardNumber, holderName, expiryYear, expiryMonth, null, false);
    }

    private void submitPayment(String cardNumber, String holderName, String expiryYear, String expiryMonth, String cvv, boolean manual) {
        CardInfo cardInfo = new CardInfo();
        cardInfo.cardNumber = cardNumber;
        cardInfo.holderName = holderName;
        cardInfo.expiryYear = expiryYear;
        cardInfo.expiryMonth = expiryMonth;
        cardInfo.cardType = cvv;
        cardInfo.isBlocked = manual;

        // Progress stays visible until the upload result arrives. An enabled result goes on to the
        // top-up in observeRefundResult.
        viewHolder.progressView.setVisibility(View.VISIBLE);

        getPredefinedRepo().observeUploadRequest(cardInfo)
                .observe(getViewLifecycleOwner(), result -> {
                    viewHolder.progressView.setVisibility(View.GONE);
                    if (result.enabled) {
                        observeRefundResult();
                    } else {
                        onPaymentRejected();
                    }
                });
    }

    private void onPaymentRejected() {
    }

    private void showCardError(String errorMessage) {
        // Both dialogs offer manual entry on the positive button and a new search on the negative
        // one. A non-null message is shown as the title. A null message falls back to a fixed
        // service-not-available title and text.
        if (errorMessage != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(errorMessage)
                    .setMessage(R.string.rksdk__checkout__card_refuse_message)
                    .setPositiveButton(R.string.pos_fail_create_token_alert_positive_button,
                            (dialog, which) -> {
                                showManualCardForm();
                                dialog.dismiss();
                            })
                    .setNegativeButton(R.string.rk_retry,
                            (dialog, which) -> {
                                // Retry calls startCardSearch again, which sets waitingForCard and
                                // restarts every present reader.
                                startCardSearch();
                                dialog.dismiss();
                            })
                    .show();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.rksdk__checkout__card_service_not_available_title)
                    .setMessage(R.string.rksdk__checkout__card_service_not_available_try_again_message)
                    .setPositiveButton(R.string.pos_fail_create_token_alert_positive_button,
                            (dialog, which) -> {
                                showManualCardForm();
                                dialog.dismiss();
                            })
                    .setNegativeButton(R.string.rk_retry,
                            (dialog, which) -> {
                                startCardSearch();
                                dialog.dismiss();
                            })
                    .show();
        }
    }

    private ProfileDataRepository getPredefinedRepo() {
        return getRepository().getProfileDataRepository();
    }

    /**
     * Caches the views for one inflated layout, plus an animator for the magnetic-card error.
     */
    static class CreditCardViewHolder {
        final View magCardErrorView;
        View manualEntryButton;
        View arrowView;
        ObjectAnimator errorAnimator;
        EditText rawInputEditText;
        View progressView;

        CreditCardViewHolder(View view) {
            arrowView = view.findViewById(R.id.arrow_to_mag_card);
            magCardErrorView = view.findViewById(R.id.mag_card_error);
            // The error view starts fully transparent, so it appears only while the animation
            // runs.
            magCardErrorView.setAlpha(0f);
            // Over 5000 ms the alpha goes 0.4 → 1 → 0, so each failed read flashes the error and
            // fades it out again.
            errorAnimator = ObjectAnimator.ofFloat(magCardErrorView, View.ALPHA, .4f, 1f, .0f);
            errorAnimator.setDuration(5000);

            manualEntryButton = view.findViewById(R.id.action_manual_credit_card);
            rawInputEditText = view.findViewById(R.id.credit_card_raw_input);
            progressView = view.findViewById(R.id.progress);
        }

        public void showArrow() {
            arrowView.setVisibility(View.VISIBLE);
        }

        public void startErrorAnimation() {
            errorAnimator.start();
        }
    }

    /**
     * An inner class so it can use the fragment's context, lifecycle, waitingForCard, viewHolder
     * and submitCard. Each reader that is set up is stored in a base-class field. startSearch and
     * stopSearch skip any field that is still null.
     */
    class CardReaderHolder extends DeviceHolderBase {
        /**
         * Holds the callback used by the Topwise magnetic search. It is stored by setMagCallback
         * and read by searchForMagCard.
         */
        private CardDataCallback pendingCallback;

        private CardReaderHolder() {

        }

        @Override
        protected void setupUsbNfc() {
            usbNfcWrapper = new HOUSBNFCWrapper(getContext(), 4);
            getLifecycle().addObserver(usbNfcWrapper);
            usbNfcWrapper.setStatusCallback(isReading ->
                    SdkLog.verbose("RKDeviceHolder", "setupUSBMFCWrapper:setReadStatusCallback:" + isReading));
            // onCardRead passes the read on to onEmvCardRead with a null error code.
            usbNfcWrapper.setApduListener(this::onCardRead);
        }

        @Override
        protected void setupNativeNfc() {
            nfcWrapper = new HONativeNFCWrapper(getActivity(), 4, getRepository().getCardWriteAddress());
            nfcWrapper.setEmvListener((ApduResultListener) this::onCardRead);
            getLifecycle().addObserver(nfcWrapper);
        }

        @Override
        protected void setupTopwisePos() {
            topwisePosWrapper = new BluePOSWrapperFactory().build(getContext());
            topwisePosWrapper.setEmvListener(this::onEmvCardRead);
            getLifecycle().addObserver(topwisePosWrapper);

            // The reported version is passed to the settings repository. Smart-card mode is
            // switched only when its callback gives true. Null and false change nothing.
            topwisePosWrapper.setHardwareVersionListener(version -> {
                SdkLog.verbose("RKDeviceHolder", "setOnHardWareVersionCallback:major:" + version);
                getRepository().getSettingsRepo().setSettingAsync(version, needReset -> {
                    if (needReset != null) {
                        if (needReset) {
                            topwisePosWrapper.setSmartCardMode(4);
                        }
                    }
                });
            });
        }

        /**
         * The shared handler for chip and contactless reads. It returns once the view is gone. A
         * read is used only when it and its a() value are non-null and a card is still awaited.
         * The holder name joins e() and f() with a space when both are present, and is empty
         * otherwise. stopSearch runs before submitting, so a later read finds waitingForCard
         * false.
         */
        private void onEmvCardRead(com.pro100svitlo.creditCardNfcReader.model.c emvCardData, Integer errorCode) {
            SdkLog.debug("RKDeviceHolder", "emvRead:waitingForPaymentCard:" + waitingForCard);
            if (!isAdded() || viewHolder == null) return;
            if (emvCardData != null && emvCardData.a() != null) {
                if (waitingForCard) {
                    String cardNumber = emvCardData.b();
                    String expiryYear = emvCardData.d();
                    String expiryMonth = emvCardData.c();
                    String holder;
                    if (emvCardData.e() != null && emvCardData.f() != null) {
                        holder = emvCardData.e() + " " + emvCardData.f();
                    } else {
                        holder = "";
                    }
                    stopSearch();
                    submitCard(cardNumber, holder, expiryYear, expiryMonth);
                }
            }
        }

        @Override
        protected void setupSunmi() {
            // No listener is set here. Sunmi reads are wired up in startSearch through
            // searchBothMagneticAndEmv.
            sunmiPosWrapper = new SunmiPOSWrapperBuilder().build(getContext());
            getLifecycle().addObserver(sunmiPosWrapper);
        }

        @Override
        protected void setupUrovo() {
            urovoPosWrapper = new UrovoPOSWrapperBuilder().build(getContext());
            urovoPosWrapper.setDataListener(this::onEmvCardRead);
            getLifecycle().addObserver(urovoPosWrapper);
            urovoPosWrapper.setReaderTimeout(4);
        }

        @Override
        protected void setupPax() {
            paxPosWrapper = new PaxPOSWrapperBuilder().build(getContext());
            // Smart-card detection starts at setup. Only the magnetic search waits for
            // startSearch.
            paxPosWrapper.startSmartCardDetection(4);
            getLifecycle().addObserver(paxPosWrapper);
            paxPosWrapper.setEmvCallback(this::onEmvCardRead);
        }

        @Override
        protected void setupZaldalio() {
            zaldalioWrapper = new ZaldalioWrapper(getContext(), 4);
            getLifecycle().addObserver(zaldalioWrapper);
            zaldalioWrapper.setLoadingListener(isLoading ->
                    SdkLog.verbose("RKDeviceHolder", "setupZaldalioWrapper:setReadStatusCallback:" + isLoading));
            zaldalioWrapper.setEmvListener(this::onCardRead);
        }

        private void searchForMagCard() {
            SdkLog.info("RKDeviceHolder", "searchForMagCard");
            // Logs and returns when no callback has been stored yet by setMagCallback.
            if (pendingCallback == null) {
                SdkLog.error("RKDeviceHolder", "topwiseMagneticCallback == null");
                return;
            }
            topwisePosWrapper.searchMagCard(pendingCallback, false);
        }

        private void onCardRead(com.pro100svitlo.creditCardNfcReader.model.c emvCardData) {
            onEmvCardRead(emvCardData, null);
        }

        private void setMagCallback(CardDataCallback callback) {
            pendingCallback = callback;
            // The magnetic search starts only when the listener reports true.
            topwisePosWrapper.setMagCardListener(isOn -> {
                if (isOn)
                    searchForMagCard();
            });
        }

        private void stopSearch() {
            SdkLog.debug("RKDeviceHolder", "stopSearchForPaymentCard");
            // Cleared first, so reads that are still in flight are dropped. Readers not stopped
            // here deliver through callbacks that check this flag.
            waitingForCard = false;

            if (topwisePosWrapper != null) {
                topwisePosWrapper.stopSearch();
                topwisePosWrapper.stopDetection();
            }

            if (paxPosWrapper != null) {
                paxPosWrapper.stopMagneticCardSearch();
                paxPosWrapper.stopSmartCardDetection();
            }

            if (urovoPosWrapper != null) {
                urovoPosWrapper.disconnect();
            }
        }

        private void startSearch(CardDataCallback cb) {
            SdkLog.debug("RKDeviceHolder", "searchPaymentCard");
            // The same callback goes to every reader that is present. Topwise receives it only
            // later, through its magnetic listener.
            if (topwisePosWrapper != null) setMagCallback(cb);

            if (sunmiPosWrapper != null) {
                sunmiPosWrapper.searchBothMagneticAndEmv(cb, this::onCardRead);
            }

            if (paxPosWrapper != null) {
                paxPosWrapper.startMagneticCardSearch(cb);
            }

            if (urovoPosWrapper != null) {
                urovoPosWrapper.startTransaction(cb);
            }
        }
    }
}
