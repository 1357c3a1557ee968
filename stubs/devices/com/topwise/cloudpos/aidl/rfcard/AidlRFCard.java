// Stand-in for the Topwise device service's contactless-card reader (AIDL). The service runs only on a Topwise terminal,
// so on this host no instance exists; only the calls the code makes are declared.
package com.topwise.cloudpos.aidl.rfcard;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.topwise.cloudpos.aidl.LocalBinder;

public interface AidlRFCard extends IInterface {
    boolean open() throws RemoteException;

    boolean isExist() throws RemoteException;

    int getCardType() throws RemoteException;

    byte[] reset(int cardType) throws RemoteException;

    byte[] apduComm(byte[] apdu) throws RemoteException;

    abstract class Stub extends LocalBinder implements AidlRFCard {
        protected Stub() {
            super(AidlRFCard.class);
        }

        public static AidlRFCard asInterface(IBinder binder) {
            return asInterface(binder, AidlRFCard.class);
        }
    }
}
