/*
 * Holds the state shared by the PAX wrapper variants: smart-card mode and activity flags, the
 * reader tag, and the callbacks that card and print results go to. It also has device checks based
 * on Build fields. Subclasses implement detection and listener setup, and as a LifecycleObserver
 * an implementation can react to lifecycle events through annotated methods.
 */
package co.evmetec.sdk.poswrapper.pax;

import android.os.Build;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.poswrapper.common.CardDataCallback;
import co.evmetec.sdk.poswrapper.common.ProgressCallback;
import co.evmetec.sdk.poswrapper.common.ReceiptPrinterCallback;
import co.evmetec.sdk.poswrapper.common.RavKavCallback;
import co.evmetec.sdk.poswrapper.common.ConnectionCallback;
import co.evmetec.sdk.poswrapper.common.IntCallback;

public abstract class PaxPOSWrapperAbs implements LifecycleObserver, ReceiptPrinterCallback {

    @Nullable
    co.evmetec.sdk.poswrapper.common.CardReadCallback emvCallback;

    /**
     * True by default; lets contact cards be polled even in modes 1 and 2.
     */
    boolean smartCardEnabled = true;
    /**
     * Selects what a detected card triggers; at 0 the PAX wrapper does not restart polling on
     * resume.
     */
    int smartCardMode = 0;
    RavKavCallback cardListener;

    boolean smartCardActive;

    @Nullable
    String readerTag;

    @Nullable
    IntCallback printListener;

    @Nullable
    co.evmetec.sdk.poswrapper.common.BooleanCallback detectionCallback;

    /**
     * True only when the manufacturer is PAX and the model string is exactly A920.
     */
    public static boolean isA920Device() {
        return isPaxDevice() && "A920".equals(Build.MODEL);
    }

    public static boolean isPaxDevice() {
        return "PAX".equals(Build.MANUFACTURER);
    }

    public abstract void startSmartCardDetection(int mode);

    public abstract void stopSmartCardDetection();

    /**
     * Only stores the mode; it neither starts nor stops polling.
     */
    public void setSmartCardMode(int mode) {
        SdkLog.verbose("PaxPOSWrapperAbs", "setSmartCardMode " + mode);
        smartCardMode = mode;
    }

    public void setCardListener(RavKavCallback cardListener) {
        this.cardListener = cardListener;
    }

    public void setPrintListener(IntCallback printListener) {
        this.printListener = printListener;
    }

    public void setEmvCallback(co.evmetec.sdk.poswrapper.common.CardReadCallback emvCallback) {
        this.emvCallback = emvCallback;
    }

    public abstract void startMagneticCardSearch(CardDataCallback cardDataCallback);

    public abstract void stopMagneticCardSearch();

    public abstract void setReaderListener(ProgressCallback progressCallback);

    public abstract void setStatusListener(ConnectionCallback connectionCallback);

    public void setDetectionCallback(co.evmetec.sdk.poswrapper.common.BooleanCallback detectionCallback) {
        this.detectionCallback = detectionCallback;
    }

}
