/*
 * Sends an APDU to a Topwise contact (AidlICCard) or contactless (AidlRFCard) card service, chosen
 * by the runtime type of the service given. The constructor rejects any other type. Remote call
 * failures reach the caller as RemoteException.
 */
package co.evmetec.ravkavlib.android.cardwrapper;

import android.os.IInterface;
import android.os.RemoteException;

import com.topwise.cloudpos.aidl.iccard.AidlICCard;
import com.topwise.cloudpos.aidl.rfcard.AidlRFCard;

public class TopwiseCardWrapper<T extends IInterface> {
	private final T card;

	public TopwiseCardWrapper(T card) {
		if (!(card instanceof AidlICCard) && !(card instanceof AidlRFCard))
			throw new RuntimeException();

		this.card = card;
	}

	public byte[] apduComm(byte[] apduCommand) throws RemoteException {
		if (card instanceof AidlICCard) {
			AidlICCard ic = (AidlICCard) card;
			return ic.apduComm(apduCommand);
		} else if (card instanceof AidlRFCard) {
			AidlRFCard rf = (AidlRFCard) card;
			return rf.apduComm(apduCommand);
		} else
			return null;
	}
}
