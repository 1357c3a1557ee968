/*
 * Holds one public key entry, keyed by rid and a one-byte index, with exponent, modulus, expiry
 * and checksum kept as strings that setters store unchecked.
 */
package com.symevan.emv;

public class EMVCapk {
	private String rid;
	private byte keyIndex;
	private String exponent;
	private String modulus;
	private String expiryDate;
	private String checksum;
    public void setKeyIndex(byte keyIndex) {
        this.keyIndex = keyIndex;
    }
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }
    public void setModulus(String modulus) {
        this.modulus = modulus;
    }
    public void setExponent(String exponent) {
        this.exponent = exponent;
    }
    public void setRid(String rid) {
		this.rid = rid;
	}
}
