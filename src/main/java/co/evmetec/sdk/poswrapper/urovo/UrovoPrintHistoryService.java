/*
 * Each start intent adds its PurchaseHistoryPrintOption extra to a concurrent queue and posts one
 * message to a background HandlerThread. The handler sleeps in one-second steps until waiting is
 * cleared, which only happens on a smart-card terminal. It then turns each queued option into
 * key/value lines through the settings repository and hands them to a UrovoPrintHelper. The
 * printer is opened once in onCreate and registered as a client in the shared UrovoPOSWrapperAbs
 * list. onDestroy unregisters it and closes the printer only if no other client remains.
 */
package co.evmetec.sdk.poswrapper.urovo;

import android.app.Service;
import android.content.Intent;
import android.device.PrinterManager;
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

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Prints purchase-history entries queued by start intents on a background HandlerThread. It then
 * broadcasts "co.evmetec.print.background" and stops itself.
 */
public class UrovoPrintHistoryService extends Service {
    /** While set, the handler waits before printing. */
    private volatile boolean waiting;

    private Queue<PurchaseHistoryPrintOption> printQueue;

    private Looper looper;
    private PrintHandler handler;
    private PrinterManager printerManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts out set, so a message posted before the terminal check sleeps instead of
        // printing.
        waiting = true;
        printQueue = new ConcurrentLinkedQueue<>();

        // All PrintHandler messages run one at a time on this thread's looper, never on the main
        // thread.
        final HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        handler = new PrintHandler(looper);

        startPrinter();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting discards any messages the handler has not yet run.
        looper.quit();
        UrovoPOSWrapperAbs.unregisterClient("UrovoPrintHistoryService");
        // If another client is still registered, the shared printer stays open.
        if(UrovoPOSWrapperAbs.isIdle()) {
            if(printerManager != null) {
                printerManager.close();
            }
        }
        printerManager = null;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if(intent != null) {
            final PurchaseHistoryPrintOption parcelable = intent.getParcelableExtra("historyPrintOption");
            printQueue.add(parcelable);
        } else {
            SdkLog.debug("UrovoPrintHistoryService", "onStartCommand:intent == null");
        }
        // A message is posted even for a null intent, so the handler still drains the queue,
        // broadcasts and stops.
        final Message msg = handler.obtainMessage();
        handler.sendMessage(msg);

        // Same condition under which startPrinter creates a printer. The field is volatile, so the
        // handler thread sees the change.
        if(UrovoPOSWrapperAbs.isSmartCardTerminal()) {
            waiting = false;
        }
        return Service.START_STICKY_COMPATIBILITY;
    }

    private void startPrinter() {
        try {
            // On any other device printerManager stays null, and the handler logs "printer ==
            // null" for every entry.
            if(UrovoPOSWrapperAbs.isSmartCardTerminal()) {
                printerManager = new PrinterManager();
                UrovoPOSWrapperAbs.registerClient("UrovoPrintHistoryService");
                printerManager.open();
            }
        } catch (final Exception e) {
            SdkLog.warn("UrovoPrintHistoryService", e);
        }
    }

    private DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    final private class PrintHandler extends Handler {
        public PrintHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            // Sleeps in one-second steps; an interrupt is logged and the wait goes on.
            while(waiting) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    SdkLog.warn("UrovoPrintHistoryService", e);
                }
            }

            // A new UrovoPrintHelper is made for each entry, and all of them share the single
            // PrinterManager.
            while(printQueue.size() > 0) {
                final PurchaseHistoryPrintOption printOption = printQueue.poll();
                final List<Pair<String, String>> pairs = getRepository().getSettingsRepo().buildPrintLines(printOption);
                SdkLog.debug("UrovoPrintHistoryService", "handleMessage");
                if(pairs != null) {
                    if(printerManager != null) {
                        final UrovoPrintHelper printHelper = new UrovoPrintHelper(printerManager);
                        printHelper.printPairs(pairs);
                    } else {
                        SdkLog.debug("UrovoPrintHistoryService", "printer == null");
                    }
                } else {
                    SdkLog.debug("UrovoPrintHistoryService", "pairs == null");
                }
            }
            final Intent intent = new Intent("co.evmetec.print.background");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            // Calls stopSelf with no start id, so the service is stopped after the first message
            // that drains the queue.
            stopSelf();
        }
    }
}
