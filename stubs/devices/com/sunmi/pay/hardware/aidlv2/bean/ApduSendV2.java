// Stand-in for the Sunmi pay SDK's APDU request bean.
package com.sunmi.pay.hardware.aidlv2.bean;

public class ApduSendV2 {
    public byte[] command;
    public short lc;
    public byte[] dataIn;
    public short le;
}
