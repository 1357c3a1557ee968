/*
 * Drives a Sunmi terminal's card reader and built-in printer, tied to an Android lifecycle owner.
 * onCreate connects the pay kernel and binds the printer service. Once the kernel reports
 * connection, checkSmartCard arms card detection with a card-type mask whenever a smart-card mode
 * is set. Detection callbacks act only while the owner is at least RESUMED and dispatch by
 * smartCardMode to read, EMV-read, test or write routines. Those routines run on a shared
 * single-thread command executor and post their results back through the Handler. Print requests
 * that arrive before the printer connects wait up to five seconds on printLock, which the printer
 * callback notifies.
 */
package co.evmetec.sdk.poswrapper.sunmi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import co.evmetec.ravkavlib.android.RavKavReader;
import co.evmetec.ravkavlib.android.RavKavWriter;
import co.evmetec.ravkavlib.android.cardwrapper.SunmiCardWrapper;
import co.evmetec.ravkavlib.core.CalypsoApp;
import co.evmetec.ravkavlib.core.RavKavReadException;
import co.evmetec.ravkavlib.core.RavKavSelectApplicationException;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.ReceiptConfig;
import co.evmetec.sdk.ReceiptData;
import co.evmetec.sdk.RequestConfig;
import co.evmetec.sdk.poswrapper.common.CardData;
import co.evmetec.sdk.poswrapper.common.CardDataCallback;
import co.evmetec.sdk.poswrapper.common.CardReaderHandler;
import co.evmetec.sdk.poswrapper.common.ConnectionCallback;
import co.evmetec.sdk.poswrapper.common.MagneticCardParser;
import co.evmetec.sdk.poswrapper.common.ProgressCallback;
import co.evmetec.sdk.ui.common.HOCrashManager;

import com.pro100svitlo.creditCardNfcReader.exception.CommunicationException;
import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import sunmi.paylib.SunmiPayKernel;

public class SunmiPOSWrapper extends SunmiPOSWrapperAbs {

    private static final String TAG = "SunmiWrapper";

