/*
 * Empty implementation of the Sunmi card-detection callback: every event (magnetic, contact and
 * contactless finds, their extended Bundle forms and both error forms) is accepted and ignored. It
 * can be passed wherever a CheckCardCallbackV2 is required, and a subclass overrides only the
 * events it needs.
 */
package co.evmetec.sdk.poswrapper.sunmi;

import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;

public class CheckCardCallback extends CheckCardCallbackV2.Stub {

    @Override
    public void findMagCard(Bundle bundle) throws RemoteException {
    }

    @Override
    public void findICCard(String atr) throws RemoteException {

    }

    @Override
    public void findRFCard(String uuid) throws RemoteException {

    }

    @Override
    public void onError(int errorCode, String s) throws RemoteException {
    }

    @Override
    public void findICCardEx(Bundle bundle) throws RemoteException {
    }

    @Override
    public void findRFCardEx(Bundle bundle) throws RemoteException {
    }

    @Override
    public void onErrorEx(Bundle bundle) throws RemoteException {
    }
}
