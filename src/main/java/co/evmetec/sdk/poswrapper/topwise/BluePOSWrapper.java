/*
 * Drives a Topwise terminal's card and printer hardware through its device service. onResume binds
 * that service, and on connection the wrapper takes the contact, contactless, magnetic-stripe,
 * system and printer interfaces. A background polling thread alternates between the contactless
 * and contact readers. When a card is present, the thread dispatches on smartCardMode to a
 * transit-card read, a transit-card write or an EMV read, each queued on the shared single-thread
 * comExecutor. The busy flag keeps the poller from starting another check while such an operation
 * is pending. Results reach listeners by posts to the Handler created in onCreate, and receipt
 * requests print through the printer interface.
 */
package co.evmetec.sdk.poswrapper.topwise;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import co.evmetec.ravkavlib.android.RavKavReader;
import co.evmetec.ravkavlib.android.RavKavWriter;
import co.evmetec.ravkavlib.android.cardwrapper.TopwiseCardWrapper;
import co.evmetec.ravkavlib.core.CalypsoApp;
import co.evmetec.ravkavlib.core.RavKavReadException;
import co.evmetec.ravkavlib.core.RavKavSelectApplicationException;
import co.evmetec.sdk.R;
import co.evmetec.sdk.ReceiptConfig;
import co.evmetec.sdk.ReceiptData;
import co.evmetec.sdk.RequestConfig;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.poswrapper.common.CardDataCallback;
import co.evmetec.sdk.poswrapper.common.CardReaderHandler;
import co.evmetec.sdk.poswrapper.common.ProgressCallback;
import co.evmetec.sdk.ui.common.HOCrashManager;
import co.evmetec.sdk.ui.hoponui.RawAudioPlayer;

