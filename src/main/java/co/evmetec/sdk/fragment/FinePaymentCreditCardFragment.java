/*
 * Collects a card to pay a fine, from the device reader wrappers set up by the inner holder or
 * from a manual entry dialog. It submits the card through payFine and shows a done or fail dialog.
 * The card fields travel inside a PersonName object. onCreate builds the wrappers, and
 * onViewCreated arms waitingForCard and starts the search. The search is stopped only when a
 * non-null payment result arrives, so after a failure it keeps running and a new card can be
 * submitted.
 */
package co.evmetec.sdk.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.DeviceHolderBase;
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
import co.evmetec.sdk.repo.PersonName;
import co.evmetec.sdk.repo.SdkRepository;

public class FinePaymentCreditCardFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "FinePaymentCreditCardFr";
    private static final String DEVICE_HOLDER_TAG = "RKDeviceHolder";
    private FinePaymentDeviceHolder paymentDeviceHolder;
    private FinePaymentCardViews cardViews;
    /**
     * Set true in onViewCreated and cleared only by stopSearchForPaymentCard, so it stays true
     * while a payment request is pending.
     */
    private boolean waitingForCard;

    /**
     * Manual cards ignore waitingForCard, send the literal "unknown" as the track and are flagged
     * manual; a null card does nothing.
     */
    private void openManualEntry() {
        ManualCreditCardDialogFragment f = new ManualCreditCardDialogFragment();
        f.setListener(card -> {
            if (card != null) {
                submitPayment(card.cardNumber, "unknown", card.expYear, card.expMonth, card.personalId, card.cvv, true);
            }
        });
        f.show(getParentFragmentManager(), "ManualCreditCardForm");
    }

    DataRepository getAppRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    /**
     * Only the manual entry button is wired to this listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_manual_credit_card) {
            openManualEntry();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentDeviceHolder = new FinePaymentDeviceHolder();
        // Wrappers are built once per fragment instance and observe the fragment lifecycle, so a
        // view recreation does not duplicate them.
        paymentDeviceHolder.setupWrappers();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fine_payment_credit_card, container,
                false);
        cardViews = new FinePaymentCardViews(rootView);
        rootView.findViewById(R.id.action_manual_credit_card).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released on destroy; callbacks that use the holder after this point would find it null.
        paymentDeviceHolder = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are nulled with the view, while the device callbacks still refer to cardViews.
        cardViews = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.title_fine_payment_pay_with_cc);
        }
        // Armed before the search starts, so the first read is accepted.
        waitingForCard = true;
        // A null read flashes the error and keeps waiting. A card read while waiting first
        // dismisses any dialog tagged "fail" from a previous attempt, then submits. The search is
        // not stopped here, because the payment result does that.
        paymentDeviceHolder.searchPaymentCard(cardData -> {
            if (cardData == null) {
                cardViews.startErrorAnimation();
            } else if (waitingForCard) {
                Fragment fail = getParentFragmentManager().findFragmentByTag("fail");
                if (fail instanceof DialogFragment) {
                    ((DialogFragment) fail).dismiss();
                }
                submitCard(cardData.cardNumber, cardData.track, cardData.expiryYear, cardData.expiryMonth);
            }
        });
    }

    // region credit card forms
    private void submitCard(String ccNumber, String ccTrack, String cardYear, String cardMonth) {
        submitPayment(ccNumber, ccTrack, cardYear, cardMonth, null, null, false);
    }

    /**
     * Packs the card into a PersonName: the number goes in name, the track in phone, year and
     * month through setNameParts, the ID in id, nameOnCard in email and the manual flag in
     * hasDocs.
     */
    private void submitPayment(String ccNumber, String ccTrack, String cardYear, String cardMonth,
                               String txtIdNumber, String nameOnCard, boolean isManual) {
        PersonName pn = new PersonName();
        pn.name = ccNumber;
        pn.phone = ccTrack;
        pn.setNameParts(cardYear, cardMonth);
        pn.id = txtIdNumber;
        pn.email = nameOnCard;
        pn.hasDocs = isManual;
        cardViews.progressView.setVisibility(View.VISIBLE);
        getAppRepository().payFine(pn).observe(getViewLifecycleOwner(), loginSuccess -> {
            cardViews.progressView.setVisibility(View.GONE);
            // A null result leaves the progress view hidden and the search still running, with no
            // dialog shown.
            if (loginSuccess == null) {
                SdkLog.warn(TAG, "buyWithMagCard:aBoolean == null");
                return;
            }
            // The search stops before a dialog opens. A failure dialog is tagged "fail", which is
            // the tag the search callback looks up to dismiss it on the next card.
            paymentDeviceHolder.stopSearchForPaymentCard();
            if (loginSuccess) {
                new FinePaymentDoneDialog().show(getParentFragmentManager(), "done");
            } else {
                new FinePaymentFailDialog().show(getParentFragmentManager(), "fail");
            }
        });
    }

    SdkRepository getPaymentRepository() {
        return getAppRepository().getSettingsRepo();
    }

    /**
     * Holds the progress view and the error flash: alpha starts at 0, then each
     * startErrorAnimation goes from 0.4 to 1.0 to 0 over 5000 ms.
     */
    static class FinePaymentCardViews {
        View progressView;
        private final View magCardErrorView;
        private ObjectAnimator errorAnimator;

        public FinePaymentCardViews(View root) {
            progressView = root.findViewById(R.id.progress);
            magCardErrorView = root.findViewById(R.id.mag_card_error);
            magCardErrorView.setAlpha(0f);
            errorAnimator = ObjectAnimator.ofFloat(magCardErrorView, View.ALPHA, 0.4f, 1.0f, 0f);
            errorAnimator.setDuration(5000);
        }

        public void startErrorAnimation() {
            errorAnimator.start();
        }
    }
    // endregion

    class FinePaymentDeviceHolder extends DeviceHolderBase {
        private FinePaymentDeviceHolder() {
        }

        // region wrapper setups
        @Override
        protected void setupZaldalio() {
            zaldalioWrapper = new ZaldalioWrapper(FinePaymentCreditCardFragment.this.getContext(), 4);
            FinePaymentCreditCardFragment.this.getLifecycle().addObserver(zaldalioWrapper);
            zaldalioWrapper.setLoadingListener(enable -> {
                SdkLog.verbose(DEVICE_HOLDER_TAG, "setupZaldalioWrapper:setReadStatusCallback:" + enable);
            });
            zaldalioWrapper.setEmvListener(this::onNfcCardRead);
        }

        @Override
        protected void setupNativeNfc() {
            nfcWrapper = new HONativeNFCWrapper(FinePaymentCreditCardFragment.this.getActivity(), 4, getAppRepository().getCardWriteAddress());
            nfcWrapper.setEmvListener(this::onNfcCardRead);
            FinePaymentCreditCardFragment.this.getLifecycle().addObserver(nfcWrapper);
        }

        @Override
        protected void setupPax() {
            paxPosWrapper = new PaxPOSWrapperBuilder().build(FinePaymentCreditCardFragment.this.getContext());
            FinePaymentCreditCardFragment.this.getLifecycle().addObserver(paxPosWrapper);
            paxPosWrapper.setEmvCallback((icCardData, isTxSuccess) -> onEmvRead(icCardData,
                    isTxSuccess));
            paxPosWrapper.startSmartCardDetection(4);
        }

        @Override
        protected void setupSunmi() {
            sunmiPosWrapper = new SunmiPOSWrapperBuilder().build(FinePaymentCreditCardFragment.this.getContext());
            FinePaymentCreditCardFragment.this.getLifecycle().addObserver(sunmiPosWrapper);
        }

        @Override
        protected void setupTopwisePos() {
            topwisePosWrapper = new BluePOSWrapperFactory().build(FinePaymentCreditCardFragment.this.getContext());
            topwisePosWrapper.setEmvListener((icCardData, isTxSuccess) -> onEmvRead(icCardData, isTxSuccess));
            FinePaymentCreditCardFragment.this.getLifecycle().addObserver(topwisePosWrapper);
            // The major value goes to setSettingAsync; only a true answer triggers
            // onCardDetected(4), and null or false does nothing.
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

        @Override
        protected void setupUrovo() {
            urovoPosWrapper = new UrovoPOSWrapperBuilder().build(FinePaymentCreditCardFragment.this.getContext());
            FinePaymentCreditCardFragment.this.getLifecycle().addObserver(urovoPosWrapper);
            urovoPosWrapper.setDataListener((icCardData, panMasked) -> onEmvRead(icCardData,
                    panMasked));
            urovoPosWrapper.setReaderTimeout(4);
        }

        @Override
        protected void setupUsbNfc() {
            usbNfcWrapper = new HOUSBNFCWrapper(FinePaymentCreditCardFragment.this.getContext(), 4);
            FinePaymentCreditCardFragment.this.getLifecycle().addObserver(usbNfcWrapper);
            usbNfcWrapper.setStatusCallback(enable -> {
                SdkLog.verbose(DEVICE_HOLDER_TAG, "setupUSBMFCWrapper:setReadStatusCallback:" + enable);
            });
            usbNfcWrapper.setApduListener(this::onNfcCardRead);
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
                submitCard(ccNumber, track, cardYear, cardMonth);
            }
        }

        /**
         * NFC wrappers pass only card data, so the second argument is null.
         */
        private void onNfcCardRead(com.pro100svitlo.creditCardNfcReader.model.c icCardData) {
            onEmvRead(icCardData, null);
        }

        /**
         * Each time topwisePosWrapper reports enable true, it starts a new magnetic search with
         * the same callback. The other POS wrappers receive the callback directly, and the NFC
         * wrappers report through the listeners set during setup.
         */
        private void searchPaymentCard(CardDataCallback callback) {
            SdkLog.debug(DEVICE_HOLDER_TAG, "searchPaymentCard");
            if (topwisePosWrapper != null) {
                topwisePosWrapper.setMagCardListener(enable -> {
                    if (enable) {
                        topwisePosWrapper.searchMagCard(callback);
                    }
                });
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
         * Clears waitingForCard first and then stops whichever of these three wrappers exist; it
         * is called only from the payment result observer.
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
