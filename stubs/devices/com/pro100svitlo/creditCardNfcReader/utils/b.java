// Stand-in for the EMV card-reading library (com.pro100svitlo.creditCardNfcReader, not served): hex
// text of bytes, under the name the code imports.
package com.pro100svitlo.creditCardNfcReader.utils;

public final class b {
    /** Uppercase hex, two digits a byte: {0x6F, 0x0A} gives "6F0A"; null gives "". */
    public static String b(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte x : bytes) {
                sb.append(String.format("%02X", x & 0xFF));
            }
        }
        return sb.toString();
    }
}
