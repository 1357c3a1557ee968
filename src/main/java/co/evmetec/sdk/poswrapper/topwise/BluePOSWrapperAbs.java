/*
 * Holds the listener fields, web service address and card-mode state that BluePOSWrapper reads
 * while polling and reporting results. The setters only store references, and the subclass decides
 * when each listener is called. Detection, card-state listening and app install are left abstract
 * for the subclass to implement.
 */
package co.evmetec.sdk.poswrapper.topwise;

import android.os.Build;

import androidx.lifecycle.DefaultLifecycleObserver;

import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.poswrapper.common.BooleanCallback;
import co.evmetec.sdk.poswrapper.common.CardReadCallback;
import co.evmetec.sdk.poswrapper.common.ConnectionCallback;
import co.evmetec.sdk.poswrapper.common.IntCallback;
import co.evmetec.sdk.poswrapper.common.ProgressCallback;
import co.evmetec.sdk.poswrapper.common.RavKavCallback;
import co.evmetec.sdk.poswrapper.common.ReceiptPrinterCallback;

public abstract class BluePOSWrapperAbs
        implements DefaultLifecycleObserver, MagReader, ReceiptPrinterCallback {
    private static final String TAG = "BluePOSWrapper";
    String webServiceUrl;
    ToggleListener magCardListener;
    RavKavCallback readListener;
    ConnectionCallback progressListener;
    IntCallback writeResultListener;
    ProgressCallback eventListener;
    BooleanCallback commonListener;
    CardReadCallback emvListener;
    /**
     * Fully qualified because an IntCallback from the common package is also imported; this one
     * receives the hardware version.
     */
    co.evmetec.sdk.poswrapper.topwise.IntCallback hardwareVersionListener;
    /**
     * 0 - not scanning
     * 1 - card read
     * 2 - card write
     * 4 - EMV card read
     */
    int smartCardMode = 0;
    /**
     * Together with the subclass loop flag, keeps the polling thread running. onCardDetected and
     * onDeviceConnected set it; stopDetection and a write ending in 9000 or 9001 clear it.
     */
    boolean detectionEnabled;

    public static boolean isTopwiseDevice() {
        // Compared exactly, with case, against the platform's manufacturer string.
        return "topwise".equals(Build.MANUFACTURER);
    }

    public void setMagCardListener(ToggleListener magCardListener) {
        this.magCardListener = magCardListener;
    }

    /**
     * 1: Read card
     * 2: Write card
     * 0: Disable smart card
     */
    public void setSmartCardMode(int mode) {
        // The new mode takes effect at the next card check of a running poller; the subclass also
        // dispatches mode 4, and mode 10, which it sets after a read, matches no handler.
        SdkLog.verbose(TAG, "setSmartCardMode " + mode);
        this.smartCardMode = mode;
    }

    /**
     * @param listener this is called each time when any Calypso card is read
     */
    public void setReadListener(RavKavCallback listener) {
        this.readListener = listener;
    }

    public void setReadResultListener(ConnectionCallback listener) {
        progressListener = listener;
    }

    public void setWriteResultListener(IntCallback listener) {
        writeResultListener = listener;
    }

    /**
     * BluePOSWrapper overrides this setter and sends the listener to its dispatcher instead of
     * this field.
     */
    public void setEventListener(ProgressCallback listener) {
        eventListener = listener;
    }

    public void setCommonListener(BooleanCallback listener) {
        this.commonListener = listener;
    }

    public void setEmvListener(CardReadCallback listener) {
        this.emvListener = listener;
    }

    public void setHardwareVersionListener(co.evmetec.sdk.poswrapper.topwise.IntCallback listener) {
        this.hardwareVersionListener = listener;
    }

    public abstract void onCardDetected(int smartCardMode);

    public abstract void setCardStateListener(StateListener callback);

    public abstract void installApp(String path);

    public abstract void stopDetection();
}
