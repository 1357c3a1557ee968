// Stand-in for the Topwise device service's print-job callback (AIDL): the code implements it through Stub.
package com.topwise.cloudpos.aidl.printer;

import android.os.IInterface;
import android.os.RemoteException;

import com.topwise.cloudpos.aidl.LocalBinder;

public interface AidlPrinterListener extends IInterface {
    void onPrintFinish() throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    abstract class Stub extends LocalBinder implements AidlPrinterListener {
        protected Stub() {
            super(AidlPrinterListener.class);
        }
    }
}