    /**
     * Static, so every instance shares one thread. Cancel, checkCard, read and write commands
     * therefore run one after another and never overlap on the reader.
     */
    private static Executor commandExecutor;
    /**
     * True until the pay kernel reports connection, and set back to true when it disconnects.
     */
    private boolean kernelDisconnected = true;
    /**
     * Weak, so the wrapper does not keep the Context alive. getContext can return null once the
     * Context is collected.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Set by printerCallback.onConnected and cleared on disconnect and in onDestroy. While it is
     * null, print methods either return at once or queue a timed wait.
     */
    private SunmiPrinterService printerService;
    private boolean busy;
    /**
     * Created in connectPaySdk, so it stays null on devices without pay hardware. Most posting
     * sites check for null first.
     */
    private Handler handler;
    /**
     * Receives the progress and connection listeners, and is passed to the RavKav writer to report
     * progress.
     */
    private final CardReaderHandler listenerHub;
    private CardDataCallback cardListener;
    private ConnectionCallback progressListener;
    /**
     * Set in onCreate. Detection callbacks and the check methods require the owner's state to be
     * at least RESUMED.
     */
    private WeakReference<LifecycleOwner> lifecycleOwner;
    /**
     * Set only when an IC-slot card turns out to be RavKav in EMV mode. isRecentEmvDetected
     * compares against it.
     */
    private long lastEmvDetectTime;
    /**
     * Monitor that queued print tasks wait on and that onConnected notifies.
     */
    private final Object printLock = new Object();
    private final long printWaitTimeoutMs = 5000; // max wait for the printer service before giving up
    /**
     * Per-instance single thread, so a queued print wait never blocks the caller and queued waits
     * run one at a time.
     */
    private final Executor waitExecutor;
    SunmiEmvProvider cardSource;
    /**
     * Null before the kernel connects, and again after a disconnect or onDestroy. checkSmartCard
     * and checkMagCard return early while it is null.
     */
    private ReadCardOptV2 cardReader;
    private final InnerPrinterCallback printerCallback = new InnerPrinterCallback() {

        @Override
        protected void onConnected(SunmiPrinterService service) {
            SdkLog.debug(TAG, "innerPrinterCallback:onConnected");
            printerConnected = true;
            printerService = service;
            // printerService is assigned before the lock is taken. A queued task that acquires the
            // lock afterwards sees it non-null and skips waiting. notifyAll wakes any task already
            // inside wait.
            synchronized (printLock) {
                printLock.notifyAll();
            }
        }

        @Override
        protected void onDisconnected() {
            SdkLog.debug(TAG, "innerPrinterCallback:onDisconnect");
            printerConnected = false;
            printerService = null;
        }
    };
    private final SunmiPayKernel.ConnectCallback payConnectCallback = new SunmiPayKernel.ConnectCallback() {

        @Override
        public void onConnectPaySDK() {
            SdkLog.info(TAG, "onConnectPaySDK");
            try {
                final SunmiPayKernel instance = SunmiPayKernel.getInstance();
                cardReader = instance.mReadCardOptV2;
                kernelDisconnected = false;
                // A mode set before the kernel connected (for example by searchBothMagneticAndEmv)
                // could not arm detection then. Marking it pending here starts detection now that
                // a reader exists.
                if (smartCardMode > 0) {
                    smartCardPending = true;
                }
                if (smartCardPending) {
                    checkSmartCard();
                }
            } catch (Exception e) {
                SdkLog.warn(TAG, e);
            }
        }

        @Override
        public void onDisconnectPaySDK() {
            SdkLog.info(TAG, "onDisconnectPaySDK");
            kernelDisconnected = true;
            cardReader = null;
        }
    };
    /**
     * The three detection handlers act only while the owner is resumed. Otherwise the event is
     * only logged, and detection is not rearmed from here.
     */
    private final CheckCardCallbackV2 checkCardCallback = new CheckCardCallback() {

        @Override
        public void findICCardEx(Bundle bundle) throws RemoteException {
            SdkLog.verbose(TAG, "findICCard:" + bundleToString(bundle));
            if (lifecycleOwner != null
                    && lifecycleOwner.get() != null
                    && lifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                startSmartCardRead();
            } else {
                SdkLog.debug(TAG, "findICCardEx:not atLeast resumed");
            }
        }

        @Override
        public void findMagCard(Bundle bundle) throws RemoteException {
            SdkLog.debug(TAG, "findMagCard,bundle:" + bundleToString(bundle));
            if (lifecycleOwner != null
                    && lifecycleOwner.get() != null
                    && lifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                handleMagneticTracks(bundle);
            } else {
                SdkLog.debug(TAG, "findMagCard:not atLeast resumed");
            }
        }

        @Override
        public void findRFCardEx(Bundle bundle) throws RemoteException {
            SdkLog.verbose(TAG, "findRFCard:\n" + bundleToString(bundle));
            if (lifecycleOwner != null
                    && lifecycleOwner.get() != null
                    && lifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                handleRfCardFound();
            } else {
                SdkLog.debug(TAG, "findRFCardEx:not atLeast resumed");
            }
        }

        @Override
        public void onErrorEx(Bundle bundle) throws RemoteException {
            final int errorCode = bundle.getInt("code");
            SdkLog.verbose(TAG, "onError:" + bundle.getString("message") + " -- " + errorCode);
            // Only this error code restarts detection; every other error is just logged.
            if (errorCode == -30005) {
                checkSmartCard();
            }
        }
    };
    private boolean printerConnected = false;

    /**
     * Protected. The shared command executor is created by the first instance only; later
     * instances reuse it.
     */
    protected SunmiPOSWrapper(@NonNull Context context) {

        contextRef = new WeakReference<>(context);

        listenerHub = new CardReaderHandler();

        if (commandExecutor == null) {
            commandExecutor = Executors.newSingleThreadExecutor();
        }
        waitExecutor = Executors.newSingleThreadExecutor();
    }

    private void connectPaySdk() {
        SdkLog.info(TAG, "connectPayService");
        // skip on devices without PayHardwareV3
        if (!SunmiPOSWrapperAbs.hasPayHardware(getContext())) {
            SdkLog.debug(TAG, "connectPayService skipping - no PayHardwareV3");
            return;
        }
        // The no-argument Handler binds to the calling thread's Looper, so every posted callback
        // later runs on that thread.
        handler = new Handler();
        SunmiPayKernel sunmiPayKernel = SunmiPayKernel.getInstance();
        // May still be null here; onConnectPaySDK reads the reader again once the kernel is ready.
        cardReader = sunmiPayKernel.mReadCardOptV2;
        sunmiPayKernel.initPaySDK(getContext(), payConnectCallback);

    }


