/*
 * Collects fingerprint data that arrives as swipe events. While receiving is set, each event's
 * text is unwrapped by the shared settings. A "02" frame adds its payload to the buffer, and an
 * "08" frame adds the last part, ends receiving and hands the expanded bytes to every fingerprint
 * listener with the code "00". The other swipe callbacks ignore their events.
 */
package com.symevan.fingerprint;

import com.symevan.Settings;
import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.enums.CardDetected;
import com.symevan.enums.EmvStatus;
import com.symevan.enums.PrintStatus;
import com.symevan.mpos.MposHandler;

import java.util.List;

public class FingerprintHandler extends MposHandler implements SwipeListener {

	private List<FingerprintListener> listeners2;
	private Settings settings;
	private boolean receiving;
	private StringBuffer buffer;

	@Override
	public void onEmvStatus(EmvStatus status) {
	}

	@Override
	public void onSwipeError(SwipeEvent e) {
	}

	@Override
	public void onSwipeData(SwipeEvent e) {
		byte[] temp;
		String swipeData = e.getData();
		String cmd, highVal;
		if (receiving) {
			swipeData = this.settings.parseFrame(swipeData);
			// The first two characters of the unwrapped frame name its command, and everything
			// after them is payload.
			cmd = swipeData.subSequence(0, 2).toString();
			if ("02".equals(cmd)) {
				buffer.append(swipeData.substring(2));
			} else if ("08".equals(cmd)) {
				buffer.append(swipeData.substring(2));
				receiving = false;

				// The array gets one byte per hex digit, not one per pair; the digit "a" becomes
				// parseInt("a0", 16) = 160, which casts to byte -96.
				temp = new byte[buffer.length()];
				// each hex digit becomes the high nibble of one byte
				for (int i = 0; i < buffer.length(); i++) {
					highVal = buffer.substring(i, i + 1);
					temp[i] = (byte) Integer.parseInt(highVal + "0", 16);
				}
				for (FingerprintListener l : listeners2) {
					l.onFingerprintData("00", temp);
				}
			}
		}
	}

	@Override
	public void onCardDetected2(CardDetected cardDetected) {
	}

	@Override
	public void onPrintStatus(PrintStatus printStatus) {
	}

}