import com.pro100svitlo.creditCardNfcReader.exception.CommunicationException;
import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.aidl.iccard.AidlICCard;
import com.topwise.cloudpos.aidl.led.AidlLed;
import com.topwise.cloudpos.aidl.magcard.AidlMagCard;
import com.topwise.cloudpos.aidl.printer.AidlPrinter;
import com.topwise.cloudpos.aidl.rfcard.AidlRFCard;
import com.topwise.cloudpos.aidl.system.AidlSystem;
import com.topwise.cloudpos.aidl.system.InstallAppObserver;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BluePOSWrapper extends BluePOSWrapperAbs {

    private static final String TAG = "BluePOSWrapper";

    /**
     * Held weakly so the wrapper does not keep the Context alive; methods that need it dereference
     * it at call time.
     */
    private final WeakReference<Context> contextRef;
    private final Executor ioExecutor;
    BluePOSWrapperMock mock;

    private boolean nfcEnabled;
    private boolean busy;

    /**
     * Static and created only by the first instance, so reads, writes and EMV reads from every
     * wrapper instance run one at a time on a single shared thread.
     */
    private static Executor comExecutor;

    @Nullable
    private NfcStatusThread statusThread;

    private AidlICCard iccard = null;
    private AidlRFCard rfCard = null;
    AidlMagCard magCard = null;
    private AidlLed led;
    private AidlSystem system;
    private AidlPrinter printer = null;
    private final Object lock = new Object();
    /**
     * Major version parsed in onDeviceConnected; values of 2 or more select faster polling. It is
     * static, so setHardwareVersionListener on a later instance can replay it at once.
     */
    private static int hardWireVersion;

    /**
     * Time in milliseconds of the previous isTimeToCheck call, whether that call passed or not.
     */
    private long lastCheckTime;
    private boolean slowPolling;
    /**
     * Created in onCreate and nulled in onDestroy; listener callbacks are posted through it and
     * are skipped while it is null.
     */
    private Handler handler;
    private MediaPlayer errorBeep;
    /**
     * Passed to the card writer for its messages and forwards them to the connection and progress
     * listeners registered on it.
     */
    private final CardReaderHandler resultDispatcher;

    private WeakReference<LifecycleOwner> owner;
    StateListener cardWriteListener;
    private final BluePOSWrapperMag magReader;

    /**
     * The polling thread runs only while this is true; it is cleared by stopPolling, onDestroy and
     * a service disconnect.
     */
    private boolean looping;
    /**
     * Last contact-slot presence sent to commonListener, so only changes are reported.
     */
    private boolean cardPresent;

    private final long connectTimeout;

    protected BluePOSWrapper(@NonNull Context context) {
        connectTimeout = 5000;
        mock = new BluePOSWrapperMock(context);
        contextRef = new WeakReference<>(context);
        resultDispatcher = new CardReaderHandler();
        looping = false;
        cardPresent = false;
        magReader = new BluePOSWrapperMag(this);
        if (comExecutor == null) {
            comExecutor = Executors.newSingleThreadExecutor();
        }

        ioExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Called by the polling thread and throttled by isTimeToCheck(200). The method resets the
     * slot, reports a change in card presence, and dispatches on smartCardMode when a card is
     * present and the slot opens. busy stays set only when a read, write or EMV read has been
     * handed off; every other outcome clears it before returning.
     */
    private synchronized void checkIcCard() {
        SdkLog.verbose(TAG, "ic_isExists");
        if (!isTimeToCheck(200)) {
            return;
        }
        try {
            busy = true;
            // The answer to this first reset is ignored; only the second reset, after open, is
            // logged.
            iccard.reset(0);
            boolean isExist = iccard.isExist();
            if (cardPresent != isExist) {
                cardPresent = isExist;
                if (handler != null) {
                    // Delivered only while the owner is at least RESUMED, so a change seen while
                    // paused is dropped; cardPresent is already updated, so that change is not
                    // sent again later.
                    handler.post(() -> {
                        if (commonListener != null) {
                            final LifecycleOwner lifecycleOwner = owner.get();
                            if (lifecycleOwner == null || !lifecycleOwner.getLifecycle()
                                    .getCurrentState()
                                    .isAtLeast(Lifecycle.State.RESUMED)) {
                                return;
                            }
                            commonListener.onResult(isExist);
                        }
                    });
                }
            }
            // open() is evaluated before isExist on the right, so it is called on every check even
            // when the slot is empty.
            final boolean canBeOpened = iccard.open() && isExist;
            if (canBeOpened) {
                final byte[] reset2 = iccard.reset(0);
                if (reset2 == null || reset2.length == 0) {
                    SdkLog.verbose(TAG, "ic_isExists:reset:2:failed");
                }
                SdkLog.verbose(TAG, "ic_isExists:reset:2:"
                        + com.pro100svitlo.creditCardNfcReader.utils.b.b(reset2));


                // The handled modes leave busy set for the started operation to clear; any other
                // value, such as 0 or 10, clears it here so polling continues.
                switch (smartCardMode) {
                    default:
                        busy = false;
                        break;
                    case 1:
                        readCard(new TopwiseCardWrapper<>(iccard), 1);
                        break;
                    case 2:
                        writeCard(new TopwiseCardWrapper<>(iccard));
                        break;
                    // After a payment card is read the mode becomes 10, so a card left in the slot
                    // is not read again.
                    case 4:
                        startEmvIcRead();
                        break;
                }
            } else {
                busy = false;
            }
        } catch (RemoteException | NullPointerException e) {
            SdkLog.warn(TAG, e);
            busy = false;
        }
    }

    private boolean isNewHardware() {
        return hardWireVersion >= 2;
    }

    /**
     * Skipped entirely when the phone NFC adapter was enabled at the last onResume. Unlike the
     * contact check, it is not throttled and sets busy only once a card is found. Errors are
     * logged and leave busy as it was.
     */
    private void checkRfCard() {
        if (nfcEnabled) {
            return;
        }
        try {
            rfCard.open();
            boolean isCardExist = rfCard.isExist();
            if (isCardExist) {
                SdkLog.verbose(TAG, "RF exist");
                busy = true;
                int mType = rfCard.getCardType();
                // The reader is reset with the card type it reported before any mode handler talks
                // to the card.
                rfCard.reset(mType);
                switch (smartCardMode) {
                    default:
                        busy = false;
                        break;
                    case 1:
                        readCard(new TopwiseCardWrapper<>(rfCard), 2);
                        break;
                    case 2:
                        writeCard(new TopwiseCardWrapper<>(rfCard));
                        break;
                    case 4:
                        startEmvRfRead();
                        break;
                }
            }
        } catch (RemoteException | NullPointerException e) {
            SdkLog.info(TAG, "rf_isExists", e);
        }

    }

    /**
     * Needs at least one bound reader. A running thread is reused; one left behind by stopPolling
     * exits at its next check because it is no longer statusThread.
     */
    private synchronized void startPolling() {
        SdkLog.info(TAG, "startLooping");
        if (iccard == null && rfCard == null) {
            SdkLog.info(TAG, "card not ready");
            return;
        }
        // Set before the alive test, so a thread that is still running keeps its loop condition
        // true.
        looping = true;
        if (statusThread != null && statusThread.isAlive()) {
            SdkLog.info(TAG, "startLooping:already running");
        } else {
            statusThread = new NfcStatusThread();
            statusThread.start();
        }
    }

    private synchronized void stopPolling() {
        SdkLog.info(TAG, "stopLooping");
        looping = false;
        // Dropping the reference makes the running thread's statusThread == this test fail, so it
        // ends after its current sleep.
        statusThread = null;
    }

    /**
     * Returns the digits after a leading v or V in the system hardware string, so "V3.1" gives 3.
     * It returns 0 when the string is null, does not match, or the remote call fails.
     */
    public int readHardwareVersion() {
        try {
            String versionStr = system.getHardWireVersion();
            if (versionStr != null) {
                Pattern pattern = Pattern.compile("^[vV]([0-9]+)");
                Matcher matcher = pattern.matcher(versionStr);

                if (matcher.find()) {
                    return Integer.parseInt(matcher.group(1));
                }
            }
        } catch (RemoteException e) {
            SdkLog.warn(TAG, e);
        }
        return 0;
    }

    /**
     * Handler() binds to the calling thread's Looper, which is where every listener callback is
     * later posted. If the error sound fails to load, it is logged and playErrorBeep does nothing.
     */
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        super.onCreate(owner);
        Context context = contextRef.get();
        handler = new Handler();
        this.owner = new WeakReference<>(owner);
        try {
            errorBeep = RawAudioPlayer.createPlayer(context.getResources(),
                    R.raw.rk_error_bip);
        } catch (IOException e) {
            SdkLog.warn(TAG, e);
            HOCrashManager.getInstance().logException(e);
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        super.onDestroy(owner);
        // Ending the loop and dropping the handler stops the poller and any further listener
        // posts.
        looping = false;
        handler = null;
        if (errorBeep != null) {
            errorBeep.release();
            errorBeep = null;
        }
    }

    /**
     * Stops the magnetic search, unbinds the device service, stops polling and aborts an EMV read
     * in progress. Unbinding does not call onServiceDisconnected, so the reader fields keep their
     * old interfaces until the next connection replaces them.
     */
    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        super.onPause(owner);
        Context context = contextRef.get();

        if (null != magCard) {
            try {
                magCard.stopSearch();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (context != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException ignore) {
                // the service was not bound
            }
        }
        stopPolling();
        if (emvReader != null) {
            emvReader.abort();
        }
    }

    /**
     * The NFC state recorded here decides whether checkRfCard runs until the next resume. busy is
     * reset so polling is not blocked by an operation cut off by the last pause.
     */
    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        super.onResume(owner);

        NfcManager nfcManager = (NfcManager) contextRef.get().getSystemService(Context.NFC_SERVICE);
        if (nfcManager != null) {
            NfcAdapter nfc = nfcManager.getDefaultAdapter();
            nfcEnabled = nfc != null && nfc.isEnabled();
        }

        busy = false;
        try {
            bindCardService();
        } catch (NullPointerException ignore) {
            // device service could not be resolved
        }
    }

    void playErrorBeep() {
        if (errorBeep != null) {
            errorBeep.start();
        }
    }

    private void bindCardService() throws NullPointerException {
        SdkLog.info(TAG, "bindService:");
        Intent intent = new Intent();
        intent.setAction("topwise_cloudpos_device_service");
        // When resolveServiceIntent returns null, this copy constructor throws
        // NullPointerException, which onResume catches; a missing or ambiguous service therefore
        // just leaves the readers unbound.
        intent = new Intent(resolveServiceIntent(intent));
        // The interfaces arrive later through serviceConnection.onServiceConnected, not from this
        // call.
        if (contextRef.get().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            SdkLog.info(TAG, "successfully bound to the service");
        }
    }

    private void startEmvIcRead() {
        readEmvCard(new CardApduChannel(iccard), 1);
    }

    private void startEmvRfRead() {
        if (rfCard == null) {
            return;
        }
        // The contactless reader may already be nulled by a disconnect, so it is checked first.
        readEmvCard(new CardApduChannel(rfCard), 2);
    }

    /**
     * Clearing the flag ends the polling loop at its next check. Resetting the mode to 0 keeps a
     * later onDeviceConnected from turning detection back on.
     */
    @Override
    public void stopDetection() {
        detectionEnabled = false;
        setSmartCardMode(0);
    }

    /**
     * The same listener receives the end-of-write notice from writeCard and connection changes
     * forwarded by resultDispatcher.
     */
    @Override
    public void setCardStateListener(StateListener listener) {
        this.cardWriteListener = listener;
        this.resultDispatcher.setConnectionListener(listener::onStateChanged);
    }

    /**
     * Replaces the base setter and hands the listener only to resultDispatcher, so the base
     * eventListener field is not set through this path.
     */
    @Override
    public void setEventListener(ProgressCallback listener) {
        this.resultDispatcher.setProgressListener(listener);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                AidlDeviceService serviceManager = AidlDeviceService.Stub.asInterface(service);
                BluePOSWrapper.this.onDeviceConnected(serviceManager);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Every interface is dropped and the loop flag cleared; a check that still reaches a
            // null reader catches the resulting NullPointerException.
            BluePOSWrapper.this.looping = false;
            BluePOSWrapper.this.iccard = null;
            BluePOSWrapper.this.rfCard = null;
            BluePOSWrapper.this.printer = null;
            BluePOSWrapper.this.magCard = null;
            BluePOSWrapper.this.led = null;
            BluePOSWrapper.this.system = null;
        }
    };

    /**
     * Takes each hardware interface from the service, then wakes a pending print, records and
     * reports the hardware version, and restarts polling when a mode was already chosen.
     */
    private void onDeviceConnected(AidlDeviceService serviceManager) {
        try {
            iccard = AidlICCard.Stub.asInterface(serviceManager.getInsertCardReader());
            rfCard = AidlRFCard.Stub.asInterface(serviceManager.getRFIDReader());
            magCard = AidlMagCard.Stub.asInterface(serviceManager.getMagCardReader());
            if (magCard != null) {
                if (magCardListener != null) {
                    magCardListener.onToggle(true);
                }
            }
            printer = AidlPrinter.Stub.asInterface(serviceManager.getPrinter());
            if (printer != null) {
                synchronized (lock) {
                    // Both waiting print tasks run on the single-thread ioExecutor, so at most one
                    // is waiting and a single notify is enough.
                    lock.notify();
                }
            }
            system = AidlSystem.Stub.asInterface(serviceManager.getSystemService());
            if (system != null) {
                String hardWareVersion = system.getHardWireVersion();
                SdkLog.debug(TAG, "system.getHardWireVersion() " + hardWareVersion);
                int version = readHardwareVersion();
                hardWireVersion = version;
                if (hardwareVersionListener != null) {
                    hardwareVersionListener.onResult(version);
                }
            }
            // A mode set before the service connected turns detection on here, so polling starts
            // as soon as readers exist.
            if (smartCardMode > 0) {
                detectionEnabled = true;
            }
            if (detectionEnabled) {
                startPolling();
            }
        } catch (RemoteException e) {
            SdkLog.info(TAG, "onDeviceConnected:iccard:open", e);
        }
    }

    /**
     * Turns the implicit action into an explicit component, which bindService needs on current
     * Android. It returns null unless exactly one service matches.
     */
    private Intent resolveServiceIntent(Intent intent) {
        List<ResolveInfo> resolveInfos = contextRef.get().getPackageManager().queryIntentServices(
                intent, 0);
        if (resolveInfos == null || resolveInfos.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfos.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        Intent resolvedIntent = new Intent(intent);
        resolvedIntent.setComponent(component);
        return resolvedIntent;
    }

    @Override
    public void onExtrasDone(List<Pair<String, String>> details) {
        if (printer != null) {
            new TopwisePrinterWrapper(printer).printPairs(details);
        }
    }

    @Override
    public void onFinished() {
        if (printer != null) {
            // When the finish event arrives, only a test page is printed, and only if a printer is
            // connected.
            new TopwisePrinterWrapper(printer).printTestPage();
        }
    }

    @Override
    public void onCompactReceiptDone(ReceiptData data) {
        if (printer == null) {
            SdkLog.warn(TAG, "printAdditionItemReceipt:Print device not available");
            return;
        }
        new TopwisePrinterWrapper(printer).printAdditionItemReceipt(data);
    }

    void setSlowPolling(boolean slowPolling) {
        this.slowPolling = slowPolling;
    }

    /**
     * Passes only when more than delay ms have passed since the previous call, and it records the
     * current time on every call. With delay 200, calls at 0 and 500 pass; calls at 0, 150 and 300
     * fail at 150 and 300, because each gap is 150.
     */
    synchronized boolean isTimeToCheck(long delay) {
        long currentTimeMillis = System.currentTimeMillis();
        if (lastCheckTime == -1) {
            lastCheckTime = currentTimeMillis;
            return true;
        }
        if ((currentTimeMillis - lastCheckTime) > delay) {
            lastCheckTime = currentTimeMillis;
            return true;
        }
        lastCheckTime = currentTimeMillis;
        return false;
    }

    /**
     * Alternates between checks, starting with contactless. With 250 ms sleeps, each reader is
     * checked every 500 ms, offset by 250. On old hardware with slowPolling, the contact check is
     * skipped and the sleep is 500 ms, so contactless runs every 1000 ms. While busy is set, no
     * check runs and the phase does not advance.
     */
    private class NfcStatusThread extends Thread {

        private int phase = 0;

        @Override
        public void run() {
            SdkLog.info(TAG, "NFCStatusThread:started");
            // The LED is switched on for as long as the loop runs and switched off after it ends.
            if (led != null) {
                try {
                    led.setLed(1, true);
                } catch (RemoteException e) {
                    SdkLog.warn(TAG, e);
                }
            }

            // The loop ends when polling is stopped, detection is disabled, or a newer thread
            // replaces this one.
            while (looping && detectionEnabled && statusThread == this) {
                if (!busy) {
                    if (phase == 0) {
                        phase = 1;
                        checkRfCard();
                    } else {
                        phase = 0;
                        if (isNewHardware() || !slowPolling) {
                            checkIcCard();
                        }
                    }
                }

                try {
                    if (!slowPolling || isNewHardware()) {
                        sleep(250);
                    } else {
                        sleep(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (led != null) {
                try {
                    led.setLed(1, false);
                } catch (RemoteException e) {
                    SdkLog.warn(TAG, e);
                }
            }
            SdkLog.info(TAG, "NFCStatusThread:done");
            // Cleared so the next loop does not start blocked; a thread replaced by a newer one
            // leaves busy to that thread.
            if (statusThread == null || statusThread == this) {
                busy = false;
            }
        }
    }

    /**
     * Prints at once when the printer is connected. Otherwise a task on ioExecutor waits up to
     * 5000 ms for onDeviceConnected's notify, then prints only if the printer has appeared. If the
     * printer connects before the wait begins, the task still prints after the full timeout
     * because it rechecks the field.
     */
    @Override
    public void onExtras(final List<Pair<String, String>> details) {
        if (printer != null) {
            onExtrasDone(details);
        } else {
            ioExecutor.execute(() -> {
                synchronized (lock) {
                    try {
                        lock.wait(5000);
                        if (printer != null) {
                            onExtrasDone(details);
                        }
                    } catch (InterruptedException e) {
                        SdkLog.warn(TAG, e);
                    }
                }
            });
        }
    }

    /**
     * Uses the same wait-for-printer path as onExtras, for the compact receipt.
     */
    @Override
    public void onCompactReceipt(ReceiptData data) {
        if (printer != null) {
            onCompactReceiptDone(data);
        } else {
            ioExecutor.execute(() -> {

                synchronized (lock) {
                    try {
                        lock.wait(5000);
                        if (printer != null) {
                            onCompactReceiptDone(data);
                        }
                    } catch (InterruptedException e) {
                        SdkLog.warn(TAG, e);
                    }
                }
            });
        }
    }

    /**
     * Unlike onExtras and onCompactReceipt, the full and short receipts are dropped with a warning
     * when no printer is connected.
     */
    @Override
    public void onFullReceiptWithExtras(RequestConfig config, List<Pair<String, String>> details) {
        if (printer == null) {
            SdkLog.warn(TAG, "printReceiptAndPairs:Print device not available");
            return;
        }
        new TopwisePrinterWrapper(printer).printReceiptAndPairs(config, details);
    }

    @Override
    public void onFullReceipt(RequestConfig config) {
        if (printer != null) {
            new TopwisePrinterWrapper(printer).printReceipt(config);
        } else {
            SdkLog.warn(TAG, "printReceipt:Print device not available");
        }
    }

    @Override
    public void onShortReceipt(ReceiptConfig data) {
        if (printer == null) {
            SdkLog.warn(TAG, "printRPReceipt:Print device not available");
            return;
        }
        new TopwisePrinterWrapper(printer).printRPReceipt(data);
    }

    /**
     * Stores the mode and starts polling only if detection was off; an already running loop picks
     * up the new mode at its next card check.
     */
    @Override
    public void onCardDetected(int smartCardMode) {
        SdkLog.info(TAG, "detectRavkav");
        this.smartCardMode = smartCardMode;
        if (!detectionEnabled) {
            detectionEnabled = true;
            startPolling();
        }
    }

    @Override
    public void stopSearch() {
        magReader.stopSearch();
    }

    @Override
    public void searchMagCard(CardDataCallback cardDataCallback) {
        magReader.searchMagCard(cardDataCallback);
    }

    @Override
    public void searchMagCard(CardDataCallback cardDataCallback, boolean isTop) {
        magReader.searchMagCard(cardDataCallback, isTop);
    }

    /**
     * Set by readEmvCard for each EMV read, so onPause can abort the current one.
     */
    ApduTransceiver emvReader;

    /**
     * Replays a version already read, possibly by an earlier instance, because the connection that
     * reports it may have happened before this listener was set.
     */
    @Override
    public void setHardwareVersionListener(IntCallback callback) {
        super.setHardwareVersionListener(callback);
        if (hardWireVersion > 0) {
            if (callback != null) {
                callback.onResult(hardWireVersion);
            }
        }
    }

    @Override
    public void installApp(String path) {
        try {
            // Install errors and completion are only logged; the caller gets no result.
            system.installApp(path, new InstallAppObserver.Stub() {
                @Override
                public void onInstallError(int error) throws RemoteException {
                    SdkLog.info("BluePOSWrapper", "onInstallError");
                }

                @Override
                public void onInstallFinished() throws RemoteException {
                    SdkLog.info("BluePOSWrapper", "onInstallFinished");
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The synchronized method only queues work; the write runs on comExecutor. A failure to select
     * the card application notifies the state listener, clears busy and returns. Any other
     * exception becomes result 4. Otherwise the writer's result goes to writeResultListener.
     */
    private synchronized void writeCard(final TopwiseCardWrapper<?> cardWrapper) {
        SdkLog.info(TAG, "doCardWrite");
        final RavKavWriter writer = new RavKavWriter();
        comExecutor.execute(() -> {
            SdkLog.debug(TAG, "doCardWrite:comExecutor:start");
            int result;
            try {
                resultDispatcher.sendMessage(resultDispatcher.obtainMessage(-2));
                result = writer.writeUsingWebService(resultDispatcher, webServiceUrl, cardWrapper);
            } catch (RavKavSelectApplicationException e) {
                SdkLog.warn(TAG, e);

                if (cardWriteListener != null) {
                    if (handler != null) {
                        handler.post(() -> cardWriteListener.onStateChanged(false));
                    }
                }
                busy = false;
                return;
            } catch (Exception e) {
                SdkLog.error(TAG, "doCardWrite", e);
                result = 4;
            }
            if (writeResultListener != null) {
                if (handler != null) {
                    int finalResult = result;
                    handler.post(() -> writeResultListener.onResult(finalResult));
                }
                // This test sits inside the listener check, so results 9000 and 9001 stop
                // detection only when a write listener is set.
                if (result == 9000 || result == 9001) {
                    detectionEnabled = false;
                }
            }
            if (cardWriteListener != null) {
                if (handler != null) {
                    handler.post(() -> cardWriteListener.onStateChanged(false));
                }
            }
            SdkLog.debug(TAG, "doCardWrite:comExecutor:end");
        });
    }

    /**
     * Reports the connection opening, then reads on comExecutor. On success it sets mode 10,
     * clears busy and posts the found cards. After a read error it clears busy only 1.5 s later,
     * so the poller pauses before retrying the same card with the mode unchanged. Connection
     * closed is posted in both handled cases.
     */
    private synchronized void readCard(final TopwiseCardWrapper<?> cardWrapper, int card) {
        SdkLog.info(TAG, "doCardRead");
        if (progressListener != null) {
            if (handler != null) {
                handler.post(() -> progressListener.onConnectionChanged(true));
            }
        }
        comExecutor.execute(() -> {
            final RavKavReader reader = new RavKavReader();
            try {
                reader.readCard(cardWrapper);
                smartCardMode = 10;
                busy = false;
                // The list held in the CalypsoApp storage is passed on as that field's reference.
                ArrayList cards = CalypsoApp.getInstance()
                        .getRavKavCardStorage()
                        .ravKavObjects;
                if (readListener != null && cards != null) {
                    if (handler != null) {
                        handler.post(() -> readListener.onCardsFound(cards, card));
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                SdkLog.verbose(TAG, "reader.readCard(iccard)", e);
                if (handler != null) {
                    handler.postDelayed(() -> busy = false, 1500);
                }
            } catch (RavKavReadException e) {
                SdkLog.verbose(TAG, "reader.readCard(iccard)", e);
                if (handler != null) {
                    handler.postDelayed(() -> busy = false, 1500);
                }
            }
            if (progressListener != null) {
                if (handler != null) {
                    handler.post(() -> progressListener.onConnectionChanged(false));
                }
            }
        });
    }

    /**
     * Runs the EMV parser over the card channel on comExecutor. Mode becomes 10 only when parsed
     * data with a non-null a() comes back; otherwise the mode stays as it was and the card can be
     * read again at the next check. busy is cleared after a parse or a CommunicationException.
     */
    private synchronized void readEmvCard(final CardApduChannel cardWrapper, int card) {
        SdkLog.info(TAG, "doEMVCardRead");
        comExecutor.execute(() -> {
            SdkLog.debug(TAG, "doEMVCardRead:comExecutor:start");

            emvReader = new ApduTransceiver(cardWrapper);
            com.pro100svitlo.creditCardNfcReader.parser.a parser =
                    new com.pro100svitlo.creditCardNfcReader.parser.a(emvReader, true);
            try {
                com.pro100svitlo.creditCardNfcReader.model.c emvData = parser.c();
                if (emvData != null && emvData.a() != null) {
                    smartCardMode = 10;
                }
                busy = false;
                // The handler is copied to a local so that the null check and the post use the
                // same reference even if onDestroy clears the field meanwhile.
                final Handler h = handler;
                if (h != null) {
                    h.post(() -> {
                        if (emvListener != null) {
                            emvListener.onCardRead(emvData, card);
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
}