    /**
     * Binding print service so we can print receipts and stuff
     */
    private void bindPrinterService() {
        try {
            // Binding completes later: the service arrives through printerCallback.onConnected.
            InnerPrinterManager.getInstance().bindService(getContext(),
                    printerCallback);
        } catch (InnerPrinterException e) {
            SdkLog.warn(TAG, e);
        }
    }

    private Context getContext() {
        return contextRef.get();
    }

    /**
     * Mode 1 reads, 4 does an EMV read, 5 runs the test and 2 writes, each on the IC slot. Any
     * other mode, including 0, does nothing.
     */
    private void startSmartCardRead() {
        final int icType = AidlConstants.CardType.IC.getValue();
        switch (smartCardMode) {
            case 1:
                doCardRead(new SunmiCardWrapper(cardReader, icType));
                break;
            case 4:
                doEMVCardRead(new SunmiCardWrapper(cardReader, icType));
                break;
            case 5:
                doCardTest(new SunmiCardWrapper(cardReader, icType));
                break;
            case 2:
                doCardWrite(new SunmiCardWrapper(cardReader, icType));
                break;
        }
    }

    private boolean isRecentEmvDetected() {
        // True for five seconds after detection: detected at t=10000 gives true at 14999 and false
        // at 15000.
        return System.currentTimeMillis() - lastEmvDetectTime < 5000;
    }

