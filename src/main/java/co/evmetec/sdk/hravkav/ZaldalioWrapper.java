/*
 * Drives a USB smart-card reader through the SCard library as a lifecycle observer. ON_CREATE
 * builds the reader objects, ON_START registers attach and permission receivers and requests
 * permission, and a granted permission selects the first listed reader and starts a background
 * polling loop. That loop queries reader status every 300 ms while no card operation runs, and on
 * card insertion dispatches by operationMode to an EMV read, a Rav-Kav read or a Rav-Kav write,
 * each on its own single-thread executor. Results and loading, progress and card-state events
 * reach listeners through the main handler. ON_STOP stops polling and unregisters, and ON_DESTROY
 * releases the card context.
 */
package co.evmetec.sdk.hravkav;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import co.evmetec.ravkavlib.android.RavKavReader;
import co.evmetec.ravkavlib.android.RavKavWriter;
import co.evmetec.ravkavlib.core.CalypsoApp;
import co.evmetec.ravkavlib.core.RavKavReadException;
import co.evmetec.ravkavlib.core.RavKavSelectApplicationException;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavObject;
import co.evmetec.sdk.analytics2.HOAnalyticEvent;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.repo.DataRepository;

import com.zaldalio.libs.SCard;
import com.pro100svitlo.creditCardNfcReader.exception.CommunicationException;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads and writes Rav-Kav and EMV cards through an Zaldalio USB card reader.
 */
public class ZaldalioWrapper implements LifecycleObserver {

    private static final String TAG = "ZaldalioWrapper";

    private final Context context;

    private SCard sCard;
    private RavKavReader ravKavReader;
    private String selectedDeviceName;
    private UsbManager usbManager;
    private Handler mainHandler;

