/*
 * Drives a USB smart card reader through its owner's lifecycle. ON_CREATE builds the main-thread
 * handler, the RavKavReader and the ACS Reader. ON_START registers the attach and permission
 * receivers and asks permission for the first supported device, and a granted permission opens the
 * reader on the worker pool. When a card is inserted, the state listener routes it by
 * operationMode to a card read, a web-service write or an EMV read; each runs on the executor and
 * posts results back through the registered callbacks. ON_STOP unregisters the receivers and
 * closes the reader, and ON_DESTROY closes it and drops the RavKavReader so later card events are
 * ignored.
 */
package co.evmetec.sdk.hravkav;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import co.evmetec.ravkavlib.android.RavKavReader;
import co.evmetec.ravkavlib.android.RavKavWriter;
import co.evmetec.ravkavlib.core.CalypsoApp;
import co.evmetec.ravkavlib.core.RavKavReadException;
import co.evmetec.ravkavlib.core.RavKavSelectApplicationException;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavObject;
import co.evmetec.sdk.analytics2.HOAnalyticEvent;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.repo.DataRepository;

import com.acs.smartcard.Reader;
import com.acs.smartcard.ReaderException;
import com.pro100svitlo.creditCardNfcReader.exception.CommunicationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads and writes cards through a USB smart card reader, following the lifecycle of its owner.
 */
public class HOUSBNFCWrapper implements LifecycleObserver {

    /**
     * Null before ON_CREATE and after ON_DESTROY; every card handler returns early while it is
     * null.
     */
    private RavKavReader ravKavReader;
    private Context context;
    /**
     * Selects what a card insertion does: 1 reads, 2 writes, 4 runs the EMV read, and any other
     * value, including the 0 set after a write, ignores the card.
     */
    private int operationMode;
    private UsbReadStatusCallback statusCallback;
    private RavKavObjectsCallback readCallback;
    private WriteResultCallback writeResultCallback;
    /**
     * Created in the constructor so that setProgressCallback works before any lifecycle event.
     */
    private ProgressHandler progressHandler;
    /**
     * Created in connectUsbManager only when the USB system service is available; stays null
     * otherwise, and every path then returns early.
     */
    private Reader reader;
    /**
     * Bound to the looper of the thread that runs connectUsbManager, so callbacks posted through
     * it run on that thread.
     */
    private Handler mainHandler;
    private UsbManager usbManager;
    private WriteProgressCallback writeProgressCallback;
    private ApduResultListener apduListener;

