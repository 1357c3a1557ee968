/*
 * Lists the master key types that can be loaded; each constant pairs a two-digit code string with
 * a number counting up from 1.
 */
package com.symevan.enums;

/**
 * 载入主密钥类型
 */
public enum KeyType {

    TMK("02", 0x01),
    TWK("20", 0x02),
    DESKEY("21", 0x03),
    TDK("05", 0x04),
    TAK("04", 0x05),
    TPK("03", 0x06);

    private KeyType(String value, int position) {
        this.hexCode = value;
        this.number = position;
    }

    private String hexCode;

    private int number;

    /**
     * Returns the code, so TAK renders as "04" rather than as its name.
     */
    @Override
    public String toString() {
        return this.hexCode;
    }

}