    @SuppressWarnings("FieldCanBeLocal")
    private final BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                SdkLog.warn(TAG, "action == null");
                return;
            }

            SdkLog.info(TAG, "usbConnectReceiver:onReceive:action:" + action);

            if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {

                attachPending = false;

                connectToUsbReader(context);

            } else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                stopTracking();

                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice != null) {
                    if (sCard != null) {
                        sCard.SCardReleaseContext();
                    }
                }

                ZaldalioReflection.resetStaticFields();

            }
        }
    };

    /**
     * While true, the polling loop skips status queries, so the reader is not polled during a card
     * exchange. The worker tasks clear it when they finish, the EMV read only 500 ms later through
     * the main handler.
     */
    private boolean readingCard;
    /**
     * Chooses what onCardPresent starts: 4 reads an EMV card, 1 reads Rav-Kav, 2 writes Rav-Kav,
     * and any other value does nothing. A successful Rav-Kav read or a completed write call resets
     * it to 0, so one insertion runs that operation once.
     */
    private int operationMode;

    /**
     * Handed to writeUsingWebService. Only the three-argument constructor sets it.
     */
    private String webServiceParam;

    /**
     * Reacts only to the permission action registered in registerReceivers. When permission is
     * granted and the intent carries a device, reader selection and startTracking run on a one-off
     * single-thread executor, off the receiver's thread. The shutdown call lets that single task
     * finish and then frees the thread.
     */
    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                SdkLog.warn(TAG, "usbPermissionReceiver:onReceive:action == null");
                return;
            }

            SdkLog.info(TAG, "usbPermissionReceiver:onReceive:action:" + action);
            if ("com.android.scard.USB_PERMISSION".equals(action)) {
                SdkLog.info(TAG, "ACTION_USB_PERMISSION");
                synchronized (this) {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice != null) {
                            ExecutorService trackPermissionReceiverExecutor = Executors.newSingleThreadExecutor();
                            trackPermissionReceiverExecutor.execute(() -> {
                                try {
                                    selectReader();
                                    startTracking();
                                } catch (IllegalArgumentException e) {
                                    SdkLog.error(TAG, "mReader.open", e);
                                }
                            });
                            trackPermissionReceiverExecutor.shutdown();
                        }
                    } else {
                        SdkLog.warn(TAG, "usb permissions not granted");
                    }
                }
            }
        }
    };

    /**
     * Created lazily in startTracking and reused. Because it has one thread, a second
     * startTracking queues its loop behind the first, and the queued loop begins only after the
     * earlier one exits.
     */
    Executor trackingExecutor;
    /**
     * Volatile because stopTracking and cleanup clear it from the lifecycle thread while the
     * polling loop reads it on the tracking thread.
     */
    private volatile boolean tracking;
    /**
     * Both this and tracking must be true for the polling loop to keep running.
     */
    boolean keepPolling = true;

    private ZaldalioWrapper.LoadingListener loadingListener;
    private ZaldalioWrapper.WriteResultListener writeListener;
    private ZaldalioWrapper.RavKavObjectsListener ravKavListener;
    private ZaldalioWrapper.EmvCardListener emvListener;
    private ZaldalioWrapper.CardStateListener cardStateListener;

    /**
     * Bound to the main looper, so progress messages sent from the write worker are handled on the
     * main thread.
     */
    private final ZaldalioWrapper.ProgressHandler progressHandler;

    /**
     * Held weakly so the wrapper does not keep the owner alive. isResumed treats a missing or
     * cleared reference as not resumed.
     */
    private WeakReference<LifecycleOwner> lifecycleOwnerRef;
    private boolean attachPending;

    /**
     * webServiceParam stays null with this constructor, so a mode 2 write passes null to
     * writeUsingWebService.
     */
    public ZaldalioWrapper(Context context, int operationMode) {
        this.context = context;
        this.operationMode = operationMode;

        this.progressHandler = new ProgressHandler();
        this.tracking = false;
    }


    /**
     * Attempts to read Calypso card using USB interface.
     */
    private void readCardRavkav() {
        SdkLog.info(TAG, "readCardRavkav");
        readingCard = true;

        if (sCard == null) {
            SdkLog.warn(TAG, "readCardRavkav sCard == null");
            return;
        }

        if (ravKavReader == null) {
            SdkLog.warn(TAG, "ravKavCard == null");
            return;
        }

        getErrorReporter().postAnalyticEvent(new HOAnalyticEvent("Read Rav-kav"));

        // Copied to a local so cleanup nulling mainHandler cannot land between the null check and
        // the post.
        Handler h = mainHandler;
        if (h != null) h.post(() -> {
            if (loadingListener != null) {
                loadingListener.onLoading(true);
            }
        });

        ExecutorService readerExecutor = Executors.newSingleThreadExecutor();
        readerExecutor.execute(() -> {
            SdkLog.verbose(TAG, "readCardRavkav:execute:start");

            try {
                // Any nonzero status from connecting is treated as a failed read: the catch below
                // turns loading off and no objects are delivered.
                long status = sCard.SCardConnect(selectedDeviceName, 1, 1);
                if (status != 0) {
                    SdkLog.warn(TAG, "sCard.SCardConnect:status:" + status);
                    throw new RavKavReadException();
                }


                ravKavReader.readCard(sCard);

                operationMode = 0;

                // The object list is taken from CalypsoApp's card storage after readCard returns,
                // and captured before posting so the callback receives this list reference.
                ArrayList<RavKavObject>
                        ravKavObjectList = CalypsoApp.getInstance().getRavKavCardStorage().ravKavObjects;

                Handler handler = mainHandler;
                if (handler != null) {
                    handler.post(() -> {
                        if (loadingListener != null) {
                            loadingListener.onLoading(false);
                        }

                        // The listener is skipped when the storage holds no list.
                        if (ravKavListener != null
                                && ravKavObjectList != null) {
                            ravKavListener.onRavKavObjects(ravKavObjectList);
                        }
                    });
                }

            } catch (RavKavReadException e) {
                // Only loading is switched off here. operationMode keeps its value, so the next
                // insertion tries the read again.
                SdkLog.warn(TAG, "readCardRavkav", e);
                if (mainHandler != null) {
                    mainHandler.post(() -> {
                        if (loadingListener != null) {
                            loadingListener.onLoading(false);
                        }
                    });
                }
            }

            readingCard = false;
            SdkLog.verbose(TAG, "readCardRavkav:execute:end");
        });
        // Shutdown after execute lets the queued task run to completion and then ends the thread.
        readerExecutor.shutdown();
    }

    private void writeCardRavkav() {
        SdkLog.info(TAG, "writeCardRavkav");
        readingCard = true;

        if (sCard == null) {
            SdkLog.warn(TAG, "writeCardRavkav sCard == null");
            return;
        }

        RavKavWriter ravKavWriter = new RavKavWriter();

        ExecutorService readerExecutor = Executors.newSingleThreadExecutor();
        readerExecutor.execute(() -> {
            try {
                // A nonzero status becomes CardReadException, which the catch below reports to
                // writeListener as result code 4.
                long status = sCard.SCardConnect(selectedDeviceName, 1, 1);
                if (status != 0) {
                    SdkLog.warn(TAG, "sCard.SCardConnect:status:" + status);
                    throw new CardReadException();
                }

                // START resets the handler's connected flag, so the next progress message triggers
                // onConnected(true) again for this write.
                progressHandler.sendMessage(progressHandler.obtainMessage(ZaldalioWrapper.ProgressHandler.START));

                // The writer is given progressHandler, so messages it sends during the write reach
                // the progress and connection listeners.
                int resultCode = ravKavWriter.writeUsingWebService(progressHandler, webServiceParam, sCard);

                // END makes the handler report progress 1.0.
                progressHandler.sendMessage(progressHandler.obtainMessage(ZaldalioWrapper.ProgressHandler.END));

                // The listener receives every result code, not just the two logged as success
                // below.
                if (writeListener != null && mainHandler != null) {
                    mainHandler.post(() -> writeListener.onWriteResult(resultCode));
                }

                if (resultCode == 9000
                        || resultCode == 9001) {
                    SdkLog.info(TAG, "doCardWrite successful resultCode: " + resultCode);
                } else {
                    SdkLog.warn(TAG, "doCardWrite fail resultCode: " + resultCode);
                }

                operationMode = 0;
            } catch (RavKavSelectApplicationException e) {
                SdkLog.warn(TAG, "writeCardUsb", e);
            } catch (CardReadException e) {
                SdkLog.warn(TAG, e);

                Handler h = mainHandler;
                if (writeListener != null && h != null) {
                    h.post(() -> writeListener.onWriteResult(4));
                }
            }

            readingCard = false;
        });
        readerExecutor.shutdown();
    }

    @SuppressWarnings("SpellCheckingInspection")
    private void readCardEmv() {
        SdkLog.info(TAG, "readCardEmv");
        readingCard = true;

        if (sCard == null) {
            SdkLog.warn(TAG, "readCardEmv sCard == null");
            return;
        }

        ExecutorService readerExecutor = Executors.newSingleThreadExecutor();
        readerExecutor.execute(() -> {
            SdkLog.verbose(TAG, "readCardEmv:execute:start");
            Handler h = mainHandler;
            // Without a main handler nothing could be delivered, so the task returns before
            // connecting. readingCard is then left as it was set.
            if (h == null) return;

            try {
                long status = sCard.SCardConnect(selectedDeviceName, 1, 1);
                if (status != 0) {
                    SdkLog.warn(TAG, "sCard.SCardConnect:status:" + status);
                    throw new CardReadException();
                }

                // The APDU channel wraps the same connected sCard and is handed to the card
                // parser.
                ZaldalioApduChannel channel = new ZaldalioApduChannel(sCard);
                com.pro100svitlo.creditCardNfcReader.parser.a parser =
                        new com.pro100svitlo.creditCardNfcReader.parser.a(channel, false);
                com.pro100svitlo.creditCardNfcReader.model.c card = parser.c();

                h.post(() -> {
                    // The parsed object is delivered only when it is non-null. A null result still
                    // ends with loading switched off.
                    if (emvListener != null && card != null) {
                        SdkLog.verbose(TAG, "readEmvCallback:card:" + card.toString());
                        emvListener.onEmvCardRead(card);
                    }
                });

                // The 500 ms delay keeps the polling loop paused briefly after the read ends.
                h.postDelayed(() -> readingCard = false, 500);

                h.post(() -> {
                    if (loadingListener != null) {
                        loadingListener.onLoading(false);
                    }
                });

            } catch (CommunicationException e) {
                SdkLog.warn(TAG, e);
                h.post(() -> {
                    if (loadingListener != null) {
                        loadingListener.onLoading(false);
                    }
                });
            } catch (CardReadException e) {
                SdkLog.warn(TAG, e);
                h.post(() -> {
                    if (loadingListener != null) {
                        loadingListener.onLoading(false);
                    }
                });
            }

            // Also reached after the two caught failures, so every path that reaches here clears
            // readingCard 500 ms later. On success this is a second scheduled clear.
            h.postDelayed(() -> readingCard = false, 500);
            SdkLog.verbose(TAG, "readCardEmv:execute:end");
        });
        readerExecutor.shutdown();
    }

    /**
     * Runs on the polling thread. Each operation starts its own executor and returns at once,
     * while readingCard pauses polling until the operation finishes. If the owner is not yet
     * resumed, the insertion is only logged.
     */
    private void onCardPresent() {
        SdkLog.info(TAG, "onCardPresent:operationMode" + operationMode);

        if (isResumed()) {// is resumed
            switch (operationMode) {
                case 4:
                    readCardEmv();
                    break;
                case 1:
                    readCardRavkav();
                    break;
                case 2:
                    writeCardRavkav();
                    break;
            }
        } else {
            SdkLog.info(TAG, "onCardPresent:not resumed yet");
        }

    }

    private void onCardRemoved() {
        SdkLog.info(TAG, "onCardRemoved");
    }


    public void setOperationMode(int operationMode) {
        this.operationMode = operationMode;
    }

    /**
     * Clears tracking and mainHandler first, so the loop exits on its next check and later worker
     * posts find no handler. It then releases and drops the card context and the Rav-Kav reader,
     * so a later ON_CREATE builds new ones.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void cleanup() {
        SdkLog.verbose(TAG, "cleanup");
        SdkLog.verbose(TAG, "operationMode:" + operationMode);

        tracking = false;
        mainHandler = null;

        SdkLog.verbose(TAG, "sCard.SCardReleaseContext()");
        if (sCard != null) {
            sCard.SCardReleaseContext();
            sCard = null;
            SdkLog.verbose(TAG, "sCard.SCardReleaseContext() -- done");
        }

        ravKavReader = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void connectUsbManager(LifecycleOwner lifecycleOwner) {
        lifecycleOwnerRef = new WeakReference<>(lifecycleOwner);

        SdkLog.verbose(TAG, "connectUsbManager");
        SdkLog.verbose(TAG, "operationMode:" + operationMode);

        stopTracking();

        mainHandler = new Handler();
        ravKavReader = new RavKavReader();

        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager != null) {
            sCard = new SCard();
        }

        if (sCard == null) {
            SdkLog.warn(TAG, "sCard == null");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void registerReceivers() {
        SdkLog.verbose(TAG, "registerReceivers");

        ZaldalioReflection.resetStaticFields();

        IntentFilter usbConnectIntentFilter = new IntentFilter();
        usbConnectIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbConnectIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(this.connectReceiver, usbConnectIntentFilter);

        IntentFilter permissionIntentFilter = new IntentFilter("com.android.scard.USB_PERMISSION");
        ContextCompat.registerReceiver(context, permissionReceiver, permissionIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);


        connectToUsbReader(context);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void zaldalioResume() {
        SdkLog.verbose(TAG, "zaldalioResume");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void unregisterReceivers() {
        stopTracking();

        SdkLog.verbose(TAG, "unregisterReceivers");

        SdkLog.verbose(TAG, "unregisterReceivers:usbPermissionReceiver");
        context.unregisterReceiver(this.permissionReceiver);

        SdkLog.verbose(TAG, "unregisterReceivers:usbConnectReceiver");
        context.unregisterReceiver(this.connectReceiver);


        if (sCard == null) {
            SdkLog.warn(TAG, "ON_STOP mReader == null");
            return;
        }

        SdkLog.verbose(TAG, "unregisterReceivers:sCard.SCardReleaseContext()");
        if (sCard != null) {
            sCard.SCardReleaseContext();
            SdkLog.verbose(TAG, "unregisterReceivers:sCard.SCardReleaseContext() -- done");
        }
    }

    /**
     * Picks the first reader that the card library reports.
     */
    void selectReader() {
        // SCardListReaders fills list, and its return value is only logged. With an empty list,
        // selectedDeviceName keeps its previous value, which may be null, and startTracking then
        // returns without polling. Any exception, including a null sCard, is only logged.
        ArrayList<String> list = new ArrayList<>();
        try {
            SdkLog.verbose(TAG, "sCard.SCardListReaders:" + sCard.SCardListReaders(context, list));

            SdkLog.verbose(TAG, "selectReader:devices detected:" + list.size());

            if (list.size() == 0) {
                SdkLog.verbose(TAG, "selectReader:no devices available");
                return;
            }

            selectedDeviceName = list.get(0);
            SdkLog.verbose(TAG, "selectReader:selectDeviceName:" + selectedDeviceName);
        } catch (Exception e) {
            SdkLog.warn(TAG, e);
        }
    }

    /**
     * Logs the event and current state of the first reader.
     */
    static void logReaderState(SCard.SCARD_READERSTATE[] listStatus) {
        // Only index 0 is inspected. The first call in startTracking passes a fresh array and so
        // logs the null case.
        SCard.SCARD_READERSTATE readerState = listStatus[0];
        if (readerState == null) {
            SdkLog.verbose(TAG, "logReaderState[0] == null");
            return;
        }

        int eventState = readerState.getnEventState();
        int currentState = readerState.getnCurrentState();

        SdkLog.debug(TAG, "readerState:eventState:" + eventState);
        SdkLog.debug(TAG, "readerState:currentState:" + currentState);
    }

    private DataRepository getErrorReporter() {
        return SdkManager.getInstance().getDataRepository();
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setRavKavListener(RavKavObjectsListener ravKavListener) {
        this.ravKavListener = ravKavListener;
    }

    public void setWriteListener(WriteResultListener writeResultListener) {
        this.writeListener = writeResultListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressHandler.setProgressListener(progressListener);
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.progressHandler.setConnectionListener(connectionListener);
    }

    public void setEmvListener(EmvCardListener emvListener) {
        this.emvListener = emvListener;
    }

    private static class CardReadException extends Exception {
    }

    public void setCardStateListener(CardStateListener cardStateListener) {
        this.cardStateListener = cardStateListener;
    }

    private boolean isResumed() {

        if (this.lifecycleOwnerRef == null) {
            return false;
        }

        LifecycleOwner lifecycleOwner = this.lifecycleOwnerRef.get();
        if (lifecycleOwner == null) {
            return false;
        }

        Lifecycle lifecycle = lifecycleOwner.getLifecycle();
        return lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public interface LoadingListener {
        void onLoading(boolean loading);
    }

    public interface RavKavObjectsListener {
        void onRavKavObjects(ArrayList<RavKavObject> ravKavObjects);
    }

    public interface EmvCardListener {
        void onEmvCardRead(com.pro100svitlo.creditCardNfcReader.model.c cardData);
    }

    public interface WriteResultListener {
        void onWriteResult(int resultCode);
    }

    public interface ConnectionListener {
        void onConnected(boolean connected);
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }

    /**
     * Unlike the two-argument constructor, this one sets webServiceParam for mode 2 writes.
     * tracking keeps its default false.
     */
    public ZaldalioWrapper(Context context, int operationMode, String webServiceParam) {
        this.context = context;
        this.operationMode = operationMode;

        this.progressHandler = new ProgressHandler();
        this.webServiceParam = webServiceParam;
    }

    /**
     * Polls the selected reader for card state changes while tracking is on.
     */
    @SuppressWarnings("BusyWait")
    private void startTracking() {
        SdkLog.verbose(TAG, "startTracking");
        // Created once and reused on later calls.
        if (trackingExecutor == null) {
            trackingExecutor = Executors.newSingleThreadExecutor();
        }

        // Checked before tracking is set, so a missing reader leaves tracking false and queues no
        // loop.
        if (selectedDeviceName == null) {
            SdkLog.warn(TAG, "startTracking:selectDeviceName == null");
            return;
        }

        tracking = true;

        trackingExecutor.execute(() -> {
            SdkLog.verbose(TAG, "startTracking execute start");

            if (sCard == null) {
                SdkLog.verbose(TAG, "startTracking execute sCard == null end");
                return;
            }

            // The array has five slots, but only index 0 is filled, and getStatusChange passes a
            // reader count of 1.
            SCard.SCARD_READERSTATE[] listStatus =
                    new SCard.SCARD_READERSTATE[5];

            logReaderState(listStatus);

            SCard.SCARD_READERSTATE sCardState = sCard.new SCARD_READERSTATE();

            listStatus[0] = sCardState;

            logReaderState(listStatus);

            // Starting from current state 0 means any state the library reports differs from it on
            // the first query.
            listStatus[0].setnCurrentState(0);
            listStatus[0].setSzReader(selectedDeviceName);

            logReaderState(listStatus);

            // The loop ends when tracking is cleared by stopTracking, cleanup or a detach, checked
            // once per pass.
            while (tracking && keepPolling) {
                // While an operation runs, no query is made and only the sleep below happens.
                if (!readingCard) {
                    long result = getStatusChange(listStatus);
                    // getStatusChange itself returns -1 when sCard is null or the details field
                    // cannot be read, and returns -2146435069 when that field is null. Negative
                    // values other than -1 still fall through to the event-state checks below.
                    if (result < 0) {
                        // continue skips both the event handling and the 300 ms sleep, so the next
                        // query follows at once.
                        if (result == -1) {
                            // the reader state could not be queried
                            continue;
                        } else if (result == -2146435069) {
                            // give the card library our USB manager again
                            replaceUsbManager();
                        }
                    }

                    // event state flags: 2 = state changed, 32 = card present
                    if ((listStatus[0].getnEventState() & 2) == 2) {
                        SdkLog.verbose(TAG, "card state changed");

                        logReaderState(listStatus);

                        // Subtracting 2 clears the change flag, which the test above showed is
                        // set. For example, event 34 becomes 32 and takes the card-present branch,
                        // while 18 becomes 16 and takes the removal branch.
                        listStatus[0].setnEventState(listStatus[0].getnEventState() - 2);

                        if (listStatus[0].getnEventState() == 32) {

                            logReaderState(listStatus);

                            // The swap makes the reported state the current state for the next
                            // query and leaves the old current state in the event field.
                            int oldState = listStatus[0].getnCurrentState();
                            listStatus[0].setnCurrentState(listStatus[0].getnEventState());
                            listStatus[0].setnEventState(oldState);

                            SdkLog.verbose(TAG, "---");
                            logReaderState(listStatus);

                            onCardPresent();

                            Handler h = mainHandler;
                            if (h != null) h.post(() -> {
                                if (cardStateListener != null) {
                                    cardStateListener.onCardStateChanged(/*present=*/true);
                                }
                            });

                        } else {

                            logReaderState(listStatus);

                            int oldState = listStatus[0].getnCurrentState();
                            listStatus[0].setnCurrentState(listStatus[0].getnEventState());
                            listStatus[0].setnEventState(oldState);

                            SdkLog.verbose(TAG, "---");
                            logReaderState(listStatus);

                            onCardRemoved();
                            Handler h = mainHandler;
                            if (h != null) h.post(() -> {
                                if (cardStateListener != null) {
                                    cardStateListener.onCardStateChanged(/*present=*/false);
                                }
                            });
                        }
                    } else if (listStatus[0].getnEventState() == 32) {
                        // With no change flag but an event state of exactly 32, the operation for
                        // the current mode is started again on this pass.
                        onCardPresent();
                    }
                }

                try {
                    // Sets the pace of polling at about 300 ms. An interrupt is only printed, so
                    // the loop keeps running until tracking is false.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            SdkLog.verbose(TAG, "startTracking execute end");
        });
    }

    private void stopTracking() {
        // Only clears the flag. The loop exits after its current pass, and the executor thread
        // stays alive for the next startTracking.
        SdkLog.verbose(TAG, "stopTracking");
        tracking = false;
    }

    private long getStatusChange(SCard.SCARD_READERSTATE[] listStatus) {
        // Reads SCard's details field by reflection with get(null), which only works for a static
        // field. It returns -1 when sCard is null or the field is missing or inaccessible, and
        // -2146435069 when the field is null, which makes the polling loop call replaceUsbManager.
        // Otherwise it passes the library's own result through, asking with 0L and a count of one
        // reader.
        if (sCard == null) {
            SdkLog.verbose(TAG, "SCardGetStatusChange sCard == null end");
            return -1;
        }

        Object details;
        try {
            Field detailsField = sCard.getClass().getDeclaredField("details");
            detailsField.setAccessible(true);
            details = detailsField.get(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            SdkLog.warn(TAG, e);
            return -1;
        }

        // without the reader details the status call cannot be made
        if (details == null) {
            return -2146435069L;
        }

        return sCard.SCardGetStatusChange(0L, listStatus, 1);
    }


    /**
     * Connects to the attached USB reader.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private void connectToUsbReader(Context context) {

        // The device count is only logged. The permission request goes through ZaldalioReflection,
        // and a grant arrives at permissionReceiver, which selects the reader and starts tracking.
        SdkLog.info(TAG, "connectToUsbReader");
        if (sCard == null) {
            SdkLog.warn(TAG, "connectToUsbReader sCard == null");
            return;
        }

        if (usbManager == null) {
            SdkLog.warn(TAG, "mManager == null");
        }

        int listSize = usbManager.getDeviceList().size();
        SdkLog.verbose(TAG, "connectToUsbReader:getDeviceList().size():" + listSize);

        ZaldalioReflection.requestUsbPermission(context, sCard, usbManager);
    }

    /**
     * Forwards write progress messages to the listeners on the main thread.
     */
    static class ProgressHandler extends Handler {
        /**
         * Sentinels that writeCardRavkav sends before and after the write.
         */
        public static final int START = -2;
        public static final int END = -1;

        private ProgressListener progressListener;
        /**
         * Makes onConnected(true) fire only on the first non-START message after each START.
         */
        private boolean connectedNotified = false;
        private ConnectionListener connectionListener;

        ProgressHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings("SameParameterValue")
        public void setProgressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == START) {
                connectedNotified = false;
                return;
            }

            if (!connectedNotified) {
                connectedNotified = true;
                if (connectionListener != null) {
                    connectionListener.onConnected(true);
                }
            }

            if (progressListener == null) {
                return;
            }

            if (message.what == END) {
                progressListener.onProgress(1f);
                return;
            }
            // Steps below 5 map linearly: step 2 gives 0.4. From 5 on, each step adds 0.1 to 0.8,
            // so step 5 gives 0.8 and step 7 gives 1.0.
            final int total = 5;
            if (message.what < total) {
                progressListener.onProgress((message.what / (float) total));
            } else {
                progressListener.onProgress(0.8f + 0.1f * (message.what - total));
            }
        }

        public void setConnectionListener(ConnectionListener connectionListener) {
            this.connectionListener = connectionListener;
        }
    }

    public interface CardStateListener {
        void onCardStateChanged(/*present=*/ boolean present);
    }

    /**
     * Writes this wrapper's usbManager into SCard's private mManager field by reflection. It does
     * nothing when sCard is null, and a missing or inaccessible field is only logged.
     */
    private void replaceUsbManager() {
        if (sCard == null) {
            return;
        }

        try {
            Field mManagerField = sCard.getClass().getDeclaredField("mManager");
            mManagerField.setAccessible(true);
            mManagerField.set(sCard, usbManager);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            SdkLog.warn(TAG, e);
        }
    }

}
