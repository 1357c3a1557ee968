// Stand-in for the EMV card-reading library (com.pro100svitlo.creditCardNfcReader, not served): the
// ISO 7816 status words a card answers, with what each means.
package com.pro100svitlo.creditCardNfcReader.enums;

public enum SwEnum {
    SW_9000(0x9000, "Command successfully executed"),
    SW_6283(0x6283, "Selected file invalidated"),
    SW_6700(0x6700, "Wrong length"),
    SW_6982(0x6982, "Security status not satisfied"),
    SW_6985(0x6985, "Conditions of use not satisfied"),
    SW_6A81(0x6A81, "Function not supported"),
    SW_6A82(0x6A82, "File or application not found"),
    SW_6A83(0x6A83, "Record not found"),
    SW_6A86(0x6A86, "Incorrect parameters P1-P2"),
    SW_6D00(0x6D00, "Instruction code not supported"),
    SW_6E00(0x6E00, "Class not supported");

    private final int sw;
    private final String detail;

    SwEnum(int sw, String detail) {
        this.sw = sw;
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    /** The status word that ends the answer, or null when the answer is short or the word unknown. */
    public static SwEnum getSW(byte[] answer) {
        if (answer == null || answer.length < 2)
            return null;
        int sw = (answer[answer.length - 2] & 0xFF) << 8 | (answer[answer.length - 1] & 0xFF);
        for (SwEnum e : values()) {
            if (e.sw == sw)
                return e;
        }
        return null;
    }
}