    private boolean attached;
    private boolean initialized = false;
    // Shared worker pool; idle threads end on their own after a short keep-alive.
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * On attach it requests permission again for the first supported device. On detach it closes
     * the reader only when the removed device is the one the reader holds.
     */
    private BroadcastReceiver usbAttachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                SdkLog.warn("HOUSBNFCWrapper", "action == null");
                return;
            }
            SdkLog.info("HOUSBNFCWrapper", "action:" + action);
            if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                attached = false;

                connectToUsbReader(context);
            } else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                UsbDevice d = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A missing device extra or the detach of any other USB device leaves the reader
                // open.
                if (d == null || !d.equals(reader.getDevice())) {
                    return;
                }
                // close reader
                executor.execute(() -> closeReader());
            }
        }
    };
    /**
     * Listens for the action string that connectToUsbReader puts in its PendingIntent; the string
     * in this receiver, its filter and that intent must match or the grant never arrives.
     */
    private BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                SdkLog.warn("HOUSBNFCWrapper", "action == null");
                return;
            }
            if ("com.android.example.USB_PERMISSION".equals(action)) {
                SdkLog.info("HOUSBNFCWrapper", "ACTION_USB_PERMISSION");
                synchronized (this) {
                    final UsbDevice device = (UsbDevice) intent
                            .getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // A denied grant is only logged; nothing asks again until the next attach
                    // broadcast or ON_START.
                    if (intent.getBooleanExtra(
                            UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            // call method to set up device communication
                            executor.execute(() -> {
                                try {
                                    // Opening runs on the worker pool; an IllegalArgumentException
                                    // from open is logged and the reader stays closed.
                                    reader.open(device);
                                } catch (IllegalArgumentException e) {
                                    SdkLog.error("HOUSBNFCWrapper", "mReader.open", e);
                                }
                            });
                        }
                    } else {
                        SdkLog.warn("HOUSBNFCWrapper", "usb permissions not granted");
                    }
                }
            }
        }
    };
    /**
     * Called by the ACS reader on each slot state change; this is the only entry point that starts
     * card operations.
     */
    private Reader.OnStateChangeListener stateListener = (slotNum, prevState, currState) -> {
        SdkLog.info("HOUSBNFCWrapper", "slotNum:" + slotNum + " prevState:" + prevState + " currState:" + currState);

        if (reader == null) {
            SdkLog.warn("HOUSBNFCWrapper", "readCardUsb mReader == null");
            return;
        }

        // Slot 1 never triggers an operation.
        if (slotNum == 1) {
            SdkLog.info("HOUSBNFCWrapper", "slotNum == 1 -- skipping");
            return;
        }

        // Only the absent-to-present transition starts work, so removing a card or any other state
        // change does nothing.
        if (currState == Reader.CARD_PRESENT && prevState == Reader.CARD_ABSENT) {
            SdkLog.info("HOUSBNFCWrapper", "currState == Reader.CARD_PRESENT && prevState == Reader.CARD_ABSENT");
            SdkLog.info("HOUSBNFCWrapper", "operationMode:" + operationMode);

            switch (operationMode) {
                case 1:
                    readRavKavCard(slotNum, 2);
                    break;
                case 2:
                    writeCard(slotNum, 2);
                    break;
                case 4:
                    readCardEmv(slotNum, 2);
                    break;
            }
        }
    };
    /**
     * Passed unchanged to the web-service write; null unless the three-argument constructor was
     * used or the field was set directly.
     */
    public String webServiceKey;

    /**
     * Stores settings only; USB setup waits for the lifecycle callbacks.
     */
    public HOUSBNFCWrapper(Context context, int operationMode) {
        this.context = context;
        this.operationMode = operationMode;
        this.progressHandler = new ProgressHandler();
    }

    public HOUSBNFCWrapper(Context context, int operationMode, String webServiceKey) {
        this(context, operationMode);
        this.webServiceKey = webServiceKey;
    }

    /**
     * Reports status true on the main thread, then on the worker powers the slot, wraps the reader
     * in an AcsApduChannel and passes it to the parser. A non-null card is delivered to
     * apduListener. Failures are only logged, and no status false is sent.
     */
    private void readCardEmv(int slotNum, int activeProtocol) {
        SdkLog.info("HOUSBNFCWrapper", "readCardEmv");

        if (reader == null) {
            SdkLog.warn("HOUSBNFCWrapper", "readCardEmv mReader == null");
            return;
        }

        if (ravKavReader == null) {
            SdkLog.warn("HOUSBNFCWrapper", "readCardEmv == null");
            return;
        }

        mainHandler.post(() -> {
            if (statusCallback != null) {
                statusCallback.onStatus(true);
            }
        });

        executor.execute(() -> {
            try {
                reader.power(slotNum, activeProtocol);
                // The slot must be powered and the protocol set before any APDU exchange.
                reader.setProtocol(0, Reader.PROTOCOL_TX);


                // Adapts the ACS reader to the channel the parser sends its commands through.
                AcsApduChannel commandExecutor = new AcsApduChannel(reader);
                // Create emv parser
                com.pro100svitlo.creditCardNfcReader.parser.a emvParser =
                        new com.pro100svitlo.creditCardNfcReader.parser.a(commandExecutor, false);

                // Here is reading emv card
                com.pro100svitlo.creditCardNfcReader.model.c card = emvParser.c();

                mainHandler.post(() -> {
                    if (this.apduListener != null) {
                        if (card != null) {
                            this.apduListener.onResult(card);
                        }
                    }
                });

            } catch (ReaderException e) {
                SdkLog.warn("HOUSBNFCWrapper", "readCardEmv", e);
            } catch (NullPointerException e) {
                SdkLog.warn("HOUSBNFCWrapper", "readCardEmv", e);

            } catch (CommunicationException e) {
                SdkLog.warn("HOUSBNFCWrapper", "readCardEmv", e);
            }
        });
    }


    /**
     * Signals write start, then on the worker powers the slot and runs the web-service write,
     * which reports its steps to progressHandler. It then forces progress to 1, posts the result
     * code and resets operationMode.
     */
    private void writeCard(int slotNum, int activeProtocol) {
        SdkLog.info("HOUSBNFCWrapper", "doCardWrite");

        if (reader == null) {
            SdkLog.warn("HOUSBNFCWrapper", "readCardUsb mReader == null");
            return;
        }

        if (ravKavReader == null) {
            SdkLog.warn("HOUSBNFCWrapper", "ravKavCard == null");
            return;
        }

        mainHandler.post(() -> {
            if (writeProgressCallback != null) {
                writeProgressCallback.onProgress(true);
            }
        });

        // Built on the calling thread and used only inside the worker task.
        RavKavWriter w = new RavKavWriter();
        executor.execute(() -> {
            try {
                reader.power(slotNum, activeProtocol);
                reader.setProtocol(0, Reader.PROTOCOL_TX);

                // Blocks the worker until the write finishes; intermediate progress reaches the
                // callback only through progressHandler messages.
                int resultCode = w.writeUsingWebService(progressHandler, webServiceKey, reader);

                if (progressHandler != null) {
                    // The what value -1 makes ProgressHandler report 1.0, whatever step the writer
                    // last sent.
                    progressHandler.sendMessage(progressHandler.obtainMessage(-1));
                }
                if (writeResultCallback != null && mainHandler != null) {
                    mainHandler.post(() -> writeResultCallback.onResult(resultCode));
                }
                // The code only chooses the log line here; the callback has already been given the
                // raw value.
                switch (resultCode) {
                    case 9000:
                    case 9001:
                        // Success
                        SdkLog.info("HOUSBNFCWrapper", "doCardWrite successful resultCode: " + resultCode);
                        break;
                    case 9009:
                        // Success
                        SdkLog.info("HOUSBNFCWrapper", "doCardWrite successful block");
                        break;
                    default:
                        SdkLog.warn("HOUSBNFCWrapper", "doCardWrite fail resultCode: " + resultCode);
                        break;
                }
                // With mode 0 no switch case matches, so later card taps do nothing until
                // setOperationMode is called again.
                operationMode = 0;
            } catch (ReaderException e) {
                SdkLog.warn("HOUSBNFCWrapper", "writeCardUsb", e);
                if (writeResultCallback != null) {
                    // Reader and argument failures are reported as 4 through the same callback
                    // that receives the writer's codes.
                    mainHandler.post(() -> writeResultCallback.onResult(4));
                }
            } catch (IllegalArgumentException e) {
                SdkLog.warn("HOUSBNFCWrapper", "writeCardUsb", e);
                if (writeResultCallback != null) {
                    mainHandler.post(() -> writeResultCallback.onResult(4));
                }
            } catch (RavKavSelectApplicationException e) {
                // This failure is only logged, and no result is posted.
                SdkLog.warn("HOUSBNFCWrapper", "writeCardUsb", e);
            }
        });
    }

    /**
     * Any exception from close is logged and swallowed; the Reader object is kept so a later
     * permission grant can open it again.
     */
    private void closeReader() {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
                SdkLog.error("HOUSBNFCWrapper", e);
            }
        }
    }

    /**
     * Queues the close, then clears ravKavReader at once, so card events that arrive before the
     * close runs already return early.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void cleanup() {
        SdkLog.verbose("HOUSBNFCWrapper", "cleanup");
        executor.execute(() -> {
            SdkLog.verbose("HOUSBNFCWrapper", "mReader.close()");
            closeReader();
            SdkLog.verbose("HOUSBNFCWrapper", "mReader.close() -- done");
        });
        this.ravKavReader = null;
    }

    /**
     * Must run before any card event, because the card handlers use mainHandler and ravKavReader;
     * a new Reader and listener are built on every ON_CREATE.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void connectUsbManager() {
        SdkLog.verbose("HOUSBNFCWrapper", "connectUsbManager");

        this.mainHandler = new Handler();

        this.ravKavReader = new RavKavReader();

        this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        if (usbManager != null) {
            reader = new Reader(usbManager);
        }
        if (reader == null) {
            SdkLog.warn("HOUSBNFCWrapper", "mReader == null");
            return;
        }
        reader.setOnStateChangeListener(stateListener);
    }

    /**
     * Bound to the main looper, so the progress callback runs on the main thread whichever thread
     * sends the message.
     */
    static class ProgressHandler extends Handler {

        private ProgressCallback callback;

        ProgressHandler() {
            super(Looper.getMainLooper());
        }

        public void setCallback(ProgressCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            if (callback != null) {
                if (msg.what == -1) {
                    callback.onProgress(1f);
                    return;
                }

                // Values below 5 scale linearly: what 3 gives 3 / 5 = 0.6.
                if (msg.what < 5) {
                    float progress = msg.what / 5f;
                    callback.onProgress(progress);
                } else {
                    // From 5 on, each step adds 0.1 to 0.8: what 5 gives 0.8 and what 6 gives 0.9.
                    float progress = 0.8f + (0.1f * (msg.what - 5));
                    callback.onProgress(progress);
                }

            }
        }
    }

    /**
     * Logs an analytics event and reports status true, then on the worker powers the slot and
     * reads the card. It delivers the objects held in the CalypsoApp card storage after readCard
     * returns. Each caught failure type posts status false instead.
     */
    public void readRavKavCard(int slotNum, int activeProtocol) {
        SdkLog.info("HOUSBNFCWrapper", "readCardUsb");

        if (reader == null) {
            SdkLog.warn("HOUSBNFCWrapper", "readCardUsb mReader == null");
            return;
        }

        if (ravKavReader == null) {
            SdkLog.warn("HOUSBNFCWrapper", "ravKavCard == null");
            return;
        }

        getDataRepository().postAnalyticEvent(new HOAnalyticEvent("Read Rav-kav"));
        mainHandler.post(() -> {
            if (statusCallback != null) {
                statusCallback.onStatus(true);
            }
        });

        executor.execute(() -> {
            try {
                reader.power(slotNum, activeProtocol);
                reader.setProtocol(0, Reader.PROTOCOL_TX);

                // The results are taken from the CalypsoApp singleton's storage below, not
                // returned by this call.
                ravKavReader.readCard(reader);

                ArrayList<RavKavObject> ravKavObjects = CalypsoApp.getInstance().getRavKavCardStorage().ravKavObjects;

                mainHandler.post(() -> {
                    // A null object list is not delivered, and no status update is sent in that
                    // case either.
                    if (readCallback != null && ravKavObjects != null) {
                        readCallback.onObjects(ravKavObjects);
                    }
                });
            } catch (ReaderException e) {
                SdkLog.warn("HOUSBNFCWrapper", "readCardUsb", e);
                mainHandler.post(() -> {
                    if (statusCallback != null) {
                        statusCallback.onStatus(false);
                    }
                });
            } catch (RemoteException e) {
                SdkLog.warn("HOUSBNFCWrapper", "readCardUsb", e);
                mainHandler.post(() -> {
                    if (statusCallback != null) {
                        statusCallback.onStatus(false);
                    }
                });
            } catch (NullPointerException e) {
                SdkLog.warn("HOUSBNFCWrapper", "readCardUsb", e);
                mainHandler.post(() -> {
                    if (statusCallback != null) {
                        statusCallback.onStatus(false);
                    }
                });
            } catch (RavKavReadException e) {
                SdkLog.warn("HOUSBNFCWrapper", "readCardUsb", e);
                mainHandler.post(() -> {
                    if (statusCallback != null) {
                        statusCallback.onStatus(false);
                    }
                });
            } catch (IllegalArgumentException e) {
                SdkLog.warn("HOUSBNFCWrapper", "readCardUsb", e);
                mainHandler.post(() -> {
                    if (statusCallback != null) {
                        statusCallback.onStatus(false);
                    }
                });
            }
        });
    }

    /**
     * Registers both receivers and then requests permission at once, so a reader plugged in before
     * ON_START is found without an attach broadcast.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void registerReceivers() {
        SdkLog.verbose("HOUSBNFCWrapper", "registerReceivers");
        IntentFilter filterAttached_and_Detached = new IntentFilter();
        filterAttached_and_Detached.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filterAttached_and_Detached.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Register receiver for USB attached and detached
        context.registerReceiver(usbAttachReceiver, filterAttached_and_Detached);

        // Register receiver for permissions
        ContextCompat.registerReceiver(context, usbPermissionReceiver,
                new IntentFilter("com.android.example.USB_PERMISSION"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        connectToUsbReader(context);
    }

    /**
     * Must follow registerReceivers, because unregistering a receiver that is not registered
     * throws IllegalArgumentException. The close is queued on the worker pool.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void unregisterReceivers() {
        SdkLog.verbose("HOUSBNFCWrapper", "unregisterReceivers");

        SdkLog.verbose("HOUSBNFCWrapper", "unregisterReceivers:usbPermissionReceiver");
        context.unregisterReceiver(usbPermissionReceiver);

        SdkLog.verbose("HOUSBNFCWrapper", "unregisterReceivers:usbConnectReceiver");
        context.unregisterReceiver(usbAttachReceiver);

        if (reader == null) {
            SdkLog.warn("HOUSBNFCWrapper", "ON_STOP mReader == null");
            return;
        }
        SdkLog.verbose("HOUSBNFCWrapper", "unregisterReceivers:mReader.close()");
        executor.execute(() -> {
            closeReader();
            SdkLog.verbose("HOUSBNFCWrapper", "unregisterReceivers:mReader.close() -- done");
        });
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private void connectToUsbReader(@NonNull Context context) {
        if (reader == null) {
            SdkLog.warn("HOUSBNFCWrapper", "connectToUsbReader mReader == null");
            return;
        }

        int flags = 0;
        // On API 31 and later a mutability flag is required, and the intent must be mutable
        // because the system adds the device and grant extras to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_MUTABLE;
        }
        final PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0,
                new Intent("com.android.example.USB_PERMISSION").setPackage(context.getPackageName()), flags);

        UsbDevice device;
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        SdkLog.info("HOUSBNFCWrapper", "getDeviceList:" + deviceList.size());
        // Permission is requested only for the first device the ACS reader supports; with none
        // connected nothing is requested.
        for (UsbDevice usbDevice : deviceList.values()) {
            if (reader.isSupported(usbDevice)) {
                device = usbDevice;

                SdkLog.warn("HOUSBNFCWrapper", "requestPermission for device" + device.getDeviceName());
                usbManager.requestPermission(device, permissionIntent);
                break;
            }
        }
    }


    /**
     * Takes effect at the next card insertion; an operation already running is not affected.
     */
    public void setOperationMode(int operationMode) {
        this.operationMode = operationMode;
    }

    public void setStatusCallback(UsbReadStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    public void setReadCallback(RavKavObjectsCallback readCallback) {
        this.readCallback = readCallback;
    }

    public void setWriteCallback(WriteResultCallback writeResultCallback) {
        this.writeResultCallback = writeResultCallback;
    }

    /**
     * Stored on progressHandler, not on this object, because that handler delivers the write
     * progress.
     */
    public void setProgressCallback(ProgressCallback progressCallback) {
        progressHandler.setCallback(progressCallback);
    }

    public void setWriteProgressCallback(WriteProgressCallback writeProgressCallback) {
        this.writeProgressCallback = writeProgressCallback;
    }

    public void setApduListener(ApduResultListener emvCardCallback) {
        this.apduListener = emvCardCallback;
    }

    /**
     * Reached through the SdkManager singleton on each call.
     */
    private DataRepository getDataRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    /**
     * Notifies status about when reading card
     */
    public interface UsbReadStatusCallback {
        /**
         * True when a read starts; false when a read fails.
         */
        void onStatus(boolean isReading);
    }

    /**
     * Gets list of rav kav objects
     */
    public interface RavKavObjectsCallback {
        void onObjects(ArrayList<RavKavObject> objects);
    }

    /**
     * Result of writing rav kav card
     */
    public interface WriteResultCallback {
        /**
         * Receives the writer's result code, or 4 after a reader or argument failure.
         */
        void onResult(int resultCode);
    }

    /**
     * Notifies status about when writing card
     */
    public interface WriteProgressCallback {
        /**
         * The wrapper calls this only with true, when a write starts.
         */
        void onProgress(boolean start);
    }

    /**
     * Notifies progress of when writing card
     */
    public interface ProgressCallback {
        /**
         * Values come from ProgressHandler: 0 to 0.8 by fifths, then 0.1 per step, and 1 at the
         * end.
         */
        void onProgress(float progress);
    }


}
