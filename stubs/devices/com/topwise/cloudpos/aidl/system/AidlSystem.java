// Stand-in for the Topwise device service's system functions (AIDL). The service runs only on a Topwise terminal,
// so on this host no instance exists; only the calls the code makes are declared.
package com.topwise.cloudpos.aidl.system;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.topwise.cloudpos.aidl.LocalBinder;

public interface AidlSystem extends IInterface {
    String getHardWireVersion() throws RemoteException;

    void installApp(String path, InstallAppObserver observer) throws RemoteException;

    abstract class Stub extends LocalBinder implements AidlSystem {
        protected Stub() {
            super(AidlSystem.class);
        }

        public static AidlSystem asInterface(IBinder binder) {
            return asInterface(binder, AidlSystem.class);
        }
    }
}
