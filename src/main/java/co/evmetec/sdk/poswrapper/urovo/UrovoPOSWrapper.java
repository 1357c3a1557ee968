/*
 * Controls Urovo terminal hardware in step with an Android lifecycle owner: the contact and
 * contactless smart card readers, the magnetic stripe reader and the printer. onCreate builds the
 * managers, onResume opens them and resumes polling, onPause stops smart card polling and closes
 * hardware when idle, and onDestroy drops the references. Smart card polling runs on its own
 * thread and alternates contactless and contact checks. It dispatches on smartCardMode to read,
 * write or EMV tasks that run one at a time on comExecutor, and the volatile cardBusy flag holds
 * polling back until a task finishes. Magnetic stripe polling runs on a second thread. Listener
 * callbacks made here are posted through mainHandler, and printing goes through UrovoPrintHelper.
 */
package co.evmetec.sdk.poswrapper.urovo;

import android.content.Context;
import android.device.IccManager;
import android.device.MagManager;
import android.device.PiccManager;
import android.device.PrinterManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import co.evmetec.ravkavlib.android.RavKavReader;
import co.evmetec.ravkavlib.android.RavKavWriter;
import co.evmetec.ravkavlib.android.cardwrapper.UrovoCardWrapper;
import co.evmetec.ravkavlib.core.CalypsoApp;
import co.evmetec.ravkavlib.core.RavKavReadException;
import co.evmetec.ravkavlib.core.RavKavSelectApplicationException;
import co.evmetec.sdk.ReceiptConfig;
import co.evmetec.sdk.ReceiptData;
import co.evmetec.sdk.RequestConfig;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.poswrapper.common.CardData;
import co.evmetec.sdk.poswrapper.common.CardDataCallback;
import co.evmetec.sdk.poswrapper.common.CardReaderHandler;
import co.evmetec.sdk.poswrapper.common.ConnectionCallback;
import co.evmetec.sdk.poswrapper.common.MagneticCardParser;
import co.evmetec.sdk.poswrapper.common.ProgressCallback;

