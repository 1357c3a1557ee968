// Stand-in for the Sunmi printer library's binder to the terminal's printer service. There is no
// printer service on this host: binding fails and the callback is never called.
package com.sunmi.peripheral.printer;

import android.content.Context;

public class InnerPrinterManager {
    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        return false;
    }

    public void unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
    }
}
