// Stand-in for the Sunmi pay SDK's APDU reply bean.
package com.sunmi.pay.hardware.aidlv2.bean;

public class ApduRecvV2 {
    public short outlen;
    public byte[] outData;
    public byte swa;
    public byte swb;
}
