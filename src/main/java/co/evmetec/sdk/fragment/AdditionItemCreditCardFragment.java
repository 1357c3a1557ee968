/*
 * Collects a payment card for an additional-item sale and submits it as a TransactionRequest. A
 * card can come from a USB magnetic reader typing into a text field, from POS and NFC reader
 * wrappers built by the inner device holder, or from a manual entry dialog. onCreate builds the
 * holder and its wrappers once per fragment, and onViewCreated starts the search once the views
 * exist. The waitingForCard flag is shared by the text watcher, the search callback and the
 * holder's EMV handler, so that a read is only accepted while the flag is set. The repository
 * result then chooses between the done screen and the failed screen.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.DeviceHolderBase;
import co.evmetec.sdk.MagneticCardParserForUSBKey;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.hravkav.HONativeNFCWrapper;
import co.evmetec.sdk.hravkav.HOUSBNFCWrapper;
import co.evmetec.sdk.hravkav.ZaldalioWrapper;
import co.evmetec.sdk.poswrapper.common.CardDataCallback;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperFactory;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperBuilder;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.SdkRepository;
import co.evmetec.sdk.repo.TransactionRequest;

public class AdditionItemCreditCardFragment extends Fragment {
    private static final String TAG = "AdditionItemSaleCheckoutCC";
    private static final String DEVICE_HOLDER_TAG = "RKDeviceHolder";
    /**
     * View references, rebuilt in each onCreateView and set to null in onDestroyView; asynchronous
     * callbacks must check them before use.
     */
    private AdditionItemCardViews cardViews;
    /**
     * Created in onCreate, so it outlives view recreation; its wrappers observe the fragment
     * lifecycle, not the view lifecycle.
     */
    private AdditionItemDeviceHolder deviceHolder;
    // The raw input field receives the keystrokes of a USB magnetic card reader.
    private final TextWatcher rawInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keystrokes build up in the field one at a time, so parsing waits until the text
            // contains '?' or '/'. The flag is cleared before parsing so that further text changes
            // during submission are ignored.
            if (waitingForCard &&
                    (s.toString().contains("?") || s.toString().contains("/"))) {
                waitingForCard = false;
                SdkLog.debug(TAG, "afterTextChanged");
                MagneticCardParserForUSBKey parser = new MagneticCardParserForUSBKey(s.toString());
                // Clearing the text fires afterTextChanged again; that nested call does nothing
                // because waitingForCard is already false and the text is empty.
                s.clear();
                try {
                    MagneticCardParserForUSBKey.CardData tripple = parser.parse();
                    submitCard(tripple.cardNumber, tripple.track, tripple.expiryYear, tripple.expiryMonth);
                } catch (MagneticCardParserForUSBKey.MagneticCardParserException e) {
                    // A parse failure re-arms the wait and flashes the error view; the field is
                    // already empty, so the next swipe is parsed on its own.
                    waitingForCard = true;
                    cardViews.playErrorAnimation();
                    SdkLog.warn(TAG, "watingForMagCard", e);
                }
            }
        }
    };
    /**
     * Set true when the search starts and false once a read is accepted or
     * stopSearchForPaymentCard runs; a read that arrives while it is false is dropped.
     */
    private boolean waitingForCard;

    public static AdditionItemCreditCardFragment newInstance() {
        Bundle args = new Bundle();

        AdditionItemCreditCardFragment fragment = new AdditionItemCreditCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The arrow is shown only when the repository reports a magnetic reader. The raw field gets
     * focus so that USB reader keystrokes land in it, and the flag is armed before the device
     * search starts so that the first callback is accepted.
     */
    private void searchForPaymentCard() {
        SdkLog.info(TAG, "searchForPaymentCard");
        if (getAppRepository().hasMagneticCardReader()) {
            cardViews.showArrow();
        }
        cardViews.rawInputField.requestFocus();
        waitingForCard = true;
        // The result is ignored once the fragment is detached or its view is gone. A null result
        // flashes the error and keeps waiting. A card is accepted only while waiting, and stopping
        // the search first clears the flag, so later callbacks from other readers are dropped.
        deviceHolder.searchPaymentCard(cardData -> {
            if (isAdded()) {
                if (cardViews != null) {
                    if (cardData == null) {
                        cardViews.playErrorAnimation();
                    } else if (waitingForCard) {
                        deviceHolder.stopSearchForPaymentCard();
                        submitCard(cardData.cardNumber, cardData.track, cardData.expiryYear, cardData.expiryMonth);
                    }
                }
            }
        });
    }

    /**
     * Manual cards skip the waitingForCard check, pass the literal "unknown" as the track and are
     * flagged manual. A null result from the dialog leaves the device search running.
     */
    private void openManualEntry() {
        ManualCreditCardDialogFragment f = new ManualCreditCardDialogFragment();
        f.setListener(card -> {
            if (card != null) {
                deviceHolder.stopSearchForPaymentCard();
                submitPayment(card.cardNumber, "unknown", card.expYear, card.expMonth, card.personalId, card.cvv, true);
            }
        });
        f.show(getParentFragmentManager(), "ManualCreditCardForm");
    }

    /**
     * The wrappers are set up here rather than in onCreateView, so a view recreation does not
     * register them a second time.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceHolder = new AdditionItemDeviceHolder();
        deviceHolder.setupWrappers();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rv = inflater.inflate(R.layout.rksdk_additional_items_sale_checkout_creditcard, container, false);
        cardViews = new AdditionItemCardViews(rv);
        cardViews.manualEntryButton.setOnClickListener(v -> openManualEntry());
        // The watcher is a single instance attached to each newly inflated field.
        cardViews.rawInputField.addTextChangedListener(rawInputWatcher);
        return rv;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the views lets the search callback detect a destroyed view through its cardViews
        // != null check.
        cardViews = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search has to start after onCreateView, because searchForPaymentCard uses cardViews.
        searchForPaymentCard();
    }

    DataRepository getAppRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    SdkRepository getPaymentRepository() {
        return getAppRepository().getSettingsRepo();
    }

    // region credit card forms
    private void submitCard(String ccNumber, String track, String cardYear, String cardMonth) {
        submitPayment(ccNumber, track, cardYear, cardMonth, null, null, false);
    }

    /**
     * Needs a live view, because it touches cardViews and getViewLifecycleOwner. The progress view
     * stays visible until the observed result arrives; success.enabled then picks the done screen,
     * otherwise the failed screen.
     */
    private void submitPayment(String ccNumber, String track, String cardYear, String cardMonth,
                               String idNumber, String nameOnCard, boolean isManual) {
        TransactionRequest tr = new TransactionRequest();
        tr.cardNumber = ccNumber;
        tr.track = track;
        tr.cardYear = cardYear;
        tr.cardMonth = cardMonth;
        tr.idNumber = idNumber;
        tr.isManual = isManual;
        tr.nameOnCard = nameOnCard;
        cardViews.progressView.setVisibility(View.VISIBLE);
        // The observation is bound to the view lifecycle owner, so its result is tied to the
        // current view.
        getPaymentRepository().observeSnapshot(tr).observe(getViewLifecycleOwner(), success -> {
            cardViews.progressView.setVisibility(View.GONE);
            if (success.enabled) {
                new FragmentNavigator(getParentFragmentManager()).showAdditionalItemsSaleDone();
            } else {
                new FragmentNavigator(getParentFragmentManager()).showAdditionalItemsSaleFailed();
            }
        });
    }

    /**
     * Holds the views the fragment updates; each field is looked up once from the inflated root.
     */
    static class AdditionItemCardViews {
        View arrowView;
        ObjectAnimator errorAnimator;
        final View magCardErrorView;
        View manualEntryButton;
        EditText rawInputField;
        View progressView;

        AdditionItemCardViews(View parent) {
            arrowView = parent.findViewById(R.id.arrow_to_mag_card);
            magCardErrorView = parent.findViewById(R.id.mag_card_error);
            // The error view starts fully transparent, so it stays invisible until the first
            // error.
            magCardErrorView.setAlpha(0);
            // Each playErrorAnimation call fades the error view from 0.4 to 1.0 and back to 0 over
            // 5000 ms, so it flashes and then disappears again.
            errorAnimator = ObjectAnimator.ofFloat(magCardErrorView, View.ALPHA, 0.4f, 1.0f, 0.0f);
            errorAnimator.setDuration(5000);
            manualEntryButton = parent.findViewById(R.id.action_manual_credit_card);
            rawInputField = parent.findViewById(R.id.credit_card_raw_input);
            progressView = parent.findViewById(R.id.progress);
        }

        public void showArrow() {
            arrowView.setVisibility(View.VISIBLE);
        }

        public void playErrorAnimation() {
            errorAnimator.start();
        }
    }
    // endregion credit card forms

    class AdditionItemDeviceHolder extends DeviceHolderBase {
        /**
         * Stored by listenForMagCard so that searchForMagCard can start a magnetic search whenever
         * the wrapper later reports enable.
         */
        private CardDataCallback topwiseCallback;

        private AdditionItemDeviceHolder() {
        }

        @Override
        protected void setupTopwisePos() {
            topwisePosWrapper = new BluePOSWrapperFactory().build(AdditionItemCreditCardFragment.this.getContext());
            topwisePosWrapper.setEmvListener((icCardData, isTxSuccess) -> onEmvRead(icCardData, isTxSuccess));
            AdditionItemCreditCardFragment.this.getLifecycle().addObserver(topwisePosWrapper);
            // The reported major value goes to setSettingAsync. A null answer is ignored, false
            // does nothing, and only true calls onCardDetected(4).
            topwisePosWrapper.setHardwareVersionListener(major -> {
                SdkLog.verbose(DEVICE_HOLDER_TAG, "setOnHardWareVersionCallback:major:" + major);
                getPaymentRepository().setSettingAsync(major, allow -> {
                    if (allow == null) {
                        return;
                    }
                    if (allow) {
                        topwisePosWrapper.onCardDetected(4);
                    }
                });
            });
        }

        // region wrapper setups
        @Override
        protected void setupZaldalio() {
            zaldalioWrapper = new ZaldalioWrapper(AdditionItemCreditCardFragment.this.getContext(), 4);
            AdditionItemCreditCardFragment.this.getLifecycle().addObserver(zaldalioWrapper);
            zaldalioWrapper.setLoadingListener(enable -> {
                SdkLog.verbose(DEVICE_HOLDER_TAG, "setupZaldalioWrapper:setReadStatusCallback:" + enable);
            });
            // Zaldalio, native NFC and USB NFC reads all go through onNfcCardRead and share the
            // EMV path.
            zaldalioWrapper.setEmvListener(this::onNfcCardRead);
        }

        @Override
        protected void setupPax() {
            paxPosWrapper = new PaxPOSWrapperBuilder().build(AdditionItemCreditCardFragment.this.getContext());
            paxPosWrapper.setEmvCallback((icCardData, isTxSuccess) -> onEmvRead(icCardData, isTxSuccess));
            AdditionItemCreditCardFragment.this.getLifecycle().addObserver(paxPosWrapper);
            paxPosWrapper.startSmartCardDetection(4);
        }

        @Override
        protected void setupSunmi() {
            sunmiPosWrapper = new SunmiPOSWrapperBuilder().build(AdditionItemCreditCardFragment.this.getContext());
            AdditionItemCreditCardFragment.this.getLifecycle().addObserver(sunmiPosWrapper);
        }

        @Override
        protected void setupUsbNfc() {
            usbNfcWrapper = new HOUSBNFCWrapper(AdditionItemCreditCardFragment.this.getContext(), 4);
            AdditionItemCreditCardFragment.this.getLifecycle().addObserver(usbNfcWrapper);
            usbNfcWrapper.setStatusCallback(enable -> {
                SdkLog.verbose(DEVICE_HOLDER_TAG, "setupUSBMFCWrapper:setReadStatusCallback:" + enable);
            });
            usbNfcWrapper.setApduListener(this::onNfcCardRead);
        }

        @Override
        protected void setupUrovo() {
            urovoPosWrapper = new UrovoPOSWrapperBuilder().build(AdditionItemCreditCardFragment.this.getContext());
            urovoPosWrapper.setDataListener((icCardData, panMasked) -> onEmvRead(icCardData, panMasked));
            AdditionItemCreditCardFragment.this.getLifecycle().addObserver(urovoPosWrapper);
            urovoPosWrapper.setReaderTimeout(4);
        }

        @Override
        protected void setupNativeNfc() {
            nfcWrapper = new HONativeNFCWrapper(AdditionItemCreditCardFragment.this.getActivity(), 4, getAppRepository().getCardWriteAddress());
            nfcWrapper.setEmvListener(this::onNfcCardRead);
            AdditionItemCreditCardFragment.this.getLifecycle().addObserver(nfcWrapper);
        }
        // endregion

        private void onEmvRead(com.pro100svitlo.creditCardNfcReader.model.c icCardData, Integer panMasked) {
            SdkLog.debug(DEVICE_HOLDER_TAG, "emvRead:waitingForPaymentCard:" + waitingForCard);
            if (icCardData == null || icCardData.a() == null) {
                return;
            }
            if (waitingForCard) {
                String ccNumber = icCardData.b();
                String cardYear = icCardData.d();
                String cardMonth = icCardData.c();
                String track = "";
                if (icCardData.e() != null && icCardData.f() != null) {
                    track = icCardData.e() + " " + icCardData.f();
                }
                stopSearchForPaymentCard();
                submitCard(ccNumber, track, cardYear, cardMonth);
            }
        }

        /**
         * The magnetic search is deferred until topwisePosWrapper reports enable as true, and it
         * restarts on each such report.
         */
        private void listenForMagCard(CardDataCallback callback) {
            topwiseCallback = callback;
            topwisePosWrapper.setMagCardListener(enable -> {
                if (enable) {
                    searchForMagCard();
                }
            });
        }

        /**
         * NFC wrappers deliver card data only, so the second argument is null.
         */
        private void onNfcCardRead(com.pro100svitlo.creditCardNfcReader.model.c icCardData) {
            onEmvRead(icCardData, null);
        }

        private void searchForMagCard() {
            SdkLog.info(DEVICE_HOLDER_TAG, "searchForMagCard");
            // Guards against an enable report that arrives before listenForMagCard has stored a
            // callback.
            if (topwiseCallback == null) {
                SdkLog.warn(DEVICE_HOLDER_TAG, "topwiseMagneticCallback == null");
                return;
            }
            topwisePosWrapper.searchMagCard(topwiseCallback, false);
        }

        /**
         * Starts magnetic searches only on the POS wrappers that exist. The NFC, USB NFC and
         * Zaldalio wrappers are not touched here; they report through the EMV listeners set during
         * setup.
         */
        private void searchPaymentCard(CardDataCallback callback) {
            SdkLog.debug(DEVICE_HOLDER_TAG, "searchPaymentCard");
            if (topwisePosWrapper != null) {
                listenForMagCard(callback);
            }
            if (sunmiPosWrapper != null) {
                sunmiPosWrapper.searchBothMagneticAndEmv(callback, this::onNfcCardRead);
            }
            if (paxPosWrapper != null) {
                paxPosWrapper.startMagneticCardSearch(callback);
            }
            if (urovoPosWrapper != null) {
                urovoPosWrapper.startTransaction(callback);
            }
        }

        /**
         * Clears waitingForCard first, so any read that comes in while the wrappers shut down is
         * dropped, then stops whichever of these three wrappers exist.
         */
        private void stopSearchForPaymentCard() {
            SdkLog.debug(DEVICE_HOLDER_TAG, "stopSearchForPaymentCard");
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
    }
}
