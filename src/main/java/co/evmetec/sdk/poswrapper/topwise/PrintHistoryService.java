/*
 * Each start command queues one print option from its intent and posts a message to a background
 * HandlerThread. On creation the service binds to the device service, provided exactly one service
 * handles its action, and takes the printer from it. The volatile connecting flag links the two
 * threads: the handler polls it once a second until the binding attempt has ended. The handler
 * then prints every queued option through TopwisePrinterWrapper. If no printer was obtained, it
 * stops the service instead.
 */
package co.evmetec.sdk.poswrapper.topwise;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.database.entity.PurchaseHistoryPrintOption;
import co.evmetec.sdk.repo.DataRepository;

import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.aidl.printer.AidlPrinter;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.List;
import java.util.Queue;

/**
 * Prints queued history entries on a background thread through the device service printer,
 * broadcasts "co.evmetec.print.background" and stops itself.
 */
public class PrintHistoryService extends Service {

    /**
     * Volatile because binding callbacks and onStartCommand write it on the main thread, while the
     * print handler's thread reads it.
     */
    private volatile boolean connecting;
    /**
     * A concurrent queue, because onStartCommand adds on the main thread while the handler thread
     * polls.
     */
    private Queue<PurchaseHistoryPrintOption> pendingPrints = null;
    private Looper looper;
    private PrintHandler printHandler;
    /**
     * Set to null when the device service cannot be resolved, so onDestroy skips unbinding.
     */
    private ServiceConnection connection;

    /**
     * Written by the connection callbacks and read on the handler thread. Null makes the handler
     * stop the service without printing.
     */
    private AidlPrinter printer = null;

    public PrintHistoryService() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    AidlDeviceService deviceService = AidlDeviceService.Stub.asInterface(service);
                    onDeviceConnected(deviceService);
                }
            }

            @Override
            public void onNullBinding(ComponentName name) {

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The printer is cleared, so a handler run after this stops the service, and a
                // drain in progress skips the remaining options.
                printer = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {

            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }

    @Override
    public void onCreate() {
        // Stays true until the device binding yields a printer attempt or fails, or until the service
        // cannot be resolved. The print handler waits for it to clear.
        connecting = true;
        pendingPrints = new ConcurrentLinkedQueue<>();
        // Printing runs here, off the main thread, because handleMessage may sleep while waiting
        // for the connection.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        printHandler = new PrintHandler(looper);
        bindPrinterService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops any print messages not yet handled.
        looper.quit();
        // bindPrinterService returned early on such devices, so there is no binding to release.
        if (!BluePOSWrapperAbs.isTopwiseDevice()) {
            SdkLog.verbose(TAG, "onDestroy pos not detected aborting");
            return;
        }
        if (null != connection) {
            unbindService(connection);
        }
    }

    private final class PrintHandler extends Handler {

        public PrintHandler(Looper looper) {
            super(looper);
        }

        private DataRepository getRepository() {
            return SdkManager.getInstance().getDataRepository();
        }

        @Override
        public void handleMessage(Message msg) {
            // Wait until the device service connection attempt has finished
            while (connecting) {
                try {
                    // Polls once a second. An interrupt is only printed, and the wait goes on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Without a printer the service stops, the queued options stay unprinted and no
            // broadcast is sent.
            if (printer == null) {
                stopSelf();
                return;
            }
            // Drains everything queued, including options added while earlier ones print. Because
            // one message empties the whole queue, later messages may find nothing left.
            while (pendingPrints.size() > 0) {
                PurchaseHistoryPrintOption historyPrintOption = pendingPrints.poll();
                List<Pair<String, String>> pairs = getRepository().getSettingsRepo().buildPrintLines(historyPrintOption);
                // A null result from the settings repository skips that option.
                if (null != pairs) {
                    if (null != printer) {
                        new TopwisePrinterWrapper(printer).printPairs(pairs);
                    }
                }
            }
            Intent intent = new Intent("co.evmetec.print.background");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // A null intent adds nothing but still posts a drain message.
        if (intent != null) {
            PurchaseHistoryPrintOption historyPrintOption = intent.getParcelableExtra("historyPrintOption");
            pendingPrints.add(historyPrintOption);
        } else {
            SdkLog.verbose(TAG, "onStartCommand:intent == null");
        }
        Message msg = printHandler.obtainMessage();
        printHandler.sendMessage(msg);
        // When the device service cannot be resolved, no binding callback will ever clear
        // connecting. It is cleared here so the handler can proceed and stop the service.
        if (resolveService(new Intent("topwise_cloudpos_device_service")) == null) {
            connecting = false;
        }
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Binds only when exactly one service answers the device service action. A refused bind clears
     * connecting at once. An unresolved service nulls the connection so that onDestroy will not
     * unbind it.
     */
    private void bindPrinterService() throws NullPointerException {
        SdkLog.info(TAG, "bindPOSService:");
        if (!BluePOSWrapperAbs.isTopwiseDevice()) {
            SdkLog.verbose(TAG, "bindPOSService Topwise pos not detected aborting");
            return;
        }
        Intent intent = new Intent();
        intent.setAction("topwise_cloudpos_device_service");
        Intent target = resolveService(intent);
        if (null != target) {
            boolean ok = bindService(new Intent(target), connection, Context.BIND_AUTO_CREATE);
            if (ok) {
                SdkLog.info(TAG, "successfully bound to the service");
            } else {
                connecting = false;
            }
        } else {
            connection = null;
        }
    }

    /**
     * Returns a copy of the intent aimed explicitly at the single matching service, since Android
     * requires an explicit intent for bindService. Returns null when no service or more than one
     * matches.
     */
    private Intent resolveService(Intent intent) {
        PackageManager pm = getApplicationContext().getPackageManager();
        List<ResolveInfo> results = pm.queryIntentServices(intent, 0);
        if (null == results || results.size() != 1) {
            return null;
        }
        ResolveInfo foundInfo = results.get(0);
        String packageName = foundInfo.serviceInfo.packageName;
        String className = foundInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        Intent resolved = new Intent(intent);
        resolved.setComponent(component);
        return resolved;
    }

    /**
     * connecting is cleared even if getPrinter throws. The handler then stops waiting and, with
     * printer still null, stops the service.
     */
    private void onDeviceConnected(AidlDeviceService deviceService) {
        try {
            printer = AidlPrinter.Stub.asInterface(deviceService.getPrinter());
        } catch (RemoteException e) {
            SdkLog.info(TAG, "onDeviceConnected:printerDev", e);
        }
        connecting = false;
    }

    private static final String TAG = "PrintHistoryService";
}
