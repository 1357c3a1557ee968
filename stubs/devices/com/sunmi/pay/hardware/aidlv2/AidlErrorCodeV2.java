// Stand-in for the Sunmi pay SDK's error codes: a code and a message that names it.
package com.sunmi.pay.hardware.aidlv2;

public class AidlErrorCodeV2 {
    private final int code;

    private AidlErrorCodeV2(int code) {
        this.code = code;
    }

    public static AidlErrorCodeV2 valueOf(int code) {
        return new AidlErrorCodeV2(code);
    }

    public String getMsg() {
        return "card reader error " + code;
    }
}
