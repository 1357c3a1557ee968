/*
 * Adapts a PAX contact reader (IIcc) or contactless reader (IPicc) to one APDU interface, chosen
 * by the runtime type of the object passed in. Each operation branches on that type. The
 * contact-only calls detectIc and initAndAutoResponse throw RuntimeException on a contactless
 * reader, and the contactless-only calls detectPico and openPico do the same on a contact reader.
 * Device exceptions become PaxCardException, except in isoCommand, which logs them and returns
 * null. The contact slot starts at 0 and can be changed with setSlot.
 */
package co.evmetec.ravkavlib.android.cardwrapper;

import co.evmetec.ravkavlib.RavKavLog;

import com.pax.dal.IIcc;
import com.pax.dal.IPicc;
import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.exceptions.IccDevException;
import com.pax.dal.exceptions.PiccDevException;

public class PaxCardWrapper<T> {

	private static final String TAG = "PaxCardWrapper";
	private final T card;
	/**
	 * Slot used by every IIcc call; setSlot changes it for all later calls.
	 */
	private byte slot = 0;
	/**
	 * Fixed card identifier passed to IPicc.isoCommand; unlike slot it cannot be changed.
	 */
	private final byte cid = (byte) 0;

	public PaxCardWrapper(T card) {
		// Any other type is refused here, so later branches can rely on the card being one of the
		// two interfaces.
		if (!(card instanceof IIcc) && !(card instanceof IPicc))
			throw new RuntimeException();

		this.card = card;
	}


	public void close() throws PaxCardException {
		if (card instanceof IIcc) {
			IIcc iIcc = (IIcc) card;
			try {
				iIcc.close(slot);
			} catch (IccDevException e) {
				throw new PaxCardException(e);
			}
		} else if (card instanceof IPicc) {
			IPicc iPicc = (IPicc) card;
			try {
				iPicc.close();
			} catch (PiccDevException e) {
				throw new PaxCardException(e);
			}
		}
	}


	/**
	 * Icc api
	 */
	public boolean detectIc() throws PaxCardException {
		if (!(card instanceof IIcc))
			throw new RuntimeException("device does not support detectIc");

		IIcc iIcc = (IIcc) card;
		try {
			return iIcc.detect(slot);
		} catch (IccDevException e) {
			throw new PaxCardException(e);
		}
	}

	/**
	 * picc api
	 */
	public PiccCardInfo detectPico() throws PaxCardException {
		if (!(card instanceof IPicc))
			throw new RuntimeException("device does not support detectPico");

		IPicc iPicc = (IPicc) card;
		try {
			// Looks for both ISO 14443 type A and type B cards.
			return iPicc.detect(EDetectMode.ISO14443_AB);
		} catch (PiccDevException e) {
			throw new PaxCardException(e);
		}
	}


	public void initAndAutoResponse() throws PaxCardException {
		if (!(card instanceof IIcc))
			throw new RuntimeException("initAndAutoResponse not support on this device");

		IIcc iIcc = (IIcc) card;
		try {
			iIcc.init(slot);
			iIcc.autoResp(slot, true);
		} catch (IccDevException e) {
			throw new PaxCardException(e);
		}
	}


	public boolean isIc() {
		return card instanceof IIcc;
	}

	public boolean isRf() {
		return card instanceof IPicc;
	}

	public byte[] isoCommand(byte[] apduCommand) {
		if (card instanceof IIcc) {
			IIcc iIcc = (IIcc) card;
			try {
				return iIcc.isoCommand(slot, apduCommand);
			} catch (IccDevException ex) {
				RavKavLog.warnWithThrowable(TAG, ex);
				// Errors are logged and reported as null rather than thrown, so callers must check
				// the response for null.
				return null;
			}
		} else if (card instanceof IPicc) {
			IPicc iPicc = (IPicc) card;
			try {
				return iPicc.isoCommand(cid, apduCommand);
			} catch (PiccDevException ex) {
				RavKavLog.warnWithThrowable(TAG, ex);
				return null;
			}
		} else
			return null;
	}

	public boolean needLe() {
		return card instanceof IPicc;
	}

	public void openPico() throws PaxCardException {
		if (!(card instanceof IPicc))
			throw new RuntimeException("device does not support detectPico");

		IPicc iPicc = (IPicc) card;
		try {
			iPicc.open();
		} catch (PiccDevException e) {
			throw new PaxCardException(e);
		}
	}


	public void setSlot(byte slot) {
		this.slot = slot;
	}
}
