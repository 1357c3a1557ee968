// Stand-in for the Topwise device service's LEDs (AIDL). The service runs only on a Topwise terminal,
// so on this host no instance exists; only the calls the code makes are declared.
package com.topwise.cloudpos.aidl.led;

import android.os.IInterface;
import android.os.RemoteException;

public interface AidlLed extends IInterface {
    void setLed(int led, boolean on) throws RemoteException;
}
