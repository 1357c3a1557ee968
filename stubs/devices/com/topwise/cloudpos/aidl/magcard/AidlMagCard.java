// Stand-in for the Topwise device service's magnetic-stripe reader (AIDL). The service runs only on a Topwise terminal,
// so on this host no instance exists; only the calls the code makes are declared.
package com.topwise.cloudpos.aidl.magcard;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.topwise.cloudpos.aidl.LocalBinder;

public interface AidlMagCard extends IInterface {
    void searchCard(int timeout, MagCardListener listener) throws RemoteException;

    void stopSearch() throws RemoteException;

    abstract class Stub extends LocalBinder implements AidlMagCard {
        protected Stub() {
            super(AidlMagCard.class);
        }

        public static AidlMagCard asInterface(IBinder binder) {
            return asInterface(binder, AidlMagCard.class);
        }
    }
}
