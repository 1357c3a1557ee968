/*
 * Drives a PAX terminal's card readers and printer, tied to an Android lifecycle owner. On create
 * it obtains the hardware handles: contact and contactless card wrappers, the magnetic reader and,
 * on an A920, the printer. On resume it restarts polling, on pause it stops polling, and on
 * destroy it closes the card wrappers. Smart-card polling alternates contactless and contact
 * checks on one executor, and smartCardMode picks whether a found card gets an EMV read, a RavKav
 * read or a RavKav write. That work runs on a separate single-thread executor, and the volatile
 * busy flag holds polling until it finishes. Results reach their callbacks through posts to the
 * main thread, and two print requests can wait on printerLock for up to five seconds if the
 * printer is not yet set.
 */
package co.evmetec.sdk.poswrapper.pax;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import co.evmetec.ravkavlib.android.RavKavReader;
import co.evmetec.ravkavlib.android.RavKavWriter;
import co.evmetec.ravkavlib.android.cardwrapper.PaxCardException;
import co.evmetec.ravkavlib.android.cardwrapper.PaxCardWrapper;
import co.evmetec.ravkavlib.core.CalypsoApp;
import co.evmetec.ravkavlib.core.RavKavReadException;
import co.evmetec.ravkavlib.core.RavKavSelectApplicationException;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.RequestConfig;
import co.evmetec.sdk.ReceiptData;
import co.evmetec.sdk.ReceiptConfig;
import co.evmetec.sdk.poswrapper.common.CardData;
import co.evmetec.sdk.poswrapper.common.CardDataCallback;
import co.evmetec.sdk.poswrapper.common.ConnectionCallback;
import co.evmetec.sdk.poswrapper.common.MagneticCardParser;
import co.evmetec.sdk.poswrapper.common.CardReaderHandler;
import co.evmetec.sdk.poswrapper.common.ProgressCallback;

import com.pax.dal.IDAL;
import com.pax.dal.IIcc;
import com.pax.dal.IMag;
import com.pax.dal.IPicc;
import com.pax.dal.IPrinter;
import com.pax.dal.entity.EPiccType;
import com.pax.dal.entity.TrackData;
import com.pax.dal.exceptions.MagDevException;
import com.pax.dal.exceptions.PrinterDevException;
import com.pax.neptunelite.api.NeptuneLiteUser;
import com.pro100svitlo.creditCardNfcReader.exception.CommunicationException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The constructor is protected, so instances are created from this package or from subclasses.
 */
public class PaxPOSWrapper extends PaxPOSWrapperAbs {

    private static final String TAG = "PaxPOSWrapper";

    /**
     * Held weakly so the wrapper does not keep the Context alive; getContext returns null once it
     * has been collected.
     */
    private final WeakReference<Context> contextRef;
    /**
     * connectDal notifies this monitor after assigning the printer, which wakes a waitExecutor
     * task queued by onExtras or onCompactReceipt.
     */
    private final Object printerLock = new Object();
    @Nullable
    private IDAL dal;
    @Nullable
    private PaxCardWrapper<IIcc> iccWrapper;
    @Nullable
    private PaxCardWrapper<IPicc> piccWrapper;
    @Nullable
    private IPrinter printer;
    /**
     * Holds the connection and progress listeners and is passed to the RavKav writer; doCardWrite
     * sends it message -2 before each write.
     */
    private final CardReaderHandler listenerHolder;

    /**
     * Every callback is posted through this main-looper handler, so listeners run on the UI thread
     * while hardware work stays on the executors.
     */
    private final Handler mainHandler;

    @Nullable
    private WeakReference<LifecycleOwner> lifecycleOwnerRef;

    private boolean smartCardSearching = false;
    @Nullable
    private PaxEMVProvider emvReader;

    private boolean magSearching = false;
    /**
     * Set while readMagneticCard runs, so the polling loop does not start a second read.
     */
    private boolean magReading;
    @Nullable
    private IMag magDevice;
    /**
     * True while a card is being handled; the smart-card loop keeps spinning without probing
     * either reader until a read or write path clears it.
     */
    private volatile boolean busy;
    /**
     * Whether the caller still wants magnetic reads; only stopMagneticCardSearch clears it, while
     * magSearching is also cleared by pause and destroy.
     */
    private boolean magSearchActive;
    @Nullable
    private CardDataCallback magCardCallback;
    /**
     * Last contact-card presence reported, so detectionCallback fires only when presence changes.
     */
    private boolean icDetected;
    /**
     * Records a wanted magnetic search across a pause so that paxOnResume restarts it.
     */
    private boolean searchMagRequested;
    @Nullable
    private ConnectionCallback statusListener;

