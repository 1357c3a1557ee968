// Stand-in for the Topwise device service's contact-card reader. The service is bound only on a
// Topwise terminal, so on this host no instance exists; only the calls the code makes are declared.
package com.topwise.cloudpos.aidl.iccard;

import android.os.IInterface;
import android.os.RemoteException;

public interface AidlICCard extends IInterface {
    byte[] apduComm(byte[] apdu) throws RemoteException;
}
