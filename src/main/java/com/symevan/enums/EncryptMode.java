/*
 * Enumerates the data encryption modes; each constant holds a two-digit code string and a number
 * counting up from 1.
 */
package com.symevan.enums;

/**
 * 数据加密模式
 */
public enum EncryptMode {

    TDES_ECB("00", 0x01),   // tdes / ecb
    TDES_CBC("01", 0x02),   // tdes / cbc
    ZCPOS("02", 0x03),
    ZCPOS_PAN("03", 0x04),
    DUKPT_ECB("04", 0x05),  // tdes / ecb
    DUKPT_CBC("05", 0x06); // tdes / cbc

    private EncryptMode(String value, int position) {
        this.hexCode = value;
        this.number = position;
    }

    private String hexCode;

    private int number;

    /**
     * toString returns the code rather than the constant name, so DUKPT_ECB renders as "04" when
     * it is concatenated into a string.
     */
    @Override
    public String toString() {
        return this.hexCode;
    }

}
