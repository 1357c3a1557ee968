package co.evmetec.sdk.poswrapper.sunmi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;

import co.evmetec.sdk.ReceiptConfig;
import co.evmetec.sdk.ReceiptData;
import co.evmetec.sdk.RequestConfig;
import co.evmetec.sdk.poswrapper.common.CardDataCallback;
import co.evmetec.sdk.poswrapper.common.ConnectionCallback;
import co.evmetec.sdk.poswrapper.common.IntCallback;
import co.evmetec.sdk.poswrapper.common.ProgressCallback;
import co.evmetec.sdk.poswrapper.common.ReceiptPrinterCallback;
import co.evmetec.sdk.poswrapper.common.RavKavCallback;

import java.util.List;

/**
 * A Sunmi terminal's card readers and printer (SunmiPOSWrapper), or nothing on other devices
 * (SunmiPOSWrapperEmpty). SunmiPOSWrapperBuilder picks one and sets the fields below.
 */
public abstract class SunmiPOSWrapperAbs implements DefaultLifecycleObserver, ReceiptPrinterCallback {
    private static final String PAY_SERVICE_PACKAGE = "com.sunmi.pay.hardware_v3";
    private static final String PRINTER_SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";

    public boolean logEnabled;
    public boolean forceDebug;
    /** The card-write service id the writer opens its transaction with. */
    public String ravKavConfig;
    /** 0 off, 1 read, 2 write, 4 EMV read, 5 auth test. */
    public int smartCardMode;
    /** A card detection is armed and its result not yet delivered. */
    public boolean smartCardPending;
    public boolean magneticEnabled;
    public CardReadListener cardReadListener;
    public IntCallback writeCallback;
    public RavKavCallback ravKavCallback;

    public static boolean isSunmiDevice(Context context) {
        return "SUNMI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean hasPayHardware(Context context) {
        return isSunmiDevice(context) && isInstalled(context, PAY_SERVICE_PACKAGE);
    }

    public static boolean isPrinterReady(Context context) {
        return isSunmiDevice(context) && isInstalled(context, PRINTER_SERVICE_PACKAGE);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The card-write result (9000 / 9001 written, else the failure code), as the write screens set it. */
    public void setWriteResultListener(IntCallback writeCallback) {
        this.writeCallback = writeCallback;
    }

    /** The Rav-Kav card read, with its reader (1 contact, 2 contactless), as the main screens set it. */
    public void setRavKavCallback(RavKavCallback ravKavCallback) {
        this.ravKavCallback = ravKavCallback;
    }

    public abstract void stopSmartCard();

    public abstract void setSmartCardMode(int mode);

    public abstract void searchBothMagneticAndEmv(@NonNull CardDataCallback cardCallback, @NonNull CardReadListener cardReadListener);

    public abstract void addEventListener(@NonNull ProgressCallback callback);

    public abstract void setProgressListener(@NonNull ConnectionCallback listener);

    public abstract void onFinished();

    public abstract void onExtrasDone(List<Pair<String, String>> pairs);

    public abstract void onExtras(List<Pair<String, String>> pairs);

    public abstract void onFullReceipt(RequestConfig requestConfig);

    public abstract void onFullReceiptWithExtras(RequestConfig requestConfig, List<Pair<String, String>> pairs);

    public abstract void onShortReceipt(ReceiptConfig ticket);

    public abstract void onCompactReceiptDone(ReceiptData receiptData);

    public abstract void onCompactReceipt(ReceiptData receiptData);
}
