package com.symevan.emv;

/**
 * Parameters of one EMV transaction; the slot is the reader command its APDUs are sent with.
 */
public class EMVParam {
	private int slot;

	public int getSlot() {
		return slot;
	}
}
