/*
 * Drives a Urovo contact reader (IccManager) or contactless reader (PiccManager) through one
 * interface. Each constructor sets just one of the two fields, and every method branches on which
 * one is non-null, falling back to false, 0 or -1 when neither is. Device return codes are turned
 * into booleans: most calls treat 0 as success, while IC activate succeeds on a positive length.
 */
package co.evmetec.ravkavlib.android.cardwrapper;

import android.device.IccManager;
import android.device.PiccManager;

import java.math.BigInteger;
import java.util.Arrays;

public class UrovoCardWrapper {

	private IccManager iccManager;
	private PiccManager piccManager;

	public UrovoCardWrapper(IccManager iccManager) {
		this.iccManager = iccManager;
	}

	public UrovoCardWrapper(PiccManager piccManager) {
		this.piccManager = piccManager;
	}

	/**
	 * Argument codes passed to the managers' open and deactivate calls.
	 */
	final private byte ICCManager_OPEN_SLOT_TYPE_IC = 0;
	final private byte ICCManager_OPEN_CARD_TYPE_IC = 1;
	final private byte ICCManager_OPEN_VOLTAGE_3V = 1;
	final private byte ICCManager_OPEN_VOLTAGE_5V = 2;
	final private byte ICCManager_OPEN_VOLTAGE_1_8V = 3;
	final private byte PICCManager_DEACTIVATE_HALT = 0;
	final private byte PICCManager_DEACTIVATE_REMOVE = 1;
	final private byte PICCManager_DEACTIVATE_EMV = 2;

	public boolean activate() {
		if (iccManager != null) {
			// The 64-byte buffer receives the activation reply, which is discarded; only the
			// returned length is checked.
			byte[] response = new byte[64];
			return iccManager.activate(response) > 0;
		} else if (piccManager != null) {
			return piccManager.activate() == 0;
		} else
			return false;
	}

	/**
	 * Returns the manager's length result, or 0 when no manager is set. A negative PICC result is
	 * passed through unchanged, so 10 becomes 12 but -1 stays -1.
	 */
	public int apduTransmit(byte[] apduCmd, byte[] reponseBuffer, byte[] sw) {
		if (iccManager != null)
			return iccManager.apduTransmit(apduCmd, apduCmd.length, reponseBuffer, sw);
		else if (piccManager != null) {
			int result = piccManager.apduTransmit(apduCmd, apduCmd.length, reponseBuffer, sw);
			// Count the two status word bytes in the returned length
			if (result >= 0)
				result += 2;

			return result;
		} else {
			return 0;
		}
	}

	public long checkPicc() {
		if (piccManager != null) {
			byte[] atq = new byte[2];
			byte[] sak = new byte[14];
			byte[] snOut = new byte[10];
			byte[] cid = {1};
			// A positive request result is taken as a card being present before anti-collision
			// reads its serial.
			if (piccManager.request(atq, sak) > 0) {
				int snLen = piccManager.antisel(snOut, cid);
				if (snLen <= 0)
					return -1;
				// Trims the buffer to the length anti-collision reported, for example 4 of the 10
				// bytes.
				snOut = Arrays.copyOf(snOut, snLen);
				// BigInteger reads the bytes as signed big-endian, so a serial whose first byte is
				// 0x80 or above yields a negative number, and longValue keeps only the low 64 bits
				// of a longer serial.
				return new BigInteger(snOut).longValue();
			}
		}
		// -1 means there is no PICC manager, the request got no positive reply, or anti-collision
		// returned no serial.
		return -1;
	}

	public boolean close() {
		if (iccManager != null) {
			return iccManager.close() == 0;
		} else if (piccManager != null) {
			return piccManager.close() == 0;
		} else
			return false;
	}


	public boolean deactivate() {
		if (iccManager != null) {
			return iccManager.deactivate() == 0;
		} else if (piccManager != null) {
			// Deactivates the contactless card with the halt mode.
			return piccManager.deactivate(PICCManager_DEACTIVATE_HALT) == 0;
		} else
			return false;
	}

	/**
	 * IC Manager
	 */
	public boolean detectIc() {
		return iccManager != null && iccManager.detect() == 0;
	}

	public boolean isIc() {
		return iccManager != null;
	}

	public boolean isRf() {
		return piccManager != null;
	}


	/**
	 * Both Urovo reader kinds report false here.
	 */
	public boolean needLe() {
		return false;
	}

	public boolean open() {
		if (iccManager != null) {
			// Opens the IC slot for card type 1 at 3 V.
			return iccManager.open(ICCManager_OPEN_SLOT_TYPE_IC,
				ICCManager_OPEN_CARD_TYPE_IC, ICCManager_OPEN_VOLTAGE_3V) == 0;
		} else if (piccManager != null) {
			return piccManager.open() == 0;
		} else
			return false;
	}
}
