// Stand-in for the Sunmi printer library: the result of one print command.
package com.sunmi.peripheral.printer;

import android.os.RemoteException;

public abstract class InnerResultCallback {
    public abstract void onRunResult(boolean isSuccess) throws RemoteException;

    public abstract void onReturnString(String result) throws RemoteException;

    public abstract void onRaiseException(int code, String message) throws RemoteException;

    public abstract void onPrintResult(int code, String message) throws RemoteException;
}
