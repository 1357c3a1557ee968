// Stand-in for the Topwise device service's entry point, which hands out each device's binder (AIDL). The service runs only on a Topwise terminal,
// so on this host no instance exists; only the calls the code makes are declared.
package com.topwise.cloudpos.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.topwise.cloudpos.aidl.LocalBinder;

public interface AidlDeviceService extends IInterface {
    IBinder getInsertCardReader() throws RemoteException;

    IBinder getRFIDReader() throws RemoteException;

    IBinder getMagCardReader() throws RemoteException;

    IBinder getPrinter() throws RemoteException;

    IBinder getSystemService() throws RemoteException;

    abstract class Stub extends LocalBinder implements AidlDeviceService {
        protected Stub() {
            super(AidlDeviceService.class);
        }

        public static AidlDeviceService asInterface(IBinder binder) {
            return asInterface(binder, AidlDeviceService.class);
        }
    }
}
