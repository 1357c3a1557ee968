/*
 * Drives the terminal's magnetic stripe reader. searchMagCard starts a search on the wrapper's mag
 * card device, and the shared cardListener receives its results. Successful reads are moved onto
 * the handler, classified as regular or local from their track data, parsed into CardData and
 * passed to the stored callback. Failed reads play an error beep and deliver null. After a success
 * the search restarts 1400 ms later unless once was true; after a parse error, device error or
 * track failure it restarts regardless. The search state is mirrored to the wrapper's slow polling
 * flag.
 */
package co.evmetec.sdk.poswrapper.topwise;

import android.os.Handler;
import android.os.RemoteException;

import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.poswrapper.common.CardData;
import co.evmetec.sdk.poswrapper.common.CardDataCallback;
import co.evmetec.sdk.ui.common.HOCrashManager;

import com.topwise.cloudpos.aidl.magcard.AidlMagCard;
import com.topwise.cloudpos.aidl.magcard.MagCardListener;
import com.topwise.cloudpos.aidl.magcard.TrackData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BluePOSWrapperMag implements MagReader {

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created this object, and that thread must have a Looper. All parsing, callbacks and delayed
     * restarts run through it.
     */
    private Handler handler;

    private BluePOSWrapper posWrapper;

    /**
     * Set by searchMagCard and used by every listener path. A new search replaces it.
     */
    private CardDataCallback callback;

    /**
     * Read from the wrapper on every call rather than cached, so each null check sees the current
     * value.
     */
    private AidlMagCard getMagCardDev() {
        return posWrapper.magCard;
    }

    /**
     * Copied from searchMagCard's once argument. When true, the first successful read stops the
     * reader instead of rearming it.
     */
    private boolean runOnce = false;

    public BluePOSWrapperMag(BluePOSWrapper posWrapper) {
        this.posWrapper = posWrapper;
        handler = new Handler();
    }

    /**
     * A single listener serves every search. Restarts pass this same object back to searchCard.
     */
    MagCardListener.Stub cardListener = new MagCardListener.Stub() {

        // The local format needs a second track containing "=" followed by 0, 4 or 7 and then
        // eight digits. The card number is the track's last character followed by those eight
        // digits. The four characters before the last are split two and two for CardData. Example:
        // "9999=41234567825125" gives number "512345678" and expiry parts "25" and "12".
        private CardData parseLocalCard(TrackData td) throws MagCardParseException {
            SdkLog.info(TAG, "searchCard:localCard");

            try {
                String localInfo2 = td.getSecondTrackData();
                if (null == localInfo2) {
                    throw new MagCardParseException("parse as local card failed second track missing");
                }
                Pattern localRegexPattern = Pattern.compile("=[047](\\d{8})");
                Matcher localRegexMatcher = localRegexPattern.matcher(localInfo2);
                if (localRegexMatcher.find()) {
                    if (localRegexMatcher.groupCount() < 1) {
                        throw new MagCardParseException("parse as local card failed to get card number");
                    }
                    String mLocalCardNo = localInfo2.charAt(localInfo2.length() - 1) + localRegexMatcher.group(1);
                    String expiry = localInfo2.substring(localInfo2.length() - 5, localInfo2.length() - 1);
                    return new CardData(mLocalCardNo,
                            expiry.substring(0, 2),
                            expiry.substring(2, 4));
                } else {
                    throw new MagCardParseException("parse as local card failed");
                }
            } catch (Exception e) {
                // This method's own exceptions are rethrown unchanged so their specific messages
                // survive. Any other failure is wrapped in the generic one.
                if (e instanceof MagCardParseException) {
                    throw (MagCardParseException) e;
                } else {
                    throw new MagCardParseException("parse as local card failed", e);
                }
            }
        }

        // The expiry must have at least four characters; its first two and next two are passed
        // with TrackData's card number. The cardholder name is optional. It is the trimmed text
        // between the first and last "^" of the first track, kept only if it contains just letters
        // and slashes. For example "B5105^DOE/JOHN ^2511" yields "DOE/JOHN", while "JOHN DOE" is
        // dropped because of its space.
        private CardData parseRegularCard(TrackData td) throws MagCardParseException {
            String firstTrackData = td.getFirstTrackData();
            String expiryDate = td.getExpiryDate();
            if (expiryDate == null) {
                throw new MagCardParseException("parse as regular card missing expire date");
            } else if (expiryDate.length() < 4) {
                throw new MagCardParseException("parse as regular card expire date invalid length:" + expiryDate.length());
            }
            try {
                CardData cardData = new CardData(td.getCardno(),
                        td.getExpiryDate().substring(0, 2),
                        td.getExpiryDate().substring(2, 4));
                try {
                    String cardholderName = td.getFirstTrackData().substring(firstTrackData.indexOf("^") + 1,
                            firstTrackData.lastIndexOf("^")).trim();
                    if (cardholderName.matches("[a-zA-Z\\/]+")) {
                        cardData.cardholderName = cardholderName;
                    }
                } catch (StringIndexOutOfBoundsException e) {
                    SdkLog.info(TAG, "fail to get cardholder from magnetic strip");
                }
                return cardData;
            } catch (Exception e) {
                throw new MagCardParseException("parse as regular card failed", e);
            }
        }

        @Override
        public void onSuccess(TrackData td) throws RemoteException {
            SdkLog.info(TAG, "searchCard:onSuccess");
            if (handler != null) {
                // Parsing and delivery run later on the handler's thread, not inside the onSuccess
                // call itself.
                handler.post(() -> {
                    try {
                        CardData cardData;
                        if (isRegularCard(td)) {
                            cardData = parseRegularCard(td);
                        } else {
                            cardData = parseLocalCard(td);
                        }
                        SdkLog.debug(TAG, "onSuccess:runOnce:" + runOnce);
                        callback.onCardData(cardData);
                        // Continuous mode rearms the reader after 1400 ms. Inside the lambda, this
                        // still refers to the listener, so the same listener is reused.
                        if (!runOnce) {
                            SdkLog.debug(TAG, "restarting magnetic reader in 1.4 sec");
                            handler.postDelayed(() -> {
                                if (getMagCardDev() != null) {
                                    try {
                                        SdkLog.debug(TAG, "getMagCardDev().searchCard");
                                        getMagCardDev().searchCard(Integer.MAX_VALUE, this);
                                    } catch (RemoteException e) {
                                        SdkLog.warn(TAG, e);
                                    }
                                }
                            }, 1400);
                        } else {
                            // Single-read mode turns slow polling off and stops the device search.
                            setSearching(false);
                            try {
                                SdkLog.debug(TAG, "getMagCardDev().stopSearch");
                                getMagCardDev().stopSearch();
                            } catch (RemoteException e) {
                                SdkLog.warn(TAG, e);
                            }
                        }
                    } catch (MagCardParseException e) {
                        SdkLog.warn(TAG, "onSuccess", e);
                        HOCrashManager.getInstance().logException(e);
                        resetReader();
                        callback.onCardData(null);
                        try {
                            SdkLog.debug(TAG, "stopSearch");
                            getMagCardDev().stopSearch();
                        } catch (RemoteException e2) {
                            e2.printStackTrace();
                        }
                        SdkLog.debug(TAG, "restarting magnetic reader in 1.4 sec");
                        handler
                                .postDelayed(() -> {
                                    if (getMagCardDev() != null) {
                                        try {
                                            SdkLog.debug(TAG, "getMagCardDev().searchCard");
                                            getMagCardDev().searchCard(Integer.MAX_VALUE, this);
                                        } catch (RemoteException e2) {
                                            SdkLog.warn(TAG, e2);
                                        }
                                    }
                                }, 1400);
                    }
                });
            }
        }

        @Override
        public void onError(int errorCode) throws RemoteException {
            SdkLog.info(TAG, "searchCard:onError");
            handler.postDelayed(() -> {
                resetReader();
                callback.onCardData(null);
                if (getMagCardDev() != null) {
                    try {
                        getMagCardDev().searchCard(Integer.MAX_VALUE, this);
                    } catch (RemoteException e2) {
                        SdkLog.warn(TAG, e2);
                    }
                }
            }, 1400);
        }

        // A read counts as regular when the first track contains the reported card number, or when
        // there is no second track. It is also regular when the second track lacks the local
        // pattern. Only a second track that matches the pattern, without that first-track match,
        // is parsed as local.
        private boolean isRegularCard(TrackData td) {
            SdkLog.info(TAG, "searchCard:isRegularCard");
            String trackData1 = td.getFirstTrackData();
            String trackData2 = td.getSecondTrackData();
            if (trackData1 != null && td.getCardno() != null && trackData1.contains(td.getCardno())) {
                return true;
            }
            if (trackData2 == null) {
                return true;
            }
            Pattern localRegexPattern = Pattern.compile("=[047](\\d{8})");
            Matcher localRegexMatcher = localRegexPattern.matcher(trackData2);
            return !localRegexMatcher.find();
        }

        @Override
        public void onTimeout() throws RemoteException {
            SdkLog.info(TAG, "searchCard:onTimeout");
            setSearching(false);
        }

        @Override
        public void onCanceled() throws RemoteException {
            SdkLog.info(TAG, "searchCard:onCanceled");
        }

        @Override
        public void onGetTrackFail() throws RemoteException {
            SdkLog.info(TAG, "searchCard:onGetTrackFail");
            // Handled exactly like onError: after 1400 ms it beeps, delivers null and searches
            // again.
            handler.postDelayed(() -> {
                resetReader();
                callback.onCardData(null);
                if (getMagCardDev() != null) {
                    try {
                        getMagCardDev().searchCard(Integer.MAX_VALUE, this);
                    } catch (RemoteException e) {
                        SdkLog.warn(TAG, e);
                    }
                }
            }, 1400);
        }
    };

    /**
     * Only plays the wrapper's error beep. The device search itself is left alone.
     */
    private void resetReader() {
        posWrapper.playErrorBeep();
    }

    @Override
    public void searchMagCard(CardDataCallback callback,
                              boolean once) {
        SdkLog.info(TAG, "searchMagCard");
        if (getMagCardDev() == null) {
            SdkLog.warn(TAG, "searchMagCard:getMagCardDev() == null");
            return;
        }
        this.callback = callback;
        this.runOnce = once;
        try {
            SdkLog.verbose(TAG, "magCardDev.searchCard");
            getMagCardDev().stopSearch();
            setSearching(true);
            handler.postDelayed(() -> {
                try {
                    getMagCardDev().searchCard(Integer.MAX_VALUE, cardListener);
                } catch (RemoteException e) {
                    SdkLog.info(TAG, "searchCard:RemoteException", e);
                }
            }, 1400);
        } catch (RemoteException e) {
            SdkLog.info(TAG, "searchCard:RemoteException", e);
        }
    }

    @Override
    public void searchMagCard(CardDataCallback callback) {
        searchMagCard(callback, true);
    }

    @Override
    public void stopSearch() {
        handler.removeCallbacksAndMessages(null);
        if (getMagCardDev() != null) {
            try {
                getMagCardDev().stopSearch();
            } catch (RemoteException e) {
                SdkLog.warn(TAG, e);
            }
        }

        handler.postDelayed(() -> {
            if (getMagCardDev() != null) {
                try {
                    getMagCardDev().stopSearch();
                } catch (RemoteException e) {
                    SdkLog.warn(TAG, e);
                }
            }
        }, 1000);
    }

    /**
     * Forwards to the wrapper's slow polling flag. It is on when a search starts and off after a
     * single-read success or a timeout.
     */
    private void setSearching(boolean searching) {
        posWrapper.setSlowPolling(searching);
    }

    /**
     * Lets onSuccess tell parse failures apart. Only this type triggers the beep, null delivery
     * and restart path.
     */
    static class MagCardParseException extends Exception {
        public MagCardParseException() {
        }

        public MagCardParseException(String s) {
            super(s);
        }

        public MagCardParseException(String s, Throwable throwable) {
            super(s, throwable);
        }

        public MagCardParseException(Throwable throwable) {
            super(throwable);
        }
    }

    private static final String TAG = "BluePOSWrapperMag";
}
