package com.symevan.utils;

/**
 * Hex text helpers for the reader's string protocol.
 */
public final class StringUtils {

	/**
	 * Two hex digits per byte, high nibble first: "0aFF" gives {0x0A, 0xFF}.
	 */
	public static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * Lowercase hex, two digits per byte, as the reader's frames are written.
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * One character per byte: "3431" gives "41".
	 */
	public static String hexToAscii(String hex) {
		StringBuilder sb = new StringBuilder();
		for (byte b : hexToBytes(hex)) {
			sb.append((char) (b & 0xFF));
		}
		return sb.toString();
	}
}
