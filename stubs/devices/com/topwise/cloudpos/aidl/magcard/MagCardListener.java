// Stand-in for the Topwise device service's magnetic-stripe search callback (AIDL): the code implements it through Stub.
package com.topwise.cloudpos.aidl.magcard;

import android.os.IInterface;
import android.os.RemoteException;

import com.topwise.cloudpos.aidl.LocalBinder;

public interface MagCardListener extends IInterface {
    void onSuccess(TrackData trackData) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onTimeout() throws RemoteException;

    void onCanceled() throws RemoteException;

    void onGetTrackFail() throws RemoteException;

    abstract class Stub extends LocalBinder implements MagCardListener {
        protected Stub() {
            super(MagCardListener.class);
        }
    }
}
