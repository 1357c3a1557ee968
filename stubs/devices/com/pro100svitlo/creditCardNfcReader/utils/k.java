// Stand-in for the EMV card-reading library (com.pro100svitlo.creditCardNfcReader, not served): bytes
// as spaced hex for logs, under the name the code imports.
package com.pro100svitlo.creditCardNfcReader.utils;

public final class k {
    /** {0x90, 0x00} gives "90 00". */
    public static String c(byte[] bytes) {
        return b.b(bytes).replaceAll("..(?!$)", "$0 ");
    }
}
