/*
 * Each start command queues the intent's PurchaseHistoryPrintOption and posts a message to a
 * background HandlerThread. The handler sleeps while printerPending is set. It then drains the
 * queue, turning each option into key/value lines through the settings repository and printing
 * them with PaxPOSPrintHelper.printDetails. Afterwards it sends the local broadcast
 * "co.evmetec.print.background" and stops the service. The printer is fetched, and printerPending
 * cleared, only when isA920Device is true.
 */
package co.evmetec.sdk.poswrapper.pax;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.database.entity.PurchaseHistoryPrintOption;
import co.evmetec.sdk.repo.DataRepository;

import com.pax.dal.IPrinter;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Service that prints queued purchase history details on a separate handler thread.
 */

public class PaxPrintHistoryService extends Service {
    private static final String TAG = "PaxPrintHistoryService";
    private IPrinter printer;
    /**
     * Volatile because onStartCommand writes it on the main thread while handleMessage polls it on
     * the handler thread. It is cleared only when isA920Device() is true, and until then the
     * handler keeps sleeping.
     */
    private volatile boolean printerPending = true;


    /**
     * A concurrent queue because onStartCommand adds on the main thread and the handler polls on
     * its own thread. An intent without the extra gives null, which ConcurrentLinkedQueue.add
     * rejects with NullPointerException.
     */
    private Queue<PurchaseHistoryPrintOption> printQueue = new ConcurrentLinkedQueue<>();
    private Looper serviceLooper;
    private ServiceHandler handler;

    @Override
    public void onCreate() {
        super.onCreate();

        // Background priority keeps the one-second wait loop and the printing off the main thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        serviceLooper = thread.getLooper();
        handler = new ServiceHandler(serviceLooper);
        initPrinter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the handler thread and discards any messages still pending.
        serviceLooper.quit();
        printer = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SdkLog.debug(TAG, "onStartCommand");

        if (intent != null) {
            PurchaseHistoryPrintOption historyPrintOption = intent.getParcelableExtra("historyPrintOption");
            printQueue.add(historyPrintOption);
        } else {
            SdkLog.verbose(TAG, "onStartCommand:intent == null");
        }
        // Every start command posts one message, even with a null intent. Each message drains the
        // whole queue, so a later message may find it empty and still broadcast and call stopSelf.
        Message msg = handler.obtainMessage();
        handler.sendMessage(msg);

        // Clearing the flag after posting still works, because the handler rechecks it every
        // second.
        if (PaxPOSWrapperAbs.isA920Device()) {
            printerPending = false;
        }
        // Under this return value the system may restart the service with a null intent, which the
        // branch above only logs.
        return Service.START_STICKY_COMPATIBILITY;
    }


    private void initPrinter() {
        try {
            if (PaxPOSWrapperAbs.isA920Device()) {
                // On failure the exception is logged and printer stays null, so queued items are
                // later skipped without printing.
                printer = NeptuneLiteUser.getInstance().getDal(getBaseContext()).getPrinter();
            }

        } catch (Exception e) {
            SdkLog.warn(TAG, e);
        }
    }


    private DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            SdkLog.debug(TAG, "ServiceHandler:handleMessage");

            //wait for processing and printer to become available
            while (printerPending) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    SdkLog.warn(TAG, e);
                }
            }

            SdkLog.debug(TAG, "ServiceHandler:handleMessage:toProcess.size()" + printQueue.size());
            // Items added while draining are also printed in this pass.
            while (printQueue.size() > 0) {
                PurchaseHistoryPrintOption historyPrintOption = printQueue.poll();

                List<Pair<String, String>> details = getRepository().getSettingsRepo().buildPrintLines(historyPrintOption);
                // Options that give no lines, or a missing printer, are dropped without output.
                if (details != null && printer != null) {
                    // printDetails prints synchronously on this thread, so items come out in queue
                    // order.
                    new PaxPOSPrintHelper(printer).printDetails(details);
                }
            }
            Intent intent = new Intent("co.evmetec.print.background");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
