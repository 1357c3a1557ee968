package com.symevan.emv;

/**
 * The APDU response type that the native EMV kernel takes (setApduResult); its members are those
 * of com.symevan.Apdu_Resp.
 */
public class Apdu_Resp extends com.symevan.Apdu_Resp {
}
