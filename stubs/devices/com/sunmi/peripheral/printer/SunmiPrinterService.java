// Stand-in for the Sunmi printer service. It is handed out only on a Sunmi terminal, so on this host
// no instance exists; only the calls the code makes are declared.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

public interface SunmiPrinterService {
    int getPrinterPaper() throws RemoteException;

    String getPrinterModal() throws RemoteException;

    void enterPrinterBuffer(boolean clean) throws RemoteException;

    void exitPrinterBuffer(boolean commit) throws RemoteException;

    void clearBuffer() throws RemoteException;

    void printBitmap(Bitmap bitmap, InnerResultCallback callback) throws RemoteException;

    void lineWrap(int lines, InnerResultCallback callback) throws RemoteException;

    void cutPaper(InnerResultCallback callback) throws RemoteException;
}
