// Stand-in for the Topwise device service's app-install callback (AIDL): the code implements it through Stub.
package com.topwise.cloudpos.aidl.system;

import android.os.IInterface;
import android.os.RemoteException;

import com.topwise.cloudpos.aidl.LocalBinder;

public interface InstallAppObserver extends IInterface {
    void onInstallFinished() throws RemoteException;

    void onInstallError(int errorCode) throws RemoteException;

    abstract class Stub extends LocalBinder implements InstallAppObserver {
        protected Stub() {
            super(InstallAppObserver.class);
        }
    }
}
