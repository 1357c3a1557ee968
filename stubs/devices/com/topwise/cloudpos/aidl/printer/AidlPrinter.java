// Stand-in for the Topwise device service's printer (AIDL). The service runs only on a Topwise terminal,
// so on this host no instance exists; only the calls the code makes are declared.
package com.topwise.cloudpos.aidl.printer;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.topwise.cloudpos.aidl.LocalBinder;

public interface AidlPrinter extends IInterface {
    void printBmp(int offset, int width, int height, Bitmap bitmap, AidlPrinterListener listener) throws RemoteException;

    void printBarCode(int align, int width, int height, int type, String text, AidlPrinterListener listener)
            throws RemoteException;

    abstract class Stub extends LocalBinder implements AidlPrinter {
        protected Stub() {
            super(AidlPrinter.class);
        }

        public static AidlPrinter asInterface(IBinder binder) {
            return asInterface(binder, AidlPrinter.class);
        }
    }
}
