/*
 * Turns device responses into listener events and card fields, and frames outgoing commands. The
 * reader thread calls handleResponse with each frame's data; it records lastResponse, fires a
 * classification event and then runs parseCardData, which clears and refills the card fields and
 * may add an ICCHIP event. sendAndWait sends through onMessage and polls the volatile
 * lastResponse, so a reply stored by the reader thread ends its wait.
 */
package com.symevan.bluetooth.spp;

import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.emv.EMVHandler;
import com.symevan.enums.CardDetected;
import com.symevan.enums.EmvStatus;
import com.symevan.utils.StringUtils;

import java.util.List;
import java.util.UUID;

public final class SppHandler extends EMVHandler {

	public interface BluetoothSocketWrapper {
	}

	public class FallbackBluetoothSocket extends NativeBluetoothSocket {
	}

	public static class FallbackException extends Exception {
	}

	public static class NativeBluetoothSocket implements BluetoothSocketWrapper {
	}

	private List<SwipeListener> listeners;

	public static String PLAIN_STATE = "Mpos_Plain_state";
	public static String DUKPT_STATE = "Mpos_dukpt_state";
	public static String BPOS_STATE = "Mpos_BPos_state";
	public static String UNIONPAY_STATE = "Mpos_UnionPay_state";

	// connection
	private boolean connected;
	// send commands without framing
	private boolean rawMode;
	private boolean debug2;
	private boolean ready2;

	// timeout
	private int timeoutSeconds2;
	private int retryCount;

	// last response
	private volatile String lastResponse;

	// serial writer

	private SerialWriter writer;

	// card data
	private String ksn;
	private String track1;
	private String track2;
	private String track3;
	private String cardNumber;
	private String holderName;
	private String expiryDate;
	private String serviceCode;

	private String readyMarker;
	private String removedMsg;
	private String insertedMsg;
	private String swipedMsg;
	private String okMarker;
	private String errMarker;

	private String keyEnterMsg;
	private String keyCancelMsg;
	
	private static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static SppHandler instance = null;

