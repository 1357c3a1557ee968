/*
 * Started service that prints purchase history entries in the background. Each start intent adds
 * its historyPrintOption extra to a concurrent queue and posts a message to a handler on a
 * background HandlerThread. The handler waits until printerBusy clears, either when the printer
 * service connects or when a start finds the printer ready. It then turns each queued entry into
 * key-value rows, prints them, broadcasts a local co.evmetec.print.background intent, and stops
 * the service.
 */
package co.evmetec.sdk.poswrapper.sunmi;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.database.entity.PurchaseHistoryPrintOption;
import co.evmetec.sdk.repo.DataRepository;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Prints queued purchase history entries on the Sunmi printer in the background.
 */
public class SunmiPrintHistoryService extends Service {

    private final static String TAG = "SunmiPrintHistoryService";
    private Looper serviceLooper;
    private PrintHandler handler;
    private Queue<PurchaseHistoryPrintOption> pendingPurchases;
    /**
     * Starts true in onCreate and is only ever cleared afterwards. It is volatile because the
     * handler thread polls it while other methods clear it.
     */
    private volatile boolean printerBusy;
    /**
     * Set and cleared by printerCallback; entries polled while it is null leave the queue without
     * printing.
     */
    private SunmiPrinterService printerService;

    @Override
    public void onCreate() {
        super.onCreate();
        printerBusy = true;
        pendingPurchases = new ConcurrentLinkedQueue<>();
        // Messages are handled in order on this single thread, so the sleep loop in handleMessage
        // holds back later messages rather than the main thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", THREAD_PRIORITY_BACKGROUND);
        thread.start();

        serviceLooper = thread.getLooper();
        handler = new PrintHandler(serviceLooper);
        bindPrinterService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the handler thread, and messages still waiting are not handled.
        serviceLooper.quit();
        try {
            InnerPrinterManager.getInstance().unBindService(getBaseContext(), printerCallback);
        } catch (InnerPrinterException e) {
            SdkLog.warn(TAG, e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            PurchaseHistoryPrintOption purchaseHistoryPrintOption = intent.getParcelableExtra("historyPrintOption");
            pendingPurchases.add(purchaseHistoryPrintOption);
        } else {
            SdkLog.verbose(TAG, "onStartCommand:intent == null");
        }

        // A message is posted even when the intent is null, so that start still ends in a
        // broadcast and stopSelf.
        Message msg = handler.obtainMessage();
        handler.sendMessage(msg);

        if (SunmiPOSWrapperAbs.isPrinterReady(getBaseContext())) {
            printerBusy = false;
        }

        return START_STICKY_COMPATIBILITY;
    }

    private DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    private void bindPrinterService() {
        try {
            InnerPrinterManager.getInstance().bindService(getBaseContext(), printerCallback);
        } catch (InnerPrinterException e) {
            SdkLog.warn(TAG, e);
        }
    }

    private final InnerPrinterCallback printerCallback = new InnerPrinterCallback() {

        @Override
        protected void onConnected(SunmiPrinterService service) {
            SdkLog.verbose(TAG, "innerPrinterCallback:onConnected");
            printerService = service;
            printerBusy = false;
        }

        @Override
        protected void onDisconnected() {
            SdkLog.verbose(TAG, "innerPrinterCallback:onDisconnect");
            printerService = null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final class PrintHandler extends Handler {

        public PrintHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // wait until the printer is ready
            while (printerBusy) {
                // Polls once per second with no time limit; an interrupt is logged and the wait
                // continues.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            while (pendingPurchases.size() > 0) {
                // render and print each queued option
                PurchaseHistoryPrintOption historyPrintOption = pendingPurchases.poll();
                // The settings repository turns each request into printable rows; a null result
                // skips printing for that request.
                List<Pair<String, String>> rows = getRepository().getSettingsRepo().buildPrintLines(historyPrintOption);
                if (rows != null && printerService != null) {
                    // A new helper per entry queries the paper type from the service again each
                    // time.
                    new SunmiPrintHelper(printerService).printPairs(rows);
                }
            }

            // notify listeners that background printing has finished
            Intent intent = new Intent("co.evmetec.print.background");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);

            // Called at the end of every handled message, including ones that found the queue
            // already empty.
            stopSelf();
        }
    }
}
