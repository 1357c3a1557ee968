/*
 * Read-only holder for one outgoing command APDU: header bytes, data with its length, and expected
 * response length, exposed through getters only.
 */
package com.symevan.emv;

public class Apdu_Send {
    private byte[] header;
    private short  dataLength;
    private byte[] data;
    private short expectedLength;
    public byte[] getHeader() {
        return header;
    }
    public byte[] getData() {
        return data;
    }
    public short getDataLength() {
        return dataLength;
    }
    public short getExpectedLength() {
        return expectedLength;
    }
}
