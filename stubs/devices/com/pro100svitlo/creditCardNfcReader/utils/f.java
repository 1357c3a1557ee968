// Stand-in for the EMV card-reading library (com.pro100svitlo.creditCardNfcReader, not served): the
// channel to a card over Android's NfcB, under the name the code imports.
package com.pro100svitlo.creditCardNfcReader.utils;

import android.nfc.tech.NfcB;

import java.io.IOException;

public class f extends TagChannel {
    private NfcB tag;

    public void a(NfcB tag) {
        this.tag = tag;
    }

    @Override
    byte[] transceive(byte[] apdu) throws IOException {
        return tag.transceive(apdu);
    }
}
