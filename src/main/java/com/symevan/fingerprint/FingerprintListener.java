package com.symevan.fingerprint;

/**
 * Receives a fingerprint image read by the reader, with its result code ("00" on success).
 */
public interface FingerprintListener {

	void onFingerprintData(String code, byte[] data);

}
