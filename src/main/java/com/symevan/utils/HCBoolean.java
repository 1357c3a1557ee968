package com.symevan.utils;

public final class HCBoolean {

	/**
	 * A null or zero-length reply counts as no reply.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
