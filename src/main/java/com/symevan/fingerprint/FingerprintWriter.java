package com.symevan.fingerprint;

import com.zcs.SmartPosJni;

public class FingerprintWriter {

	FingerprintHandler handler;
	String tag;

	/**
	 * Accessor used by FingerprintWriter$1; in this form it returns null for every writer.
	 */
	static SmartPosJni getSmartPosJni(FingerprintWriter writer) {
		return null;
	}

}
