/*
 * Copies three EMVConstants codes at class load; later changes there aren't reflected.
 */
package com.symevan.emv;

public class EMVResponse {
	public static int codeSuccess = EMVConstants.successCode;
	public static int codeReady = EMVConstants.statusReady;
	public static int codeBusy = EMVConstants.statusBusy;
}
