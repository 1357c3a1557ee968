/*
 * Base type for the Urovo wrappers. It holds the name, the flags, the smart-card mode and the
 * callbacks set by the caller, and declares the connect, transaction and response operations that
 * subclasses implement. The lifecycle hooks are empty for subclasses to override. A static bounded
 * queue of client names is shared by all instances, and isIdle is true only while it is empty, so
 * each registerClient must be matched by an unregisterClient. The device checks read
 * Build.MANUFACTURER and Build.MODEL.
 */
package co.evmetec.sdk.poswrapper.urovo;

import android.os.Build;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.poswrapper.common.ConnectionCallback;
import co.evmetec.sdk.poswrapper.common.CardReadCallback;
import co.evmetec.sdk.poswrapper.common.IntCallback;
import co.evmetec.sdk.poswrapper.common.ProgressCallback;
import co.evmetec.sdk.poswrapper.common.RavKavCallback;
import co.evmetec.sdk.poswrapper.common.ReceiptPrinterCallback;
import co.evmetec.sdk.poswrapper.common.BooleanCallback;
import co.evmetec.sdk.poswrapper.common.CardDataCallback;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public abstract class UrovoPOSWrapperAbs
        implements DefaultLifecycleObserver, ReceiptPrinterCallback {
    /**
     * Holds at most 10 names, and add throws IllegalStateException when it is full. A name
     * registered twice is stored twice, so it needs two unregisterClient calls before isIdle turns
     * true.
     */
    private static final BlockingQueue<String> activeClients = new ArrayBlockingQueue<String>(10);
    /**
     * Package-private so that UrovoPOSWrapperBuilder can fill these fields directly after
     * construction.
     */
    String name;
    boolean enabled = true;
    boolean cardReaderEnabled;
    /**
     * The builder treats any nonzero mode as turning the card reader on.
     */
    int smartCardMode = 0;

    RavKavCallback callback;
    IntCallback statusListener;
    CardReadCallback dataListener;
    BooleanCallback requestListener;

    public static boolean isSmartCardTerminal() {
        // True only on a UBX-made device whose model string contains i9100.
        return isUrovoDevice() && Build.MODEL.contains("i9100");
    }

    public static boolean isIdle() {
        return activeClients.isEmpty();
    }

    public static boolean isUrovoDevice() {
        // The manufacturer must match exactly (a case-sensitive equals), while the model only
        // needs to contain i9100.
        return "UBX".equals(Build.MANUFACTURER) && Build.MODEL.contains("i9100");
    }

    public void setSmartCardMode(final int mode) {
        SdkLog.debug("UrovoPOSWrapperAbs", "setSmartCardMode " + mode);
        // Unlike the builder's setter, this does not touch cardReaderEnabled.
        this.smartCardMode = mode;
    }

    public void setCallback(final RavKavCallback callback) {
        this.callback = callback;
    }

    public static void registerClient(final String clientName) {
        // Throws IllegalStateException once 10 names are registered.
        activeClients.add(clientName);
    }

    public void setStatusListener(final IntCallback statusListener) {
        this.statusListener = statusListener;
    }

    public void setDataListener(final CardReadCallback dataListener) {
        this.dataListener = dataListener;
    }

    public void setRequestListener(final BooleanCallback requestListener) {
        this.requestListener = requestListener;
    }

    public static void unregisterClient(final String clientName) {
        // Removes one occurrence only; an unknown name leaves the queue unchanged.
        activeClients.remove(clientName);
    }

    public abstract void setReaderTimeout(final int timeout);

    public abstract void startTransaction(CardDataCallback transactionRequest);

    public abstract void processResponse(ProgressCallback response);

    public abstract void processError(ConnectionCallback errorResponse);

    @Override
    public void onCreate(final LifecycleOwner owner) {

    }

    @Override
    public void onStart(final LifecycleOwner owner) {

    }

    @Override
    public void onResume(final LifecycleOwner owner) {

    }

    @Override
    public void onPause(final LifecycleOwner owner) {

    }

    @Override
    public void onStop(final LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(final LifecycleOwner owner) {

    }

    public abstract void connect();
    public abstract void disconnect();
}