    /**
     * Same dispatch as startSmartCardRead, but the wrapper targets the contactless (NFC) card
     * type.
     */
    private void handleRfCardFound() {
        SdkLog.verbose(TAG, "rFIsExists:smartCardMode:" + smartCardMode);
        final int nfcType = AidlConstants.CardType.NFC.getValue();
        switch (smartCardMode) {
            case 1:
                doCardRead(new SunmiCardWrapper(cardReader, nfcType));
                break;
            case 4:
                doEMVCardRead(new SunmiCardWrapper(cardReader, nfcType));
                break;
            case 5:
                doCardTest(new SunmiCardWrapper(cardReader, nfcType));
                break;
            case 2:
                doCardWrite(new SunmiCardWrapper(cardReader, nfcType));
                break;
        }
    }


    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        super.onCreate(owner);
        // Stored before connectPaySdk so the kernel callback can inspect it. The owner is not yet
        // resumed at this point, so any check started now returns early, and onResume arms
        // detection instead.
        lifecycleOwner = new WeakReference<>(owner);
        connectPaySdk();
        bindPrinterService();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        super.onDestroy(owner);
        SdkLog.info(TAG, "cleanup:" + owner);
        try {
            InnerPrinterManager.getInstance().unBindService(getContext(), printerCallback);
        } catch (InnerPrinterException e) {
            SdkLog.warn(TAG, e);
        }
        // Clearing the reader and printer makes later check and print calls return early instead
        // of using released services.
        printerConnected = false;
        printerService = null;
        cardReader = null;
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        super.onPause(owner);
        SdkLog.info(TAG, "onPause");
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        super.onResume(owner);
        SdkLog.info(TAG, "onResume:" + owner);
        SdkLog.debug(TAG, "onResume:smartCardMode" + smartCardMode);
        // Detection events that arrived while paused were dropped, so detection is rearmed on
        // every resume while a mode is active.
        if (smartCardMode > 0) {
            checkSmartCard();
        }
    }

    private void checkSmartCard() {
        SdkLog.verbose(TAG, "checkSmartCard");
        // Without a reader (kernel not connected) nothing is armed. onConnectPaySDK calls this
        // method again when the kernel connects.
        if (cardReader == null) {
            return;
        }
        if (lifecycleOwner == null
                || lifecycleOwner.get() == null
                || !lifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            SdkLog.debug(TAG, "findRFCardEx:not atLeast resumed");
            return;
        }
        SdkLog.verbose(TAG, "checkSmartCard:atLeast resumed");
        commandExecutor.execute(() -> {
            try {
                SdkLog.verbose(TAG, "checkSmartCard:cancelCheckCard:start");
                // Any earlier checkCard is cancelled first, with a 300 ms pause, so only one
                // detection request is active at a time.
                cardReader.cancelCheckCard();
                SdkLog.verbose(TAG, "checkSmartCard:cancelCheckCard:end");
                Thread.sleep(300);
                final boolean emvDetectedRavkavRecently = isRecentEmvDetected();
                SdkLog.verbose(TAG, "checkSmartCard:isEMVIcDetectedRavkavRecently" + emvDetectedRavkavRecently);
                // After a RavKav was seen in the IC slot, only NFC (plus magnetic when enabled) is
                // armed, and the check reschedules itself after 5000 ms. Example: RavKav found at
                // t, doEMVCardRead retries at about t+1300 with NFC only, and the next run at
                // about t+6300 is past the window and includes IC again.
                if (emvDetectedRavkavRecently) {
                    int allType = AidlConstants.CardType.NFC.getValue();
                    if (magneticEnabled) {
                        allType |= AidlConstants.CardType.MAGNETIC.getValue();
                    }
                    SdkLog.verbose(TAG, "checkSmartCard:checkCard:start");
                    cardReader.checkCard(allType, checkCardCallback, 90);
                    SdkLog.verbose(TAG, "checkSmartCard:checkCard:end");
                    handler.postDelayed(this::checkSmartCard, 5000);
                } else {
                    // Card types are bit flags, combined with OR into one detection mask.
                    int allType = AidlConstants.CardType.NFC.getValue() | AidlConstants.CardType.IC.getValue();
                    if (magneticEnabled) {
                        allType |= AidlConstants.CardType.MAGNETIC.getValue();
                    }

                    SdkLog.verbose(TAG, "checkSmartCard:checkCard:start");
                    cardReader.checkCard(allType, checkCardCallback, 90);
                    SdkLog.verbose(TAG, "checkSmartCard:checkCard:end");
                }

            } catch (Exception e) {
                SdkLog.warn(TAG, e);
            }
        });
    }

    /**
     * Used after a swipe. It first arms IC detection (only when a smart-card mode is set), then
     * magnetic detection, adding NFC when a mode is set. Each checkCard call has its own try, so a
     * failure in the first still lets the second run.
     */
    private void checkMagCard() {
        SdkLog.debug(TAG, "checkMagCard");
        if (cardReader == null) {
            return;
        }
        if (lifecycleOwner == null
                || lifecycleOwner.get() == null
                || !lifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            SdkLog.debug(TAG, "findRFCardEx:not atLeast resumed");
            return;
        }
        SdkLog.verbose(TAG, "checkSmartCard:atLeast resumed");
        commandExecutor.execute(() -> {
            try {
                SdkLog.verbose(TAG, "checkSmartCard:cancelCheckCard:start");
                cardReader.cancelCheckCard();
                SdkLog.verbose(TAG, "checkSmartCard:cancelCheckCard:end");
                Thread.sleep(300);
                try {
                    // will keep watching for emv
                    if (smartCardMode != 0) {
                        int allType = AidlConstants.CardType.IC.getValue();
                        SdkLog.verbose(TAG, "checkMagCard:nfcAndMagneticWatcherExecutor:checkCard:start");
                        cardReader.checkCard(allType, checkCardCallback, 90);
                        SdkLog.verbose(TAG, "checkMagCard:nfcAndMagneticWatcherExecutor:checkCard:end");
                    }
                    SdkLog.verbose(TAG, "checkMagCard:icWatcherExecutor:checkCard:end");
                } catch (Exception e) {
                    SdkLog.warn(TAG, e);
                }
                try {
                    // will keep watching for magnetic strips
                    int allType = AidlConstants.CardType.MAGNETIC.getValue();
                    if (smartCardMode != 0) {
                        allType |= AidlConstants.CardType.NFC.getValue();
                    }
                    SdkLog.verbose(TAG, "checkSmartCard:nfcAndMagneticWatcherExecutor:checkCard:start");
                    cardReader.checkCard(allType, checkCardCallback, 90);
                    SdkLog.verbose(TAG, "checkSmartCard:nfcAndMagneticWatcherExecutor:checkCard:end");
                } catch (Exception e) {
                    SdkLog.warn(TAG, e);
                }
            } catch (Exception e) {
                SdkLog.warn(TAG, e);
            }
        });
    }


    @Override
    public void onFinished() {
        SdkLog.info(TAG, "printTest");
        if (printerService == null) {
            SdkLog.warn(TAG, "printTest:print device not available");
            return;
        }
        SunmiPrintHelper helper = new SunmiPrintHelper(printerService);
        helper.printTestPage();

    }

    @Override
    public void onCompactReceiptDone(@NonNull ReceiptData receiptData) {
        SdkLog.info(TAG, "printAdditionItemReceipt");
        if (printerService == null) {
            SdkLog.warn(TAG, "printAdditionItemReceipt:print device not available");
            return;
        }
        SunmiPrintHelper helper = new SunmiPrintHelper(printerService);
        helper.printSlip(receiptData);
    }

    @Override
    public void addEventListener(@NonNull ProgressCallback callback) {
        listenerHub.setProgressListener(callback);
    }

    @Override
    public void searchBothMagneticAndEmv(@NonNull CardDataCallback cardCallback, @NonNull CardReadListener cardReadListener) {
        SdkLog.info(TAG, "searchBothMagneticAndEmv");
        this.cardListener = cardCallback;
        this.cardReadListener = cardReadListener;
        magneticEnabled = true;
        smartCardMode = 4;
        checkSmartCard();
    }

    /**
     * Runs on the Handler thread. A null bundle returns without rearming detection. Every other
     * path rearms magnetic detection after 500 ms, even when parsing fails.
     */
    private void handleMagneticTracks(Bundle track) {
        handler.post(() -> {
            if (track == null) {
                return;
            }
            String track1Data = null;
            // Bundle.getInt returns 0 for a missing key, so a missing error code counts as a good
            // track.
            final int track1ErrorCode = track.getInt("track1ErrorCode");
            if (track1ErrorCode == 0) {
                track1Data = track.getString("TRACK1");
            }
            String track2Data = null;
            final int track2ErrorCode = track.getInt("track2ErrorCode");
            if (track2ErrorCode == 0) {
                track2Data = track.getString("TRACK2");
            }
            // Track 1 is optional, but card data is reported only when track 2 was read.
            if (track2Data != null) {
                final MagneticCardParser parser = new MagneticCardParser(
                        track1Data,
                        track2Data
                );
                try {
                    final CardData cardData = parser.parse();
                    if (cardListener != null) {
                        cardListener.onCardData(cardData);

                    }
                } catch (MagneticCardParser.MagneticCardParserException e) {
                    SdkLog.warn(TAG, e);
                }

            }

            handler.postDelayed(this::checkMagCard, 500);

        });
    }

    @Override
    public void onExtrasDone(List<Pair<String, String>> pairs) {
        SdkLog.info(TAG, "printPairs");
        if (printerService != null) {
            final SunmiPrintHelper helper = new SunmiPrintHelper(printerService);
            helper.printPairs(pairs);
        }
    }

    /**
     * synchronized covers only queuing the task; the write itself runs later on the command
     * executor. Message -2 goes to listenerHub before the write starts.
     */
    private synchronized void doCardWrite(SunmiCardWrapper sunmiCardWrapper) {
        SdkLog.info(TAG, "doCardWrite");
        HOCrashManager.getInstance().log(0, TAG, "doCardWrite");
        final RavKavWriter ravKavWriter = new RavKavWriter();
        commandExecutor.execute(() -> {
            SdkLog.debug(TAG, "doCardWrite:comExecutor:start");
            final int initPurseResult;
            try {
                listenerHub.sendMessage(
                        listenerHub.obtainMessage(-2)
                );
                initPurseResult = ravKavWriter.writeUsingWebService(listenerHub, ravKavConfig, sunmiCardWrapper);
            } catch (RavKavSelectApplicationException e) {
                SdkLog.warn(TAG, e);
                // On select-application failure the connection is reported as lost, and detection
                // is rearmed after 500 ms.
                if (progressListener != null && handler != null) {
                    handler.post(() -> progressListener.onConnectionChanged(false));

                }
                handler.postDelayed(() -> {
                    busy = false;
                    checkSmartCard();
                }, 500);
                return;
            }
            if (writeCallback != null) {
                if (handler != null) {
                    handler.post(() -> writeCallback.onResult(initPurseResult));
                }
                // Pending is cleared only when a write callback exists and the result is 9000 or
                // 9001. Any other result leaves the mode pending.
                if (initPurseResult == 9000 || initPurseResult == 9001) {
                    smartCardPending = false;
                }
            }
            if (progressListener != null && handler != null) {
                handler.post(() -> progressListener.onConnectionChanged(false));

            }
            SdkLog.debug(TAG, "doCardWrite:comExecutor:end");
        });

    }

    @Override
    public void onFullReceiptWithExtras(RequestConfig requestConfig, List<Pair<String, String>> pairs) {
        SdkLog.info(TAG, "printReceiptAndPairs");
        if (printerService == null) {
            SdkLog.warn(TAG, "printReceiptAndPairs:print device not available");
            return;
        }
        final SunmiPrintHelper helper = new SunmiPrintHelper(printerService);
        helper.printReceiptWithPairs(requestConfig, pairs);
    }

    @Override
    public void onShortReceipt(ReceiptConfig ticket) {
        SdkLog.info(TAG, "printRPReceipt");
        if (printerService == null) {
            SdkLog.warn(TAG, "printRPReceipt:print device not available");
            return;
        }
        SunmiPrintHelper helper = new SunmiPrintHelper(printerService);
        helper.printTicket(ticket);
    }

    @Override
    public void onFullReceipt(RequestConfig requestConfig) {
        SdkLog.info(TAG, "printReceipt");
        if (printerService == null) {
            SdkLog.warn(TAG, "printReceipt:print device not available");
            return;
        }
        SunmiPrintHelper helper = new SunmiPrintHelper(printerService);
        helper.printReceipt(requestConfig);
    }

    @Override
    public void onExtras(List<Pair<String, String>> pairs) {
        SdkLog.info(TAG, "quePrintPairs");
        if (printerService != null) {
            onExtrasDone(pairs);
        } else {
            waitExecutor.execute(() -> {
                synchronized (printLock) {
                    try {
                        if (printerService == null) {
                            printLock.wait(printWaitTimeoutMs);
                        }
                        if (printerService != null) {
                            onExtrasDone(pairs);
                        }
                    } catch (InterruptedException e) {
                        SdkLog.warn(TAG, e);
                    }
                }

            });
        }
    }

    /**
     * After the test, detection is rearmed after 2000 ms, whatever the outcome.
     */
    private void doCardTest(SunmiCardWrapper sunmiCardWrapper) {
        SdkLog.info(TAG, "doCardTest");
        final RavKavWriter ravKavWriter = new RavKavWriter();
        commandExecutor.execute(() -> {
            SdkLog.debug(TAG, "doCardWrite:comExecutor:start");
            ravKavWriter.testAuth(listenerHub, ravKavConfig, sunmiCardWrapper);
            handler.postDelayed(() -> {
                busy = false;
                checkSmartCard();

            }, 2000);
        });

    }

    @Override
    public void onCompactReceipt(ReceiptData receiptData) {
        SdkLog.info(TAG, "quePrintAdditionalItemReceipt");
        if (printerService != null) {
            onCompactReceiptDone(receiptData);
        } else {
            waitExecutor.execute(() -> {
                synchronized (printLock) {
                    try {
                        if (printerService == null) {
                            printLock.wait(printWaitTimeoutMs);
                        }
                        if (printerService != null) {
                            onCompactReceiptDone(receiptData);
                        }
                    } catch (InterruptedException e) {
                        SdkLog.warn(TAG, e);
                    }
                }

            });
        }
    }

    @Override
    public void setProgressListener(@NonNull ConnectionCallback progressListener) {
        listenerHub.setConnectionListener(progressListener);
        this.progressListener = progressListener;
    }

    @Override
    public void setSmartCardMode(int mode) {
        smartCardMode = mode;
        if (!smartCardPending) {
            smartCardPending = true;
            checkSmartCard();
        }
    }

    @Override
    public void stopSmartCard() {
        smartCardPending = false;
        smartCardMode = 0;
    }


    /**
     * Checks for RavKav first. A RavKav card is skipped and detection retried after 1000 ms; only
     * an IC-slot hit records the time used by isRecentEmvDetected. Any other card goes to
     * SunmiEmvProvider, and the result of c() is posted to cardReadListener. After a successful
     * read, detection is not rearmed here.
     */
    private void doEMVCardRead(SunmiCardWrapper cardWrapperNfc) {
        commandExecutor.execute(() -> {
            final RavKavReader ravKavReader = new RavKavReader();
            final boolean isRavKav = ravKavReader.isRavkav(cardWrapperNfc);
            if (isRavKav) {
                SdkLog.verbose(TAG, "card is ravkav - skipping");
                if (cardWrapperNfc.getCardType() == AidlConstants.CardType.IC.getValue()) {
                    lastEmvDetectTime = System.currentTimeMillis();
                }
                handler.postDelayed(this::checkSmartCard, 1000);
                return;
            } else {
                cardSource = new SunmiEmvProvider(cardWrapperNfc);
                final com.pro100svitlo.creditCardNfcReader.parser.a parser =
                        new com.pro100svitlo.creditCardNfcReader.parser.a(cardSource, true);
                try {
                    final com.pro100svitlo.creditCardNfcReader.model.c cardData = parser.c();

                    if (handler != null) {
                        handler.post(() -> {
                            if (cardReadListener != null) {
                                cardReadListener.onCardRead(cardData);
                            } else {
                                SdkLog.debug(TAG, "doEMVCardRead:finish reading without callback");
                            }
                        });
                    }
                } catch (CommunicationException e) {
                    // A communication failure rearms detection straight away on the command
                    // thread.
                    checkSmartCard();
                    SdkLog.warn(TAG, e);
                }
            }
            SdkLog.debug(TAG, "doEMVCardRead:comExecutor:end");
        });
    }

    /**
     * Reports connected before queuing the read, and reports disconnected after it on every path.
     * On a read failure detection is rearmed after 1500 ms. With no callback set, only busy is
     * cleared and detection is not rearmed.
     */
    private void doCardRead(SunmiCardWrapper sunmiCardWrapper) {
        SdkLog.info(TAG, "doCardRead");
        if (progressListener != null && handler != null) {
            handler.post(() -> progressListener.onConnectionChanged(true));

        }
        commandExecutor.execute(() -> {
            final RavKavReader ravKavReader = new RavKavReader();
            try {
                ravKavReader.readCard(sunmiCardWrapper);
                // Read after readCard, which stores the cards in the CalypsoApp card storage
                // rather than returning them.
                final ArrayList ravKavObjects = CalypsoApp.getInstance().getRavKavCardStorage().ravKavObjects;
                if (ravKavCallback != null) {
                    if (ravKavObjects != null) {
                        smartCardPending = false;
                        if (handler != null) {
                            handler.post(() -> ravKavCallback.onCardsFound(ravKavObjects, sunmiCardWrapper.getCardType()));
                        }
                    }
                } else {
                    if (handler != null) {
                        handler.postDelayed(() -> {
                            busy = false;
                        }, 1500);
                    }
                }
            } catch (RavKavReadException e) {

                SdkLog.verbose(TAG, "doCardRead", e);
                if (handler != null) {
                    handler.postDelayed(() -> {
                        busy = false;
                        checkSmartCard();
                    }, 1500);
                }

            }
            if (progressListener != null && handler != null) {
                handler.post(() -> progressListener.onConnectionChanged(false));

            }
        });
    }


    /**
     * Formats each entry as key:value, one per line, in keySet order. Example: keys code=1 and
     * message=x give "code:1\nmessage:x". A null or empty bundle gives "".
     */
    private static String bundleToString(Bundle bundle) {
        if (bundle == null || bundle.keySet().isEmpty()) {
            return "";
        }

        final StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            sb.append(key);
            sb.append(":");
            sb.append(bundle.get(key));
            sb.append("\n");
        }
        // Removes only the trailing newline.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }


}
