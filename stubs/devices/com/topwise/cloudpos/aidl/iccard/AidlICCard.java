// Stand-in for the Topwise device service's contact-card reader (AIDL). The service runs only on a Topwise terminal,
// so on this host no instance exists; only the calls the code makes are declared.
package com.topwise.cloudpos.aidl.iccard;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.topwise.cloudpos.aidl.LocalBinder;

public interface AidlICCard extends IInterface {
    boolean open() throws RemoteException;

    boolean isExist() throws RemoteException;

    /** Powers the card; the answer to reset, or null. */
    byte[] reset(int mode) throws RemoteException;

    byte[] apduComm(byte[] apdu) throws RemoteException;

    abstract class Stub extends LocalBinder implements AidlICCard {
        protected Stub() {
            super(AidlICCard.class);
        }

        public static AidlICCard asInterface(IBinder binder) {
            return asInterface(binder, AidlICCard.class);
        }
    }
}
