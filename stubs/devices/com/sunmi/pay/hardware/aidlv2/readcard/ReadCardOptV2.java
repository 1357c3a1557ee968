// Stand-in for the Sunmi pay SDK's card-reader service (ReadCardOptV2). The service is bound only on
// a Sunmi terminal, so on this host no instance exists; only the calls the code makes are declared.
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.IInterface;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.bean.ApduRecvV2;
import com.sunmi.pay.hardware.aidlv2.bean.ApduSendV2;

public interface ReadCardOptV2 extends IInterface {
    /** Sends apdu to the card of cardType; out gets a two-byte length, the reply and its status word. */
    int smartCardExchange(int cardType, byte[] apdu, byte[] out) throws RemoteException;

    int apduCommand(int cardType, ApduSendV2 send, ApduRecvV2 recv) throws RemoteException;

    /** Searches for a card of the given types (AidlConstants.CardType flags) for timeout seconds. */
    void checkCard(int cardTypes, CheckCardCallbackV2 callback, int timeout) throws RemoteException;

    void cancelCheckCard() throws RemoteException;
}
