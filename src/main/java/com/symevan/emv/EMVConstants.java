/*
 * Shared status and result codes as mutable public statics, not final.
 */
package com.symevan.emv;

public class EMVConstants {
	public static int successCode = 0;
	public static byte defaultFlag = 0x00;
	public static int timeoutCode = -8;
	public static int statusReady = 1;
	public static int statusBusy = 2;
}
