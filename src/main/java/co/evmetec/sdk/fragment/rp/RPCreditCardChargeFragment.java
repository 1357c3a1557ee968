/*
 * Payment-card capture screen: it waits for a card from the readers that DeviceHolderBase sets up,
 * from a keyboard-style magnetic reader that types into an EditText, or from a manual entry
 * dialog. It sends the card to the contract repository as an ExpiryInfo. The shared waitingForCard
 * flag is set in startCardSearch and cleared by the first accepted read, so only one card per
 * search is submitted. CardReaderHolder builds its reader wrappers in onCreate, and the search
 * itself starts from onViewCreated. The repository's ErrorDetails answer opens the done or failed
 * screen through RpFragmentNavigator.
 */
package co.evmetec.sdk.fragment.rp;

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
import androidx.lifecycle.LiveData;

import co.evmetec.sdk.DeviceHolderBase;
import co.evmetec.sdk.MagneticCardParserForUSBKey;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.fragment.ManualCreditCardDialogFragment;
import co.evmetec.sdk.hravkav.HONativeNFCWrapper;
import co.evmetec.sdk.hravkav.HOUSBNFCWrapper;
import co.evmetec.sdk.hravkav.ZaldalioWrapper;
import co.evmetec.sdk.poswrapper.common.CardDataCallback;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperFactory;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperBuilder;
import co.evmetec.sdk.repo.ErrorDetails;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.ExpiryInfo;
import co.evmetec.sdk.repo.RpContractRepository;

public class RPCreditCardChargeFragment extends Fragment {

    /**
     * Gate checked by the card sources. It is set to true in startCardSearch and set to false
     * before a submit, by the text watcher and by stopSearchForPaymentCard. It goes back to true
     * only when a typed swipe fails to parse.
     */
    private boolean waitingForCard;

    private CreditCardViews views;

    static class CreditCardViews {

        View arrowView;
        final View errorView;
        ObjectAnimator errorAnimator;

        public void showArrow() {
            arrowView.setVisibility(View.VISIBLE);
        }

        public void showErrorAnimation() {
            errorAnimator.start();
        }

        View manualButton;
        EditText rawInput;
        View progressView;

        CreditCardViews(View view) {
            arrowView = view.findViewById(R.id.arrow_to_mag_card);
            errorView = view.findViewById(R.id.mag_card_error);
            // The error view starts fully transparent. Each error fades it from 0.4 up to full
            // opacity and back down to 0 over five seconds, so the message disappears on its own.
            errorView.setAlpha(0);
            errorAnimator = ObjectAnimator.ofFloat(errorView, View.ALPHA, 0.4f, 1f, 0f);
            errorAnimator.setDuration(5000);
            manualButton = view.findViewById(R.id.action_manual_credit_card);
            rawInput = view.findViewById(R.id.credit_card_raw_input);
            progressView = view.findViewById(R.id.progress);
        }

    }


    /**
     * Reads swipes typed into rawInput. Text is ignored until it contains '?' or '/', and is then
     * parsed as one swipe. The flag is cleared before s.clear() because clearing fires
     * afterTextChanged again, and that nested call must return at the first check. On a parse
     * error the field is already empty and the flag is restored, so the error animation runs and
     * the next swipe starts fresh.
     */
    private final TextWatcher cardInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            if(!waitingForCard){
                return;
            }
            if(!(s.toString().contains("?") || s.toString().contains("/")))
                return;

            waitingForCard = false;

