/*
 * Sends one raw APDU command as bytes and returns the card's response bytes.
 */
package co.evmetec.sdk.poswrapper.topwise;

import android.os.RemoteException;

public interface ApduChannel {

    byte[] apduComm(byte[] command) throws RemoteException;
}
