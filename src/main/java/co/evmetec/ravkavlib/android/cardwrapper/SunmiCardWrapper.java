/*
 * Holds a Sunmi ReadCardOptV2 reader handle together with a card type code; both are fixed at
 * construction and exposed through getters.
 */
package co.evmetec.ravkavlib.android.cardwrapper;

import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

public class SunmiCardWrapper {
	private final ReadCardOptV2 readCardOptV2;
	private final int cardType;

	public SunmiCardWrapper(ReadCardOptV2 readCardOptV2, int cardType) {
		this.readCardOptV2 = readCardOptV2;
		this.cardType = cardType;
	}

	public int getCardType() {
		return cardType;
	}

	public ReadCardOptV2 getReadCardOptV2() {
		return readCardOptV2;
	}
}