            SdkLog.debug("RPChargeCheckoutCC", "afterTextChanged");
            MagneticCardParserForUSBKey mcParser = new MagneticCardParserForUSBKey(s.toString());
            s.clear();
            MagneticCardParserForUSBKey.CardData data = null;
            try {
                data = mcParser.parse();
                submitCard(data.cardNumber, data.track, data.expiryYear, data.expiryMonth);
            } catch (MagneticCardParserForUSBKey.MagneticCardParserException e) {
                waitingForCard = true;
                views.showErrorAnimation();
                SdkLog.warn("RPChargeCheckoutCC", "watingForMagCard", e);
            }
        }
    };

    private CardReaderHolder deviceHolder;

    /**
     * Inner class, so reader callbacks can read waitingForCard and call submitCard on the
     * fragment. Every setup method builds one wrapper and adds it as an observer of the fragment
     * lifecycle.
     */
    class CardReaderHolder extends DeviceHolderBase {

        /**
         * Starts the topwise magnetic search with the callback stored by armMagCallback. If no
         * callback has been armed yet, it only logs a warning.
         */
        private void searchForMagCard() {
            SdkLog.info("RKDeviceHolder","searchForMagCard");
            if(topwiseMagneticCallback == null){
                SdkLog.warn("RKDeviceHolder", "topwiseMagneticCallback == null");
                return;
            }
            this.topwisePosWrapper.searchMagCard(topwiseMagneticCallback, false);
        }

        private CardDataCallback topwiseMagneticCallback;
        /**
         * Drops null reads and any read that arrives while no search is waiting. The holder name
         * joins e() and f() with a space, and is empty if either is null. The readers are stopped
         * before submitting, so no other source can deliver a second card.
         */
        private void onEmvRead(com.pro100svitlo.creditCardNfcReader.model.c emvCardData, Integer timeoutOccurred){
            SdkLog.debug("RKDeviceHolder","emvRead:waitingForPaymentCard:" + waitingForCard);
            if(emvCardData == null || emvCardData.a() == null)
                return;

            if(!waitingForCard){
                return;
            }

            String cardNumber = emvCardData.b();
            String cardHolder = emvCardData.e() == null || emvCardData.f() == null ? "" : emvCardData.e() + " " + emvCardData.f();
            String year = emvCardData.d();
            String month = emvCardData.c();
            stopSearchForPaymentCard();
            submitCard(cardNumber, cardHolder, year, month);
        }

        /**
         * Stores the callback and defers the topwise search: the search starts only when the
         * reader's magnetic-card listener reports true, and starts again on each later true
         * report.
         */
        private void armMagCallback(CardDataCallback callback) {
            topwiseMagneticCallback = callback;
            topwisePosWrapper.setMagCardListener(read -> {
                if(read){
                    searchForMagCard();
                }
            });
        }

        /**
         * Adapter for listeners that pass only the card data; onEmvRead then gets a null timeout
         * argument.
         */
        private void onCardRead(com.pro100svitlo.creditCardNfcReader.model.c emvCardData){
            onEmvRead(emvCardData, null);
        }

        /**
         * Clears the flag first, so that late reads are ignored, and then stops whichever of the
         * topwise, pax and urovo wrappers exist. Called before both reader and manual submits.
         */
        private void stopSearchForPaymentCard(){
            SdkLog.debug("RKDeviceHolder", "stopSearchForPaymentCard");
            waitingForCard = false;
            if(topwisePosWrapper != null){
                topwisePosWrapper.stopSearch();
                topwisePosWrapper.stopDetection();
            }

            if(paxPosWrapper != null){
                paxPosWrapper.stopMagneticCardSearch();
                paxPosWrapper.stopSmartCardDetection();
            }

            if(urovoPosWrapper != null){
                urovoPosWrapper.disconnect();
            }
        }

        /**
         * Passes the same callback to every wrapper that was built. Topwise waits for its magnetic
         * listener; sunmi searches for magnetic and chip cards together and sends chip reads to
         * onCardRead; pax starts a magnetic search; urovo starts a transaction.
         */
        private void startPaymentSearch(CardDataCallback callback){
            SdkLog.debug("RKDeviceHolder", "searchPaymentCard");

            if(topwisePosWrapper != null) {
                armMagCallback(callback);
            }

            if(sunmiPosWrapper != null) {
                sunmiPosWrapper.searchBothMagneticAndEmv(callback, this::onCardRead);
            }

            if(paxPosWrapper != null) {
                paxPosWrapper.startMagneticCardSearch(callback);
            }

            if(urovoPosWrapper != null) {
                urovoPosWrapper.startTransaction(callback);
            }
        }

        @Override
        protected void setupTopwisePos() {
            topwisePosWrapper = new BluePOSWrapperFactory().build(getContext());
            topwisePosWrapper.setEmvListener(this::onEmvRead);
            getLifecycle().addObserver(topwisePosWrapper);
            // The reported hardware value is handed to the settings repository. When its
            // asynchronous answer is true, onCardDetected(4) is called on the reader; a null or
            // false answer does nothing.
            topwisePosWrapper.setHardwareVersionListener(readResult -> {
                SdkLog.verbose("RKDeviceHolder", "setOnHardWareVersionCallback:major:" + readResult);
                getAppRepo().getSettingsRepo().setSettingAsync(readResult, hasMagReader -> {
                    if(hasMagReader == null)
                        return;

                    if(hasMagReader) {
                        topwisePosWrapper.onCardDetected(4);
                    }
                });
            });
        }

        @Override
        protected void setupZaldalio() {
            zaldalioWrapper = new ZaldalioWrapper(getContext(), 4);
            getLifecycle().addObserver(zaldalioWrapper);
            // The loading state is only logged.
            zaldalioWrapper.setLoadingListener(loading -> {
                SdkLog.verbose("RKDeviceHolder", "setupZaldalioWrapper:setReadStatusCallback:" + loading);

            });
            zaldalioWrapper.setEmvListener(this::onCardRead);
        }

        @Override
        protected void setupNativeNfc() {
            // Built with the activity rather than the context, together with the repository's card
            // write address.
            nfcWrapper = new HONativeNFCWrapper(getActivity(), 4, getAppRepo().getCardWriteAddress());
            nfcWrapper.setEmvListener(this::onCardRead);
            getLifecycle().addObserver(nfcWrapper);
        }

        @Override
        protected void setupSunmi() {
            sunmiPosWrapper = new SunmiPOSWrapperBuilder().build(getContext());
            getLifecycle().addObserver(sunmiPosWrapper);
        }

        @Override
        protected void setupPax() {
            paxPosWrapper = new PaxPOSWrapperBuilder().build(getContext());
            // Smart-card detection starts during setup, before onViewCreated starts the search;
            // chip reads then reach onEmvRead.
            paxPosWrapper.startSmartCardDetection(4);
            getLifecycle().addObserver(paxPosWrapper);
            paxPosWrapper.setEmvCallback(this::onEmvRead);
        }

        @Override
        protected void setupUsbNfc() {
            usbNfcWrapper = new HOUSBNFCWrapper(getContext(), 4);
            getLifecycle().addObserver(usbNfcWrapper);
            usbNfcWrapper.setStatusCallback(read -> {
                SdkLog.verbose("RKDeviceHolder", "setupUSBMFCWrapper:setReadStatusCallback:" + read);
            });
            usbNfcWrapper.setApduListener(this::onCardRead);
        }

        @Override
        protected void setupUrovo() {
            urovoPosWrapper = new UrovoPOSWrapperBuilder().build(getContext());
            urovoPosWrapper.setDataListener(this::onEmvRead);
            getLifecycle().addObserver(urovoPosWrapper);
            urovoPosWrapper.setReaderTimeout(4);
        }
    }

    public static RPCreditCardChargeFragment newInstance() {
        Bundle args = new Bundle();
        RPCreditCardChargeFragment fragment = new RPCreditCardChargeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the swipe arrow only when the repository reports a magnetic reader, and focuses
     * rawInput so a keyboard-style reader types into it. The callback drops results once the
     * fragment is detached or its view is gone. Null card data shows the error animation and keeps
     * the search waiting. A card that arrives while the search is waiting stops the readers and is
     * submitted.
     */
    private void startCardSearch() {
        SdkLog.info("RPChargeCheckoutCC", "searchForPaymentCard");
        if(getAppRepo().hasMagneticCardReader()) {
            views.showArrow();
        }

        views.rawInput.requestFocus();

        waitingForCard = true;
        deviceHolder.startPaymentSearch(cardData -> {
            if(!isAdded()){
                return;
            }

            if(views == null)
                return;

            if(cardData == null){
                views.showErrorAnimation();
            } else if(waitingForCard) {
                deviceHolder.stopSearchForPaymentCard();
                submitCard(cardData.cardNumber, cardData.track, cardData.expiryYear, cardData.expiryMonth);
            }
        });
    }

    /**
     * Only a non-null card from the form is submitted, after the readers are stopped. The holder
     * is sent as "unknown", the form's CVV goes in the email slot (sent on as the CVV), and the
     * manual flag is true.
     */
    private void showManualCardForm() {
        ManualCreditCardDialogFragment dialogFragment = new ManualCreditCardDialogFragment();
        dialogFragment.setListener(card -> {
            if (card != null) {
                deviceHolder.stopSearchForPaymentCard();
                submitCardDetails(card.cardNumber, "unknown", card.expYear, card.expMonth, card.cvv, true);
            }
        });
        dialogFragment.show(getParentFragmentManager(), "ManualCreditCardForm");
    }

    RpContractRepository getChargeState() {
        return getAppRepo().getCardSettingsRepo();
    }

    DataRepository getAppRepo(){
        return SdkManager.getInstance().getDataRepository();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wrappers are built before the view exists, so startCardSearch in onViewCreated finds
        // them ready.
        deviceHolder = new CardReaderHolder();
        deviceHolder.setupWrappers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rksdk_rp_credit_charge_checkout_creditcard, container, false);
        views = new CreditCardViews(view);
        views.manualButton.setOnClickListener((v) -> showManualCardForm());
        views.rawInput.addTextChangedListener(cardInputWatcher);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that the reader callback in startCardSearch can tell the view is gone.
        views = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A search starts each time the view is created, so a recreated view searches again.
        startCardSearch();
    }

    private void showFailure() {
        new RpFragmentNavigator(getParentFragmentManager())
                .showChargeFailed();
    }

    /**
     * Path used by the readers: no CVV is passed and the manual flag is false.
     */
    private void submitCard(String cardNumber, String cardHolderName, String expYear, String expMonth) {
        submitCardDetails(cardNumber, cardHolderName, expYear, expMonth, null, false);
    }

    /**
     * Maps the card onto ExpiryInfo: the number goes into code, the holder into label, the expiry
     * into year and month, the email argument into note and the manual flag into active. Progress
     * stays visible until the first emission; paid opens the done screen, and anything else opens
     * the failed screen. The repository must emit a non-null ErrorDetails, since its paid field is
     * read without a check.
     */
    private void submitCardDetails(String cardNumber, String cardHolderName, String expYear, String expMonth, String email, boolean manual) {
        ExpiryInfo expiryInfo = new ExpiryInfo();
        expiryInfo.code = cardNumber;
        expiryInfo.label = cardHolderName;
        expiryInfo.year = expYear;
        expiryInfo.month = expMonth;
        expiryInfo.note = email;
        expiryInfo.active = manual;
        views.progressView.setVisibility(View.VISIBLE);

        LiveData syncFlagLD = getChargeState().getContractsFor(expiryInfo);
        syncFlagLD.observe(getViewLifecycleOwner(), (status -> {
            views.progressView.setVisibility(View.GONE);
            ErrorDetails flag = (ErrorDetails) status;
            if(flag.paid) {
                showSuccess();
            } else {
                showFailure();
            }
        }));
    }

    private void showSuccess() {
        new RpFragmentNavigator(getParentFragmentManager()).showChargeDone();
    }

}