import com.pro100svitlo.creditCardNfcReader.exception.CommunicationException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class UrovoPOSWrapper extends UrovoPOSWrapperAbs {

    /**
     * Set by the polling thread when a card is detected and cleared by comExecutor tasks or
     * delayed mainHandler posts, so it must be volatile across those threads. While it is true the
     * smart card loop skips detection.
     */
    private volatile boolean cardBusy;

    /**
     * Each executor is single-threaded. Card I/O tasks on comExecutor run strictly one after
     * another, and each polling loop and the printer wait get a thread of their own. The context
     * is held weakly.
     */
    protected UrovoPOSWrapper(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.messageHandler = new CardReaderHandler();
        this.mainHandler = new Handler(Looper.getMainLooper());
        smartCardPolling = false;
        magCardPolling = false;
        comExecutor = Executors.newSingleThreadExecutor();
        smartCardExecutor = Executors.newSingleThreadExecutor();
        magCardExecutor = Executors.newSingleThreadExecutor();
        waitExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Longest time, in milliseconds, that onExtras and onCompactReceipt wait for a printer to
     * appear.
     */
    private final long timeoutMs = 5000;

    /**
     * Monitor that delayed print requests wait on, for up to timeoutMs each.
     */
    private final Object waitLock = new Object();

    private volatile boolean smartCardPolling;

    private volatile boolean magCardPolling;

    /**
     * Held weakly so the wrapper does not keep the owner alive. Both polling loops start only
     * while this owner is at least RESUMED.
     */
    private WeakReference<LifecycleOwner> lifecycleOwnerRef;

    /**
     * Replaced by each EMV read with a transceiver over the card wrapper in use.
     */
    UrovoEmvTransceiver emvReader;

    private PrinterManager printerManager;

    private MagManager magManager;

    private UrovoCardWrapper icWrapper;

    private final Executor waitExecutor;

    private final Executor comExecutor;

    private final Executor smartCardExecutor;

    private final Executor magCardExecutor;

    private CardDataCallback magCardListener;

    /**
     * Set for the duration of one swipe check; the mag loop skips readMagneticCard while it is
     * set.
     */
    private boolean magReading;

    /**
     * Remembers a search request made while the owner was not resumed, so onResume can start it
     * later.
     */
    private boolean magSearchRequested;

    /**
     * Cleared by connect() to end the mag loop and make any pending readMagneticCard return early.
     */
    private volatile boolean magSearchRunning;

    /**
     * Last contact reader detection result; requestListener is told only when it changes.
     */
    private boolean icPresent;

    private ConnectionCallback cardDetectionListener;

    private UrovoCardWrapper piccWrapper;

    private final WeakReference<Context> contextRef;

    private final CardReaderHandler messageHandler;

    private final Handler mainHandler;

    /**
     * Posts message -2 to messageHandler, then performs the web-service write against the given
     * reader on comExecutor and reports the resulting status to statusListener.
     */
    private void doCardWrite(UrovoCardWrapper deviceWrapper) {
        SdkLog.info("UrovoPOSWrapper", "doCardWrite");
        RavKavWriter reader = new RavKavWriter();
        comExecutor.execute(() -> {
            SdkLog.debug("UrovoPOSWrapper", "doCardWrite:comExecutor:start");
            messageHandler.sendMessage(messageHandler.obtainMessage(-2));
            int status;
            try {
                status = reader.writeUsingWebService(messageHandler, name, deviceWrapper);
            } catch (RavKavSelectApplicationException ex) {
                // An application-select failure leaves the mode and reader state untouched and
                // clears cardBusy after 500 ms. The polling loop therefore detects the card again
                // and retries.
                SdkLog.warn("UrovoPOSWrapper", ex);
                if (this.cardDetectionListener != null && mainHandler != null) {
                    mainHandler.post(() -> this.cardDetectionListener.onConnectionChanged(false));
                }
                mainHandler.postDelayed(() -> this.cardBusy = false, 500);
                return;
            } catch(Exception ex) {
                SdkLog.error("UrovoPOSWrapper", "doCardWrite", ex);
                // Any other failure is reported as status 4 through the normal completion path.
                status = 4;
            }
            // Turning the reader off ends the smart card loop, whose condition needs
            // cardReaderEnabled. Mode 10 sends later detections to the default branch of the mode
            // switch.
            cardReaderEnabled = false;
            smartCardMode = 10;
            cardBusy = false;

            if (this.statusListener != null && mainHandler != null) {
                int finalStatus = status;
                mainHandler.post(() -> this.statusListener.onResult(finalStatus));
            }
            if (this.cardDetectionListener != null && mainHandler != null) {
                mainHandler.post(() -> this.cardDetectionListener.onConnectionChanged(false));
            }
            SdkLog.debug("UrovoPOSWrapper", "doCardWrite:comExecutor:end");
        });
    }

    /**
     * Only clears the flag, so the polling loop exits at its next condition check, not
     * immediately.
     */
    private void stopSmartCardPolling() {
        SdkLog.info("UrovoPOSWrapper", "checkSmartCards");
        smartCardPolling = false;
    }

    /**
     * Starts the mag loop only while the owner is at least RESUMED. Otherwise magSearchRequested
     * stays as startTransaction set it, so onResume retries. Starting clears the request so a
     * later resume does not start a second loop.
     */
    private void startMagneticCardCheck() {
        SdkLog.verbose("UrovoPOSWrapper", "checkMagneticCard");
        if (lifecycleOwnerRef != null && lifecycleOwnerRef.get() != null &&
                lifecycleOwnerRef.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            SdkLog.verbose("UrovoPOSWrapper", "checkMagneticCard:atLeast resumed");
            magSearchRequested = false;
            magSearchRunning = true;
            magCardPolling = true;

            magCardExecutor.execute(() -> {
                // The manager is read once into a local, so onDestroy nulling the field does not
                // end this loop, while readMagneticCard sees the null and returns.
                MagManager mag = magManager;
                if (mag == null) {
                    SdkLog.warn("UrovoPOSWrapper", "checkMagneticCard:magneticCardDetectionExecutor:mag == null");
                    return;
                }
                mag.open();
                // Checks for a swipe about every 100 ms until connect() or onDestroy clears one of
                // the flags.
                while (magCardPolling && magSearchRunning) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        SdkLog.warn("UrovoPOSWrapper", e);
                    }
                    if (!this.magReading) {
                        readMagneticCard();
                    }
                }
            });
        } else {
            SdkLog.debug("UrovoPOSWrapper", "checkMagneticCard:not atLeast resumed");
        }
    }

    /**
     * Same RESUMED gate as the mag check. The loop runs until smartCardPolling or
     * cardReaderEnabled is cleared by onPause, disconnect, onDestroy or a finished write.
     */
    private void startSmartCardCheck() {
        SdkLog.info("UrovoPOSWrapper", "checkSmartCards");
        if (lifecycleOwnerRef != null && lifecycleOwnerRef.get() != null &&
                lifecycleOwnerRef.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            SdkLog.verbose("UrovoPOSWrapper", "checkCards:atLeast resumed");
            smartCardPolling = true;
            this.smartCardExecutor.execute(() -> {
                SdkLog.verbose("UrovoPOSWrapper", "smartCardDetectionExecutor:start");

                // Alternates between checking the contactless and the contact reader
                boolean br = false;
                while (smartCardPolling && cardReaderEnabled) {
                    // While a card task is busy the loop only re-checks its flags, and detection
                    // resumes once the task or its delayed post clears cardBusy.
                    if (cardBusy) {
                        continue;
                    }

                    // First half of a cycle: wait 300 ms and check the contactless reader. With
                    // the contact half, a full cycle takes about 600 ms plus detection time.
                    if (!br) {
                        br = true;
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            SdkLog.warn("UrovoPOSWrapper", e);
                        }
                        detectPiccCard();
                        continue;
                    }

                    // When enabled is false in read or write mode, the contact reader is skipped
                    // and the cycle restarts with contactless.
                    if (!enabled && (
                            smartCardMode == 1 || smartCardMode == 2)
                    ) {
                        br = false;
                        continue;
                    }

                    br = false;

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        SdkLog.warn("UrovoPOSWrapper", e);
                    }
                    detectIcCard();
                }
                SdkLog.verbose("UrovoPOSWrapper", "smartCardDetectionExecutor:end");
            });
        } else {
            SdkLog.debug("UrovoPOSWrapper", "checkCards:not atLeast resumed");
        }
    }

    /**
     * Sets cardBusy before touching the reader and clears it on every path that does not hand the
     * card to a task. Modes 1, 2 and 4 leave it set for doCardRead, doCardWrite or readEmvCard to
     * clear. Example: a card inserted in read mode turns icPresent from false to true, posts true
     * to requestListener, activates and starts doCardRead.
     */
    private void detectIcCard() {
        if (this.icWrapper == null) {
            cardBusy = false;
            return;
        }
        cardBusy = true;
        boolean detected = this.icWrapper.detectIc();
        if (this.icPresent != detected) {
            this.icPresent = detected;
            if (this.mainHandler != null) {
                this.mainHandler.post(() -> {
                    if (this.requestListener != null) {
                        this.requestListener.onResult(detected);
                    }
                });
            }
        }
        if (!detected) {
            cardBusy = false;
            return;
        }
        SdkLog.verbose("UrovoPOSWrapper", "detectIc:" + detected);
        // A card that is detected but fails activation is skipped for this cycle and tried again
        // on the next one.
        boolean activated = this.icWrapper.activate();
        if (!activated) {
            cardBusy = false;
            return;
        }
        switch (smartCardMode) {
            default:
                cardBusy = false;
                break;
            case 1:
                this.doCardRead(this.icWrapper);
                break;
            case 2:
                this.doCardWrite(this.icWrapper);
                break;
            case 4:
                readEmvCard(this.icWrapper);
                break;
        }
    }

    /**
     * Runs on the mag polling thread. A check result of 0 counts as a swipe, and strip data is
     * read into a 1024-byte buffer, where a status below 1 means no data. A null second text drops
     * the swipe without notice, and parse failures are only logged. magReading is cleared on each
     * normal exit after it is set.
     */
    private void readMagneticCard() {

        MagManager mag = magManager;
        if (mag == null) {
            return;
        }
        if (!magSearchRunning) {
            return;
        }
        magReading = true;
        int checkCard = mag.checkCard();

        if (checkCard != 0) {
            magReading = false;
            return;
        }
        SdkLog.debug("UrovoPOSWrapper", "detectMagneticCard Swiped");

        byte[] buffer = new byte[1024];
        int status = mag.getAllStripInfo(buffer);
        if (status < 1) {
            magReading = false;
            SdkLog.verbose("UrovoPOSWrapper", "detectMagneticCard:no result");
            return;
        }

        StringRecord record = new StringRecord(buffer);
        String track1 = record.firstText;
        String track2 = record.secondText;
        if (track2 != null) {
            MagneticCardParser parser = new MagneticCardParser(track1, track2);
            try {
                CardData data = parser.parse();
                if (magCardListener != null) {
                    mainHandler.post(() -> magCardListener.onCardData(data));
                }
            } catch (MagneticCardParser.MagneticCardParserException e) {
                SdkLog.warn("UrovoPOSWrapper", e);
            }
        }
        magReading = false;
    }

    /**
     * Contactless counterpart of detectIcCard. A null wrapper or a checkPicc result of -1 clears
     * cardBusy; any other value is logged and dispatched by mode as on the contact side, without
     * activation or presence notifications.
     */
    private void detectPiccCard() {
        if (piccWrapper == null) {
            cardBusy = false;
            return;
        }
        cardBusy = true;
        long cardNumber = piccWrapper.checkPicc();
        if (cardNumber == -1) {
            cardBusy = false;
            return;
        }
        SdkLog.verbose("UrovoPOSWrapper", "detectPico:cardNumber" + cardNumber);
        switch (smartCardMode) {
            default:
                cardBusy = false;
                break;
            case 1:
                this.doCardRead(piccWrapper);
                break;
            case 2:
                this.doCardWrite(piccWrapper);
                break;
            case 4:
                this.readEmvCard(piccWrapper);
                break;
        }
    }

    /**
     * Opens the printer only when onCreate created one, which needs isSmartCardTerminal() to have
     * been true.
     */
    private void initPrinter() {
        SdkLog.info("UrovoPOSWrapper", "initPrinter");
        if (this.printerManager != null) {
            this.printerManager.open();
            SdkLog.verbose("UrovoPOSWrapper", "initPrinter: done");
        }
    }

    /**
     * Stores the connection listener in messageHandler and here, where the card tasks post
     * connection changes to it.
     */
    @Override
    public void processError(ConnectionCallback listener) {
        messageHandler.setConnectionListener(listener);
        this.cardDetectionListener = listener;
    }

    /**
     * Stops the magnetic stripe search: the loop exits at its next check and readMagneticCard
     * returns before reading. magSearchRequested is not cleared, so a pending request still starts
     * on the next resume.
     */
    @Override
    public void connect() {
        SdkLog.info("UrovoPOSWrapper", "stopSearchMagCard");
        magSearchRunning = false;
        magCardPolling = false;
    }

    /**
     * Stops smart card detection and resets the mode through setSmartCardMode(0). A later
     * setReaderTimeout restarts polling because cardReaderEnabled is now false.
     */
    @Override
    public void disconnect() {
        SdkLog.info("UrovoPOSWrapper", "stopSmartCardDetection");
        cardReaderEnabled = false;
        smartCardPolling = false;
        setSmartCardMode(0);
    }

    /**
     * On non-Urovo hardware it returns before storing the owner, so neither polling starter can
     * pass its RESUMED check from this call. A failed PiccManager leaves piccWrapper null, which
     * detectPiccCard treats as no contactless reader.
     */
    @Override
    public void onCreate(@NonNull LifecycleOwner lifecycleOwner) {
        SdkLog.info("UrovoPOSWrapper", "onCreate");

        if (!isUrovoDevice()) {
            SdkLog.debug("UrovoPOSWrapper", "onCreate skipping - no Urovo hardware");
            return;
        }

        lifecycleOwnerRef = new WeakReference<>(lifecycleOwner);

        try {
            PiccManager piccManager = new PiccManager();
            this.piccWrapper = new UrovoCardWrapper(piccManager);
        } catch (Exception e) {
            SdkLog.warn("UrovoPOSWrapper", e);
        }

        if (isSmartCardTerminal()) {
            printerManager = new PrinterManager();
        }
        magManager = new MagManager();
    }

    /**
     * Stops both loops and drops the reader references without closing them; closing happens in
     * onPause. printerManager is kept.
     */
    @Override
    public void onDestroy(@NonNull LifecycleOwner lifecycleOwner) {
        SdkLog.info("UrovoPOSWrapper", "cleanup:" + lifecycleOwner.toString());
        this.smartCardPolling = false;
        this.magCardPolling = false;

        this.magManager = null;
        this.piccWrapper = null;
        this.icWrapper = null;
    }

    /**
     * Hardware is closed only when isIdle() is true after unregistering. Smart card polling stops
     * in either case, while the mag loop keeps its flags.
     */
    @Override
    public void onPause(@NonNull LifecycleOwner lifecycleOwner) {
        unregisterClient(lifecycleOwner.toString());
        if (isIdle()) {
            if (icWrapper != null) {
                icWrapper.deactivate();
                icWrapper.close();
            }
            if (piccWrapper != null) {
                piccWrapper.deactivate();
                piccWrapper.close();
            }
            if (magManager != null) {
                magManager.close();
            }
            if (printerManager != null) {
                printerManager.close();
            }
        }
        stopSmartCardPolling();
    }

    /**
     * Opens the readers and restarts work that onPause stopped. That means smart card polling when
     * a mode is set, a requested mag search, or reopening the mag manager for a search still
     * marked running. The contact wrapper is rebuilt here after onDestroy cleared it.
     */
    @Override
    public void onResume(@NonNull LifecycleOwner lifecycleOwner) {
        SdkLog.info("UrovoPOSWrapper", "UrovoPOSOnResume:lifecycleOwner:" + lifecycleOwner.toString());
        if (this.icWrapper == null) {
            IccManager iccManager = new IccManager();
            // A contact reader wrapper is created when none exists, even when onCreate skipped the
            // other hardware.
            this.icWrapper = new UrovoCardWrapper(iccManager);
        }

        registerClient(lifecycleOwner.toString());
        icWrapper.open();
        if (piccWrapper != null) {
            piccWrapper.open();
        }
        // If cardReaderEnabled is false, the started loop ends at once.
        if (smartCardMode > 0) {
            startSmartCardCheck();
        }
        if (magSearchRequested) {
            startMagneticCardCheck();
        } else if (magSearchRunning && magManager != null) {
            magManager.open();
        }
        initPrinter();

    }

    /**
     * Runs the EMV read on comExecutor over a new UrovoEmvTransceiver stored in emvReader.
     * cardBusy clears on success and on CommunicationException, and smartCardMode is left as it
     * was, so a card still present can be read again on a later cycle. Results go to dataListener
     * with 0 as the second argument.
     */
    private void readEmvCard(UrovoCardWrapper deviceWrapper) {
        SdkLog.info("UrovoPOSWrapper", "doEMVCardRead");
        comExecutor.execute(() -> {
            SdkLog.debug("UrovoPOSWrapper", "doEMVCardRead:comExecutor:start");
            this.emvReader = new UrovoEmvTransceiver(deviceWrapper);
            com.pro100svitlo.creditCardNfcReader.parser.a parser =
                    new com.pro100svitlo.creditCardNfcReader.parser.a(this.emvReader, true);
            try {
                com.pro100svitlo.creditCardNfcReader.model.c data = parser.c();
                cardBusy = false;
                if (mainHandler != null) {
                    mainHandler.post(() -> {
                        if (dataListener != null) {
                            dataListener.onCardRead(data, 0);
                        } else {
                            SdkLog.debug("UrovoPOSWrapper", "doEMVCardRead:finish reading without callback");
                        }
                    });
                }
            } catch (CommunicationException e) {
                cardBusy = false;
                SdkLog.warn("UrovoPOSWrapper", e);
            }
            SdkLog.debug("UrovoPOSWrapper", "doEMVCardRead:comExecutor:end");
        });
    }

    @Override
    public void processResponse(ProgressCallback listener) {
        messageHandler.setProgressListener(listener);
    }

    /**
     * Posts a connection change to cardDetectionListener; doCardRead calls it with true when
     * reading starts.
     */
    private void notifyCardDetected(boolean topDetected) {
        if (cardDetectionListener != null && mainHandler != null) {
            mainHandler.post(() -> cardDetectionListener.onConnectionChanged(topDetected));
        }
    }

    /**
     * Sets smartCardMode and starts polling only on the change to enabled. When polling already
     * runs, the loop uses the new mode at its next detection.
     */
    @Override
    public void setReaderTimeout(int mode) {
        SdkLog.info("UrovoPOSWrapper", "detectSmartCard");
        smartCardMode = mode;
        if (!cardReaderEnabled) {
            cardReaderEnabled = true;
            startSmartCardCheck();
        }
    }

    /**
     * Prints the pairs at once; without a printer the request is logged and dropped.
     */
    @Override
    public void onExtrasDone(List<Pair<String, String>> pairs) {
        SdkLog.info("UrovoPOSWrapper", "printPairs");
        if (this.printerManager == null) {
            SdkLog.warn("UrovoPOSWrapper", "printPairs:Print device not available");
            return;
        }

        UrovoPrintHelper helper = new UrovoPrintHelper(this.printerManager);
        helper.printPairs(pairs);
    }

    /**
     * Stores the callback and requests a mag search; if the owner is not resumed yet, the request
     * waits for onResume.
     */
    @Override
    public void startTransaction(CardDataCallback callback) {
        SdkLog.info("UrovoPOSWrapper", "searchMagCard");
        magCardListener = callback;
        this.magSearchRequested = true;
        startMagneticCardCheck();
    }

    /**
     * Prints a test page through UrovoPrintHelper when a printer exists.
     */
    @Override
    public void onFinished() {
        SdkLog.info("UrovoPOSWrapper", "printTest");
        if (this.printerManager == null) {
            SdkLog.warn("UrovoPOSWrapper", "printTest:Print device not available");
            return;
        }

        UrovoPrintHelper helper = new UrovoPrintHelper(this.printerManager);
        helper.printTestPage();
    }

    @Override
    public void onCompactReceiptDone(ReceiptData receipt) {
        SdkLog.info("UrovoPOSWrapper", "printAdditionItemReceipt");
        if (this.printerManager == null) {
            SdkLog.warn("UrovoPOSWrapper", "printAdditionItemReceipt:Print device not available");
            return;
        }

        UrovoPrintHelper helper = new UrovoPrintHelper(this.printerManager);
        helper.printTicket(receipt);
    }

    /**
     * Announces the card, marks it busy and reads on comExecutor. On success the mode becomes 10
     * and the stored objects go to callback with 1 for a contact card or 2 for contactless. A read
     * failure restores mode 1 and clears cardBusy after 1500 ms, so polling retries the card. Both
     * outcomes end by posting a disconnected state.
     */
    private void doCardRead(UrovoCardWrapper deviceWrapper) {
        SdkLog.info("UrovoPOSWrapper", "doCardRead");
        notifyCardDetected(true);
        cardBusy = true;
        comExecutor.execute(() -> {
            RavKavReader reader = new RavKavReader();
            try {
                reader.readCard(deviceWrapper);
                smartCardMode = 10;

                // Taken from the shared CalypsoApp card storage; a null list skips the callback.
                ArrayList res =
                        CalypsoApp.getInstance().getRavKavCardStorage().ravKavObjects;
                if (this.callback != null) {
                    if (res != null && mainHandler != null) {
                        mainHandler.post(() -> {
                            if (deviceWrapper.isIc()) {
                                this.callback.onCardsFound(res, 1);
                            } else {
                                this.callback.onCardsFound(res, 2);
                            }
                        });
                    }
                } else if (mainHandler != null){
                    mainHandler.postDelayed(() -> cardBusy = false, 1500);
                }
                cardBusy = false;
            } catch (RavKavReadException e) {
                SdkLog.verbose("UrovoPOSWrapper", "doCardRead", e);
                if (mainHandler != null) {
                    mainHandler.postDelayed(() -> {
                        smartCardMode = 1;
                        cardBusy = false;
                    }, 1500);
                }
            }
            if (cardDetectionListener != null && mainHandler != null) {
                mainHandler.post(() -> cardDetectionListener.onConnectionChanged(false));
            }
        });
    }

    /**
     * Full receipt print; without a printer the request is logged and dropped.
     */
    @Override
    public void onFullReceipt(RequestConfig receipt) {
        SdkLog.info("UrovoPOSWrapper", "printReceipt");
        if (this.printerManager == null) {
            SdkLog.warn("UrovoPOSWrapper", "printReceipt:Print device not available");
            return;
        }

        UrovoPrintHelper helper = new UrovoPrintHelper(this.printerManager);
        helper.printReceipt(receipt);
    }

    /**
     * Receipt plus pairs, printed by one helper call; without a printer the request is dropped.
     */
    @Override
    public void onFullReceiptWithExtras(RequestConfig receipt, List<Pair<String, String>> pairs) {
        SdkLog.info("UrovoPOSWrapper", "printReceiptAndPairs");
        if (this.printerManager == null) {
            SdkLog.warn("UrovoPOSWrapper", "printReceiptAndPairs:Print device not available");
            return;
        }

        UrovoPrintHelper helper = new UrovoPrintHelper(this.printerManager);
        helper.printReceiptWithPairs(receipt, pairs);
    }

    /**
     * Short receipt print, delegated to UrovoPrintHelper.printDocument.
     */
    @Override
    public void onShortReceipt(ReceiptConfig receipt) {
        SdkLog.info("UrovoPOSWrapper", "printRPReceipt");
        if (this.printerManager == null) {
            SdkLog.warn("UrovoPOSWrapper", "printRPReceipt:Print device not available");
            return;
        }

        UrovoPrintHelper helper = new UrovoPrintHelper(this.printerManager);
        helper.printDocument(receipt);
    }

    /**
     * Prints at once when the printer exists. Otherwise a waitExecutor task waits up to timeoutMs
     * (5000 ms) on waitLock and prints only if printerManager is set by then; if not, the pairs
     * are dropped. Because waitExecutor is single-threaded, two queued requests can take up to 10
     * s before both resolve.
     */
    @Override
    public void onExtras(List<Pair<String, String>> pairs) {
        if (printerManager != null) {
            onExtrasDone(pairs);
            return;
        }

        waitExecutor.execute(() -> {
            synchronized (waitLock) {
                try {
                    waitLock.wait(timeoutMs);
                    if (printerManager != null) {
                        onExtrasDone(pairs);
                    }
                } catch (InterruptedException e) {
                    SdkLog.warn("UrovoPOSWrapper", e);
                }
            }
        });
    }

    /**
     * Same wait-then-print pattern as onExtras, for a compact receipt.
     */
    @Override
    public void onCompactReceipt(ReceiptData receipt) {
        if (printerManager != null) {
            onCompactReceiptDone(receipt);
            return;
        }

        waitExecutor.execute(() -> {
            synchronized (waitLock) {
                try {
                    waitLock.wait(timeoutMs);
                    if (printerManager != null) {
                        onCompactReceiptDone(receipt);
                    }
                } catch (InterruptedException e) {
                    SdkLog.warn("UrovoPOSWrapper", e);
                }
            }
        });
    }
}
