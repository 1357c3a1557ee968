/*
 * Sends APDU commands through whichever Topwise card interface it was built with, either the IC
 * card or the RF card reader.
 */
package co.evmetec.sdk.poswrapper.topwise;

import android.os.RemoteException;

import com.topwise.cloudpos.aidl.iccard.AidlICCard;
import com.topwise.cloudpos.aidl.rfcard.AidlRFCard;

public class CardApduChannel implements ApduChannel {
    private AidlICCard icCard;
    private AidlRFCard rfCard;

    public CardApduChannel(AidlRFCard rfCard) {
        this.rfCard = rfCard;
    }

    public CardApduChannel(AidlICCard icCard) {
        this.icCard = icCard;
    }

    @Override
    public byte[] apduComm(byte[] apduCommandSequence) throws RemoteException {
        if (this.icCard != null) {
            return icCard.apduComm(apduCommandSequence);
        } else if (rfCard != null) {
            return rfCard.apduComm(apduCommandSequence);
        } else {
            return null;
        }
    }
}