	/**
	 * Runs on every response, so clearing first leaves only the latest response's fields. Layouts
	 * are told apart by one of two fixed hex suffixes or else a leading 02, 03, 06 or 07 byte;
	 * other input, or any index or parse error caught below, returns without ICCHIP and keeps
	 * fields set before the failure.
	 */
	private void parseCardData(String s) {
		clearCardData();
		try {
			if (s == null) {
				clearCardData();
				for (SwipeListener listener : listeners) {
					listener.onCardDetected2(CardDetected.MAGERR);
				}
				return;
			}

			// read magnetic data
			if (s.endsWith("4d414745")) {
				int total = 0;
				int index0 = 0;
				// The first byte picks the layout: 06 or 07 put a fixed 112-digit track3 after
				// track2, 02 or 03 do not. ksn is the next 16 hex digits and track2 the 48 after
				// it.
				String initVector = s.substring(0, 2);
				ksn = s.substring(2, 18);
				track2 = s.substring(18, 66);
				if (initVector.equals("06") || initVector.equals("07")) {
					track3 = s.substring(66, 178);
					index0 = 178;

					// A one-byte count gives the card number length in bytes, doubled to hex
					// digits: 0x10 means 32 digits decoding to 16 characters. The service code is
					// then 6 digits, one byte is skipped, and expiry is 8 digits.
					total = 2 * Integer.parseInt(s.substring(index0, index0 + 2), 16);
					index0 += 2;
					cardNumber = StringUtils.hexToAscii(s.substring(index0, index0 + total));

					index0 += total;
					total = 6;
					serviceCode = StringUtils.hexToAscii(s.substring(index0, index0
							+ total));

					index0 += total + 2;
					total = 8;
					expiryDate = StringUtils.hexToAscii(s.substring(index0, index0 + total));
				} else if (initVector.equals("03") || initVector.equals("02")) {
					index0 = 66;
					total = 2 * Integer.parseInt(s.substring(index0, index0 + 2), 16);
					index0 += 2;
					cardNumber = StringUtils.hexToAscii(s.substring(index0, index0 + total));

					index0 += total;
					total = 6;
					serviceCode = StringUtils.hexToAscii(s.substring(index0, index0
							+ total));

					index0 += total + 2;
					total = 8;
					expiryDate = StringUtils.hexToAscii(s.substring(index0, index0 + total));
				} else {
					return;
				}
				notifyChipCard();
			} else if (s.endsWith("4d414752")) {
				int total = 0;
				String initVector = s.substring(0, 2);
				if (initVector.equals("06") || initVector.equals("07")) {
					// i0 is track2's length in hex digits; when it is odd the next field starts
					// half a byte later, so the odd branches read each following length one or two
					// digits further on, and an odd track3 length shifts the card-number count the
					// same way.
					int i0 = Integer.parseInt(s.substring(2, 4), 16);
					total = i0 + 4;
					track2 = s.substring(4, total);
					int len = 0;
					int track3Len = 0;
					if (i0 % 2 == 0) {
						track3Len = Integer.parseInt(s.substring(total, total + 2), 16);
						total += 2;
						track3 = s.substring(total, total + track3Len);
						total += track3Len;
						if (track3Len % 2 == 0) {
							len = 2 * Integer.parseInt(s.substring(total, total + 2), 16);
							total += 2;
						} else {
							len = 2 * Integer.parseInt(s.substring(total + 1, total + 3), 16);
							total += 3;
						}
					} else {
						track3Len = Integer.parseInt(s.substring(total + 1, total + 3), 16);
						track3 = s.substring(total + 3, total + 3 + track3Len);
						total += 2 + track3Len;
						if (track3Len % 2 == 0) {
							len = 2 * Integer.parseInt(s.substring(total + 1, total + 3), 16);
							total += 3;
						} else {
							len = 2 * Integer.parseInt(s.substring(total + 2, total + 4), 16);
							total += 4;
						}
					}
					cardNumber = StringUtils.hexToAscii(s.substring(total, total + len));

					total += len;
					serviceCode = StringUtils.hexToAscii(s.substring(total, total + 6));

					total += 6 + 2;
					expiryDate = StringUtils.hexToAscii(s.substring(total, total + 8));
				} else if (initVector.equals("03") || initVector.equals("02")) {
					int i0 = Integer.parseInt(s.substring(2, 4), 16);
					total = i0 + 4;
					track2 = s.substring(4, total);
					int i1 = 0;
					if (i0 % 2 == 0) {
						i1 = 2 * Integer.parseInt(s.substring(total, total+2), 16);
						total += 2;
						cardNumber = StringUtils.hexToAscii(s.substring(total, total + i1));
						total += i1;
						serviceCode = StringUtils.hexToAscii(s.substring(total, total + 6));
						total += 2 + 6;
						expiryDate = StringUtils.hexToAscii(s.substring(total, total + 2 + 6));
					} else {
						i1 = 2 * Integer.parseInt(s.substring(total + 1, total + 3), 16);
						total += 2 + 1;
						cardNumber = StringUtils.hexToAscii(s.substring(total, total + i1));
						total += i1;
						serviceCode = StringUtils.hexToAscii(s.substring(total, total + 6));
						total += 6 + 2;
						expiryDate = StringUtils.hexToAscii(s.substring(total, total + 8));
					}
				} else {
					return;
				}
				notifyChipCard();
			} else if ((s.startsWith("03") || s.startsWith("02") || s.startsWith("06") || s.startsWith("07"))
					&& !s.endsWith("4d414745") && !s.endsWith("4d414752")) {
				// Here the whole hex string is ASCII text: track1 runs from the first B to the
				// first ?, the card number lies between B and the first ^, and holder name and a
				// four-character expiry follow the second ^ only if at least four characters
				// remain after it.
				s = StringUtils.hexToAscii(s);
				
				int startIndex = s.indexOf("B");
				int endIndex = 0;
				int unionIndex = s.indexOf("^");

				if (startIndex >= 0) {
					endIndex = s.indexOf("?");
					track1 = s.substring(startIndex, endIndex);
					cardNumber = s.substring(startIndex + 1, unionIndex);
					startIndex = unionIndex + 1;
					unionIndex = s.indexOf("^", startIndex);
					if (unionIndex > 0 && unionIndex < s.length() - 4) {
						holderName = s.substring(startIndex, unionIndex);
						startIndex = unionIndex + 1;
						expiryDate = s.substring(startIndex, startIndex + 4);
					}
				}

				// track2 starts at the first ; after track1, unless that ; opens ;99, which marks
				// track3 instead; with no track1 the card number is taken up to the first =.
				int cursorIndex = s.indexOf(";", endIndex);
				int cursorIndex99 = s.indexOf(";99");
				if (cursorIndex >= 0 && cursorIndex != cursorIndex99) {
					endIndex = s.indexOf("?", cursorIndex);
					track2 = s.substring(cursorIndex + 1, endIndex);
					if (cardNumber.equals("")) {
						cardNumber = s.substring(cursorIndex + 1, s.indexOf("="));
					}
				}
				if (cursorIndex99 >= 0) {
					startIndex = s.lastIndexOf("?");
					track3 = s.substring(cursorIndex99 + 1, startIndex - 1);
				}

				// Without = in track2, expiry is nulled and no ICCHIP event fires. Otherwise
				// expiry is the four characters after = and the service code the next three:
				// ...=49122010000 gives 4912 and 201, which then fires ICCHIP.
				if (track2.equals("") || track2 == null || !track2.contains("=")) {
					expiryDate = null;
					return;
				}
				startIndex = track2.indexOf("=") + 1;
				endIndex = startIndex;

				expiryDate = track2.substring(startIndex, startIndex + 4);
				serviceCode = track2.substring(startIndex + 4, endIndex + 4 + 3);
				notifyChipCard();
			} else {
				return;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only service codes beginning with 2 or 6 produce ICCHIP; any other code returns silently.
	 */
	private void notifyChipCard() {
		if (!serviceCode.startsWith("2") && !serviceCode.startsWith("6")) {
			return;
		}
		for (final SwipeListener listener : listeners) {
			listener.onCardDetected2(CardDetected.ICCHIP);
		}
	}

	/**
	 * Empty strings rather than null let later calls such as cardNumber.equals and
	 * serviceCode.startsWith run without a null check.
	 */
	private void clearCardData() {
		holderName = "";
		track1 = "";
		track2 = "";
		track3 = "";
		cardNumber = "";
		expiryDate = "";
		serviceCode = "";
		ksn = "";
	}

	/**
	 * Makes up to retryCount+1 attempts, each sending and then polling every 100 ms for up to
	 * timeoutSeconds2 seconds; retryCount 1 and timeoutSeconds2 3 give two attempts of about 3 s.
	 * Returns null when disconnected, in raw mode where no reply is awaited, or when every attempt
	 * times out.
	 */
	@Override
	public String sendAndWait(String cmd) {
		int tryTime = retryCount+1;
		while (tryTime > 0) {
			if(!isReady()) {
				return null;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			// Cleared before sending so a reply left from an earlier command is not returned; any
			// response recorded afterwards, card events included, ends the wait.
			this.lastResponse = null;
			onMessage(cmd);

			if(rawMode) {
				return null;
			}

			int timeout = 0;
			while (this.lastResponse == null && timeout < timeoutSeconds2*1000) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				timeout += 100;
			}
			if (this.lastResponse != null) {
				return this.lastResponse;
			}
			tryTime--;
		}
		return this.lastResponse;
	}

	public void setReady(boolean ready) {
		this.ready2 = ready;
	}

	@Override
	public boolean isReady() {
		return connected;
	}

	/**
	 * Spaces are stripped; framed mode then sends 02, a two-byte length in bytes, the data and a
	 * one-byte XOR over length and data bytes, while raw mode sends the stripped hex as is.
	 * Command 0102 becomes 020002010201, since 00^02^01^02 is 01.
	 */
	@Override
	public void onMessage(String cmd) {
		if(isReady()){
			if(writer != null) {
				if (!isRawMode()) {
					cmd = cmd.replaceAll(" ", "");
					int len = cmd.length();
					StringBuffer sb = new StringBuffer();
					sb.append("02");
					String dataLenth = StringUtils.bytesToHex(new byte[]{(byte) (len / 2 / 256)})
							+ StringUtils.bytesToHex(new byte[]{(byte) (len / 2 % 256)});

					sb.append(dataLenth).append(cmd);

					// XOR checksum over length bytes and data
					String temp = dataLenth + cmd;
					int checkxor = 0;
					for (int i = 0; i < len + 4; i += 2) {
						if (i == 0) {
							checkxor = Integer.parseInt(temp.substring(i, i + 2), 16);
						} else {
							checkxor ^= Integer.parseInt(temp.substring(i, i + 2), 16);
						}
					}

					String lrc;
					// An XOR of bytes has one or two hex digits, so a single digit gets a leading
					// zero.
					if (Integer.toHexString(checkxor).length() != 1) {
						lrc = sb.toString() + Integer.toHexString(checkxor);
					} else {
						lrc = sb.toString() + "0" + Integer.toHexString(checkxor);
					}
					writer.write(lrc);
				} else {
					cmd = cmd.replaceAll(" ", "");
					writer.write(cmd);
				}
			}
		}
	}

	/**
	 * Called by the reader thread with each frame's data. One branch notifies all listeners: exact
	 * matches for the inserted, removed, swiped and key messages, suffix matches for the OK and
	 * ERR markers, otherwise an error SwipeEvent carrying the raw data; parseCardData then runs
	 * whichever branch was taken.
	 */
	public void handleResponse(String rspData) {
		if (rspData.equals(readyMarker)) {
			setReady(true);
		}
		lastResponse = rspData;

		if (rspData.equals(insertedMsg)) {
			for (SwipeListener listener : listeners) {
				listener.onCardDetected2(CardDetected.INSERTED);
			}
		} else if (rspData.equals(removedMsg)) {
			for (SwipeListener listener : listeners) {
				listener.onCardDetected2(CardDetected.REMOVED);
			}
		} else if (rspData.equals(swipedMsg)) {
			for (SwipeListener listener : listeners) {
				listener.onCardDetected2(CardDetected.SWIPED);
			}
		} else if (okMarker != null && rspData.endsWith(okMarker)) {
			for (SwipeListener listener : listeners) {
				listener.onEmvStatus(EmvStatus.OK);
			}
		} else if (errMarker != null && rspData.endsWith(errMarker)) {
			for (SwipeListener listener : listeners) {
				listener.onEmvStatus(EmvStatus.ERR);
			}
		} else if (rspData.equals(keyEnterMsg)) {
			for (SwipeListener listener : listeners) {
				listener.onCardDetected2(CardDetected.KEYENTER);
			}
		} else if (rspData.equals(keyCancelMsg)) {
			for (SwipeListener listener : listeners) {
				listener.onCardDetected2(CardDetected.KEYCANCEL);
			}
		} else {
			for (SwipeListener listener : listeners) {
				listener.onSwipeData(new SwipeEvent(this, SwipeEvent.TYPE_ERROR, rspData));
			}
		}

		parseCardData(rspData);
	}

	public boolean isRawMode() {
		return rawMode;
	}

	public boolean isDebug2() {
		return debug2;
	}
}
