/*
 * Wraps an Android NFC tag so callers can open a session and exchange APDU bytes without knowing
 * which technology the tag offers. connect prefers IsoDep and turns to NfcB only when the tag has
 * no IsoDep. transceive then sends through whichever handle connect set, so connect has to run
 * first.
 */
package co.evmetec.ravkavlib.android.cardwrapper;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;

import co.evmetec.ravkavlib.RavKavLog;

import java.io.IOException;

public class NfcTagWrapper {
	private final Tag tag;
	private IsoDep isoDep;
	private NfcB nfcB;

	public NfcTagWrapper(Tag tag) {
		this.tag = tag;
	}

	public void connect() throws IOException {
		isoDep = IsoDep.get(tag);
		RavKavLog.verbose("NFCTagWrapper", "connectTag:IsoDep.get");
		if (isoDep != null && !isoDep.isConnected()) {
			try {
				isoDep.connect();
				RavKavLog.verbose("NFCTagWrapper", "isoDep.connected");
			} catch (Exception e) {
				// Any failure while connecting is rethrown as IOException with the original as its
				// cause.
				throw new IOException(e);
			}
		} else if (isoDep != null) {
			// Already connected, do nothing
		} else {
			// Reached only when IsoDep.get returned null; an NfcB link that is already connected
			// is kept as is.
			nfcB = NfcB.get(tag);
			RavKavLog.verbose("NFCTagWrapper", "connectTag:NfcB.get");
			if (nfcB != null && !nfcB.isConnected()) {
				try {
					nfcB.connect();
					RavKavLog.verbose("NFCTagWrapper", "nfcB.connected");

				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		}
	}

	/**
	 * Has no effect on NfcB sessions.
	 */
	public void setTimeout(int timeout) {
		if (isoDep != null)
			isoDep.setTimeout(timeout);
	}

	public byte[] transceive(byte[] apduCommand) throws IOException {
		try {
			// IsoDep is checked first; null is returned when neither handle was set.
			if (isoDep != null) {
				return isoDep.transceive(apduCommand);

			} else if (nfcB != null) {
				return nfcB.transceive(apduCommand);
			}
		} catch (Exception e) {
			throw new IOException(e);
		}

		return null;
	}
}