    /**
     * Each executor has one thread, so card I/O, smart-card polling, magnetic polling and printer
     * waits each run in submission order on their own thread.
     */
    private final Executor comExecutor = Executors.newSingleThreadExecutor();
    private final Executor smartCardExecutor = Executors.newSingleThreadExecutor();
    private final Executor magExecutor = Executors.newSingleThreadExecutor();
    private final Executor waitExecutor = Executors.newSingleThreadExecutor();

    /**
     * Longest time a queued print request waits for connectDal to supply the printer before it
     * returns without printing.
     */
    private final long waitTimeoutMs = 5000;

    /**
     * Only stores references; hardware is acquired later, in connectDal at ON_CREATE.
     */
    protected PaxPOSWrapper(Context context) {
        this.contextRef = new WeakReference<>(context);
        listenerHolder = new CardReaderHandler();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs a RavKav web-service write on comExecutor against the detected card. A
     * RavKavSelectApplicationException reports a disconnect and clears busy after 500 ms but
     * leaves the mode at 2, so the poller tries the same write again. Any other exception reports
     * result 4 to printListener. After a finished write smartCardActive becomes false, which ends
     * the polling loop, and the mode becomes 10.
     */
    private void doCardWrite(PaxCardWrapper<?> wrapper) {
        SdkLog.info(TAG, "doCardWrite");
        RavKavWriter writer = new RavKavWriter();
        comExecutor.execute(() -> {
            SdkLog.debug(TAG, "doCardWrite:comExecutor:start");
            int writeResult;
            listenerHolder.sendMessage(listenerHolder.obtainMessage(-2));
            try {
                writeResult = writer.writeUsingWebService(listenerHolder, readerTag, wrapper);
            } catch (RavKavSelectApplicationException e) {
                SdkLog.warn(TAG, e);
                if (statusListener != null) {
                    if (mainHandler != null) {
                        mainHandler.post(() -> statusListener.onConnectionChanged(false));
                    }
                }
                // The delay keeps polling paused for 500 ms before the card is probed again.
                mainHandler.postDelayed(() -> busy = false, 500);
                return;
            } catch (Exception e) {
                SdkLog.error(TAG, "doCardWrite", e);
                writeResult = 4;
            }
            smartCardActive = false;
            smartCardMode = 10;
            busy = false;
            if (printListener != null) {
                if (mainHandler != null) {
                    final int result = writeResult;
                    mainHandler.post(() -> printListener.onResult(result));
                }
            }
            if (statusListener != null) {
                if (mainHandler != null) {
                    mainHandler.post(() -> statusListener.onConnectionChanged(false));
                }
            }
            SdkLog.debug(TAG, "doCardWrite:comExecutor:end");
        });
    }

    /**
     * Wraps the card in a new PaxEMVProvider, which is kept in emvReader, and runs the parser on
     * comExecutor. The result is posted to emvCallback with code 0, and busy is cleared whether or
     * not data came back. A CommunicationException is only logged, and the poller is freed.
     */
    private void doEmvCardRead(PaxCardWrapper<?> wrapper) {
        SdkLog.info(TAG, "doEMVCardRead");
        comExecutor.execute(() -> {
            SdkLog.debug(TAG, "doEMVCardRead:comExecutor:start");
            emvReader = new PaxEMVProvider(wrapper);
            final com.pro100svitlo.creditCardNfcReader.parser.a parser =
                    new com.pro100svitlo.creditCardNfcReader.parser.a(emvReader, true);
            try {
                final com.pro100svitlo.creditCardNfcReader.model.c emvCardData = parser.c();
                // Only a read payment card ends the search; any other card is probed again.
                if (emvCardData != null && emvCardData.a() != null) {
                    smartCardMode = 10;
                }
                busy = false;
                if (mainHandler != null) {
                    mainHandler.post(() -> {
                        if (emvCallback != null) {
                            emvCallback.onCardRead(emvCardData, 0);
                        } else {
                            SdkLog.debug(TAG, "doEMVCardRead:finish reading without callback");
                        }
                    });
                }
            } catch (CommunicationException e) {
                busy = false;
                SdkLog.warn(TAG, e);
            }
            SdkLog.debug(TAG, "doEMVCardRead:comExecutor:end");
        });
    }

    /**
     * On ON_DESTROY, stops both polling loops and closes the contact and contactless wrappers. A
     * failed close is logged and the wrapper is still dropped. With the wrappers null, checkIcCard
     * returns at once and checkContactless clears busy and returns.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void cleanup(@NonNull LifecycleOwner lifecycleOwner) {
        SdkLog.info(TAG, "cleanup:" + lifecycleOwner.toString());
        // Stop any ongoing card searches
        smartCardSearching = false;
        magSearching = false;

        if (iccWrapper != null) {
            try {
                iccWrapper.close();
            } catch (PaxCardException e) {
                SdkLog.warn(TAG, e);
            }
            iccWrapper = null;
        }
        if (piccWrapper != null) {
            try {
                piccWrapper.close();
            } catch (PaxCardException e) {
                SdkLog.warn(TAG, e);
            }
            piccWrapper = null;
        }
        dal = null;
        magDevice = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void connectDal(LifecycleOwner lifecycleOwner) {
        SdkLog.info(TAG, "connectDal");
        if (!isPaxDevice()) {
            SdkLog.debug(TAG, "connectDal skipping - no Pax hardware");
            return;
        }
        lifecycleOwnerRef = new WeakReference<>(lifecycleOwner);
        try {
            dal = NeptuneLiteUser.getInstance().getDal(getContext());
            iccWrapper = new PaxCardWrapper<>(dal.getIcc());
            // The contact slot is set before any detectIc call reaches this wrapper.
            iccWrapper.setSlot((byte) 0xb0);
            piccWrapper = new PaxCardWrapper<>(dal.getPicc(EPiccType.INTERNAL));
            if (isA920Device()) {
                printer = dal.getPrinter();
                // The notify comes after the printer is assigned, so a waiting print task sees a
                // non-null printer when it wakes. waitExecutor has one thread, so at most one task
                // waits here.
                synchronized (printerLock) {
                    printerLock.notify();
                }
            }
            magDevice = dal.getMag();
        } catch (Exception e) {
            SdkLog.warn(TAG, e);
        }
    }

    @Override
    public void onFinished() {
        SdkLog.info(TAG, "printTest");
        if (printer == null) {
            SdkLog.warn(TAG, "printTest:Print device not available");
            return;
        }
        PaxPOSPrintHelper printHelper = new PaxPOSPrintHelper(printer);
        printHelper.printTestPage();
    }

    private void cancelMagneticCheck() {
        // Leaves magSearchActive set, so this pauses the search rather than ending it;
        // stopMagneticCardSearch clears both flags.
        SdkLog.info(TAG, "cancelCheckMagneticCard");
        magSearching = false;
    }

    private void cancelSmartCardCheck() {
        // Only clears the loop flag; the polling thread exits on its next check, and
        // smartCardActive and the mode stay as they are.
        SdkLog.info(TAG, "checkSmartCards");
        smartCardSearching = false;
    }

    /**
     * Starts the magnetic task only when the owner is at least RESUMED; otherwise
     * searchMagRequested stays set for paxOnResume. The task opens and resets the reader, then
     * calls readMagneticCard every 100 ms until either flag is cleared, and then closes the
     * reader. A MagDevException from open, reset or close ends the task without a retry.
     */
    private void checkMagneticCard() {
        SdkLog.verbose(TAG, "checkMagneticCard");
        if (lifecycleOwnerRef == null || lifecycleOwnerRef.get() == null
                || !lifecycleOwnerRef.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            SdkLog.debug(TAG, "checkMagneticCard:not atLeast resumed");
            return;
        }
        SdkLog.verbose(TAG, "checkMagneticCard:atLeast resumed");
        // Cleared here and set again by paxOnPause if the search is still active, so the request
        // survives each pause and resume.
        searchMagRequested = false;
        magSearchActive = true;
        magSearching = true;
        magExecutor.execute(() -> {
            IMag mag = magDevice;
            if (mag == null) {
                SdkLog.warn(TAG, "checkMagneticCard:magneticCardDetectionExecutor:mag == null");
                return;
            }
            try {
                mag.open();
                mag.reset();
                while (magSearching && magSearchActive) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        SdkLog.warn(TAG, e);
                    }
                    if (!magReading) {
                        readMagneticCard();
                    }
                }
                mag.close();
            } catch (MagDevException e) {
                SdkLog.warn(TAG, e);
            }
        });
    }

    /**
     * Uses the same resumed guard as checkMagneticCard. The task alternates between a contactless
     * check after 300 ms and, when allowed, a contact check after another 300 ms. It repeats until
     * smartCardSearching or smartCardActive is cleared.
     */
    private void checkSmartCards() {
        SdkLog.info(TAG, "checkSmartCards");
        if (lifecycleOwnerRef == null || lifecycleOwnerRef.get() == null
                || !lifecycleOwnerRef.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            SdkLog.debug(TAG, "checkCards:not atLeast resumed");
            return;
        }
        SdkLog.verbose(TAG, "checkCards:atLeast resumed");
        smartCardSearching = true;
        smartCardExecutor.execute(() -> {
            SdkLog.verbose(TAG, "smartCardDetectionExecutor:start");
            boolean doneContactless = false;
            while (smartCardSearching && smartCardActive) {
                if (busy) {
                    continue;
                }
                if (!doneContactless) {
                    doneContactless = true;
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        SdkLog.warn(TAG, e);
                    }
                    checkContactless();
                } else {
                    // Contact card is skipped in modes 1 and 2 unless enabled
                    if (smartCardEnabled ||
                            smartCardMode != 1 &&
                                    smartCardMode != 2)
                    {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            SdkLog.warn(TAG, e);
                        }
                        doneContactless = false;
                        checkIcCard();
                    } else {
                        // Returning to contactless here means that in modes 1 and 2, with
                        // smartCardEnabled false, only the contactless reader is ever polled.
                        doneContactless = false;
                    }
                }
            }
            SdkLog.verbose(TAG, "smartCardDetectionExecutor:end");
        });
    }

    /**
     * Probes the contact slot, posts presence changes to detectionCallback and, if a card is
     * present, powers it up and dispatches by mode: 4 gives an EMV read, 1 a RavKav read and 2 a
     * RavKav write. busy stays set when a job is handed to comExecutor, and that job clears it.
     * Any other mode, including 10, no card, or a PaxCardException frees the poller at once.
     */
    private void checkIcCard() {
        PaxCardWrapper<IIcc> icc = iccWrapper;
        if (icc == null) {
            return;
        }
        busy = true;
        try {
            boolean mIsCardExist = icc.detectIc();
            // Example: a card inserted after an empty poll flips icDetected from false to true and
            // posts true once; later polls with the card still in post nothing.
            if (icDetected != mIsCardExist) {
                icDetected = mIsCardExist;
                if (mainHandler != null) {
                    mainHandler.post(() -> {
                        if (detectionCallback != null) {
                            detectionCallback.onResult(mIsCardExist);
                        }
                    });
                }
            }
            if (!mIsCardExist) {
                busy = false;
                return;
            }

            icc.initAndAutoResponse();

            switch (smartCardMode) {
                case 4 -> doEmvCardRead(icc);

                case 1 -> doCardRead(icc);

                case 2 -> doCardWrite(icc);

                default -> busy = false;
            }

        } catch (PaxCardException e) {
            SdkLog.warn(TAG, e);
            busy = false;
        }
    }

    /**
     * Reads tracks only after a swipe. The result code is a bit mask: value 1 keeps track 1, value
     * 2 keeps track 2, and nothing is parsed without track 2. For example, code 3 yields both
     * tracks, code 2 parses with track1 null, and code 1 parses nothing. A parse failure is logged
     * and the swipe is dropped.
     */
    private void readMagneticCard() {
        IMag mag = magDevice;
        if (mag == null) {
            return;
        }
        if (!magSearchActive) {
            return;
        }
        magReading = true;
        try {
            if (mag.isSwiped()) {
                SdkLog.debug(TAG, "detectMagneticCard Swiped");
                TrackData trackData = mag.read();
                if (trackData.getResultCode() == 0) {

                    SdkLog.verbose(TAG, "detectMagneticCard:no result");
                }
                String track1 = (trackData.getResultCode() & 1) == 1 ? trackData.getTrack1() : null;
                String track2 = (trackData.getResultCode() & 2) == 2 ? trackData.getTrack2() : null;
                if (track2 != null) {
                    MagneticCardParser parser = new MagneticCardParser(track1, track2);
                    try {
                        final CardData cardData = parser.parse();

                        if (magCardCallback != null) {
                            mainHandler.post(() -> magCardCallback.onCardData(cardData));
                        }
                    } catch (MagneticCardParser.MagneticCardParserException e) {
                        SdkLog.warn(TAG, e);
                    }
                }
            }
        } catch (MagDevException e) {
            SdkLog.warn(TAG, e);
        }
        // Also reached after a caught MagDevException, so the loop can start another read.
        magReading = false;
    }

    /**
     * Opens and probes the contactless reader, and a null detect result means no card. Dispatch by
     * mode matches checkIcCard, but presence is not reported to detectionCallback. A missing
     * wrapper clears busy so the loop is never held.
     */
    private void checkContactless() {
        PaxCardWrapper<IPicc> picc = piccWrapper;
        if (picc == null) {
            busy = false;
            return;
        }
        busy = true;
        try {
            picc.openPico();
            if (picc.detectPico() == null) {
                busy = false;
                return;
            }
            switch (smartCardMode) {
                case 4 -> doEmvCardRead(picc);

                case 1 -> doCardRead(picc);

                case 2 -> doCardWrite(picc);

                default -> busy = false;
            }

        } catch (PaxCardException e) {
            SdkLog.warn(TAG, e);
            busy = false;
        }
    }

    private Context getContext() {
        return contextRef.get();
    }

    /**
     * Runs on each resume and locks the printer object itself around init, not printerLock. Off
     * the A920 the printer is null, so it only logs.
     */
    private void initPrinter() {
        SdkLog.info(TAG, "initPrinter");
        if (printer != null) {
            try {
                synchronized (printer) {
                    printer.init();
                }
                SdkLog.verbose(TAG, "initPrinter: done");
            } catch (PrinterDevException e) {
                SdkLog.warn(TAG, e);
            }
        } else {
            SdkLog.verbose(TAG, "initPrinter: printer not available");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void paxOnPause() {
        SdkLog.info(TAG, "paxOnPause");
        if (magSearchActive) {
            searchMagRequested = true;
        }
        cancelSmartCardCheck();
        cancelMagneticCheck();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void paxOnResume(@NonNull LifecycleOwner lifecycleOwner) {
        SdkLog.info(TAG, "paxOnResume:lifecycleOwner:" + lifecycleOwner.toString());
        if (smartCardMode > 0) {
            checkSmartCards();
        }
        if (searchMagRequested) {
            checkMagneticCard();
        }
        initPrinter();

    }

    /**
     * Posts the connection state to statusListener on the main thread; doCardRead uses it to
     * announce a card before reading.
     */
    private void notifyCardResult(boolean success) {
        if (statusListener != null) {
            if (mainHandler != null) {
                mainHandler.post(() -> statusListener.onConnectionChanged(success));
            }
        }
    }

    @Override
    public void onExtrasDone(List<Pair<String, String>> extras) {
        SdkLog.info(TAG, "printPairs");
        if (printer == null) {
            SdkLog.warn(TAG, "printPairs:Print device not available");
            return;
        }
        PaxPOSPrintHelper printHelper = new PaxPOSPrintHelper(printer);
        printHelper.printDetails(extras);
    }

    @Override
    public void stopSmartCardDetection() {
        SdkLog.info(TAG, "stopSmartCardDetection");
        smartCardActive = false;
        smartCardSearching = false;
        setSmartCardMode(0);
    }

    @Override
    public void stopMagneticCardSearch() {
        SdkLog.info(TAG, "stopSearchMagCard");
        magSearchActive = false;
        magSearching = false;
        searchMagRequested = false;
    }

    /**
     * Announces a connection, then reads the RavKav card on comExecutor. On success the mode
     * becomes 10, and the CalypsoApp storage list is posted to cardListener with 1 for the contact
     * reader or 2 for contactless. On RavKavReadException the mode returns to 1 and busy clears
     * after 1.5 s, so the same card is read again. In both cases a disconnect is posted to
     * statusListener afterwards.
     */
    private void doCardRead(PaxCardWrapper<?> wrapper) {
        SdkLog.info(TAG, "doCardRead");
        notifyCardResult(true);
        busy = true;
        comExecutor.execute(() -> {
            RavKavReader reader = new RavKavReader();
            try {
                reader.readCard(wrapper);
                smartCardMode = 10;

                CalypsoApp app = CalypsoApp.getInstance();
                ArrayList cardData = app.getRavKavCardStorage().ravKavObjects;

                if (cardListener != null) {
                    if (cardData != null) {
                        if (mainHandler != null) {
                            mainHandler.post(() -> {
                                if (wrapper.isIc()) {
                                    cardListener.onCardsFound(cardData, 1);
                                } else {
                                    cardListener.onCardsFound(cardData, 2);
                                }
                            });
                        }
                    }
                } else {
                    mainHandler.postDelayed(() -> busy = false, 1500);
                }
                busy = false;
            } catch (RavKavReadException e) {
                SdkLog.verbose(TAG, "doCardRead", e);
                mainHandler.postDelayed(() -> {
                    smartCardMode = 1;
                    busy = false;
                }, 1500);
            }
            if (statusListener != null) {
                if (mainHandler != null) {
                    mainHandler.post(() -> statusListener.onConnectionChanged(false));
                }
            }
        });
    }

    @Override
    public void onShortReceipt(ReceiptConfig receiptConfig) {
        SdkLog.info(TAG, "printRPReceipt");
        if (printer == null) {
            SdkLog.warn(TAG, "printRPReceipt:Print device not available");
            return;
        }
        PaxPOSPrintHelper printHelper = new PaxPOSPrintHelper(printer);
        printHelper.printSummary(receiptConfig);
    }

    @Override
    public void setStatusListener(ConnectionCallback listener) {
        listenerHolder.setConnectionListener(listener);
        statusListener = listener;
    }

    @Override
    public void setReaderListener(ProgressCallback listener) {
        listenerHolder.setProgressListener(listener);
    }

    @Override
    public void startSmartCardDetection(int mode) {
        SdkLog.info(TAG, "detectSmartCard");
        smartCardMode = mode;
        if (!smartCardActive) {
            smartCardActive = true;
            checkSmartCards();
        }
    }

    @Override
    public void startMagneticCardSearch(final CardDataCallback callback) {
        SdkLog.info(TAG, "searchMagCard");
        magCardCallback = callback;
        searchMagRequested = true;
        checkMagneticCard();
    }

    @Override
    public void onFullReceipt(RequestConfig request) {
        SdkLog.info(TAG, "printReceipt");
        if (printer == null) {
            SdkLog.warn(TAG, "printReceipt:Print device not available");
            return;
        }
        PaxPOSPrintHelper printHelper = new PaxPOSPrintHelper(printer);
        printHelper.printTransaction(request);
    }

    @Override
    public void onExtras(List<Pair<String, String>> extras) {
        if (printer != null) {
            onExtrasDone(extras);
        } else {
            waitExecutor.execute(() -> {
                synchronized (printerLock) {
                    try {
                        printerLock.wait(waitTimeoutMs);
                        if (printer != null) {
                            onExtrasDone(extras);
                        }
                    } catch (InterruptedException e) {
                        SdkLog.warn(TAG, e);
                    }
                }
            });
        }
    }

    @Override
    public void onCompactReceiptDone(ReceiptData receiptData) {
        SdkLog.info(TAG, "printAdditionItemReceipt");
        if (printer == null) {
            SdkLog.warn(TAG, "printAdditionItemReceipt:Print device not available");
            return;
        }
        PaxPOSPrintHelper printHelper = new PaxPOSPrintHelper(printer);
        printHelper.printReceipt(receiptData);
    }

    @Override
    public void onCompactReceipt(ReceiptData receiptData) {
        if (printer != null) {
            onCompactReceiptDone(receiptData);
        } else {
            waitExecutor.execute(() -> {
                synchronized (printerLock) {
                    try {
                        printerLock.wait(waitTimeoutMs);
                        if (printer != null) {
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
    public void onFullReceiptWithExtras(RequestConfig request, List<Pair<String, String>> extras) {
        SdkLog.info(TAG, "printReceiptAndPairs");
        if (printer == null) {
            SdkLog.warn(TAG, "printReceiptAndPairs:Print device not available");
            return;
        }
        PaxPOSPrintHelper printHelper = new PaxPOSPrintHelper(printer);
        printHelper.printTransactionWithDetails(request, extras);
    }

}
