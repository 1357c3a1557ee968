/*
 * Builds hex-string commands, sends them through the handler's blocking sendAndWait and trims the
 * replies. The read methods return null unless a handler is set and ready, and they accept a reply
 * only when it starts with "00", which is stripped. Any command outside the three exempt prefixes
 * clears the polling flag that CardPoller loops on.
 */
package com.symevan;

import android.util.Log;

public class Settings {



	private static String TAG = "Settings";
	public static int defaultType = 0;
	public static int retryCount = 5;
	public static String statusCode = "0A";
	boolean polling = false;

	SwipeHandler handler;

	/**
	 * Pads to at least two hex digits, so 10 gives "0a", while 300 gives three digits.
	 */
	public static String toHex(int i) {
		String hexString = Integer.toHexString(i);
		if (hexString.length() == 1) {
			hexString = "0" + hexString;
		}
		return hexString;
	}

	private String buildCommand(int nodeId, int commandId, String data) {
		StringBuffer sb = new StringBuffer();
		sb.append(toHex(commandId));
		// The byte count is data.length()/2, split into the quotient and remainder by 255; 600 hex
		// characters are 300 bytes, giving "01" then "2d".
		sb.append(toHex(data.length() / 2 / 255));
		sb.append(toHex((data.length() / 2) % 255));
		sb.append(data);
		return sb.toString();
	}

	private String computeChecksum(String commandId, String length, String data) {
		StringBuilder sb = new StringBuilder(String.valueOf(commandId));
		sb.append(length).append(data);
		String str = sb.toString();
		int checksum = 0;
		// Adds up each two-character byte of command, length and data: "01"+"0003"+"0A" sums to 14
		// and returns "000e". An odd-length string makes substring throw.
		for (int c = 0; c < str.length(); c += 2) {
			String seg = str.substring(c, c + 2);
			checksum += Integer.parseInt(seg, 16);
		}
		String hex = Integer.toHexString(checksum);
		int len = hex.length();
		StringBuilder sb2 = new StringBuilder();
		int i = 0;
		while (i < 4 - len) {
			sb2.append("0");
			i += 1;
		}
		return sb2.append(hex).toString();
	}

	private boolean isReady() {
		return handler != null && handler.isReady();
	}

	private String parseResult(String str) {
		if (str == null || str.equals("")) {
			Log.d(TAG, "getResultWithData:str is null");
			return null;
		}
		if (str.startsWith("00") && str.length() > 2) {
			return str.substring(2);
		}
		if (str.startsWith("00") && str.length() == 2) {
			return str;
		}
		return null;
	}

	public String sendCommand(int commandId, String data) {
		return sendFrame(0, commandId, data); // nodeId is always 0
	}

	public String parseFrame(String result) {
		String crc = "";
		if (result != null && result.length() > 22) {
			crc = result.substring(result.length() - 4);
			String cmd = result.substring(12, 14);
			String length = result.substring(14, 18);
			// The length counts two bytes that are not data, so "0005" takes three bytes,
			// characters 18 to 24; the checksum is the last four characters.
			String data = result.substring(18, (Integer.parseInt(length, 16) - 2) * 2 + 18);
			if (crc.equalsIgnoreCase(computeChecksum(cmd, length, data))) {
				return new StringBuilder(String.valueOf(cmd)).append(data).toString();
			}
			crc = "";
		}
		// Returns an empty string, not null, for short input or a checksum mismatch.
		return crc;
	}

	public String readStatus() {
		if (!isReady()) {
			return null;
		}
		return readByCode(statusCode);
	}

	public String readCardData(int timeout) {
		if (!isReady()) {
			return null;
		}

		String dataStr = new StringBuilder(String.valueOf(Constants.PREFIX_CARD_TYPE)).append(toHex(timeout)).toString();
		return parseResult(transmit(dataStr));
	}

	@Deprecated
	public String sendFrame(int nodeId, int commandId, String data) {
		String message = buildCommand(nodeId, commandId, data);
		return parseResult(transmit(new StringBuilder(String.valueOf(Constants.PREFIX_RESULT)).append(message).toString()));
	}

	public String sendDefault(String data) {
		return sendCommand(defaultType, data);
	}

	public String readWithRetry() {
		if (!isReady()) {
			return null;
		}
		return readCardData(retryCount);
	}

	public String transmit(String transmit) {
		// Card-type reads, the exact status command and data reads go out at once; anything else,
		// such as sendFrame's frames, first waits 100 ms.
		if (!transmit.startsWith(Constants.PREFIX_CARD_TYPE) && !transmit.equals(Constants.PREFIX_STATUS)
				&& !transmit.startsWith(Constants.PREFIX_DATA)) {
			waitBetweenCommands();
		}
		// Needs handler to be non-null, because this method does not check isReady.
		return handler.sendAndWait(transmit);
	}

	public void waitBetweenCommands() {
		if (this.polling) {
			this.polling = false;
		}
		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public String readVersion() {
		if (!isReady()) {
			return null;
		}
		String result = transmit(Constants.PREFIX_STATUS);

		if (result != null && result.startsWith("00")) {
			// Unlike parseResult, a bare "00" reply yields an empty string here.
			return result.substring(2);
		}
		return null;
	}

	public String readByCode(String code) {
		if (!isReady()) {
			return null;
		}
		return parseResult(transmit(Constants.PREFIX_DATA + code));
	}
}
