// Stand-in for the EMV card-reading library (com.pro100svitlo.creditCardNfcReader, not served): the
// channel to a card over Android's NfcA, under the name the code imports.
package com.pro100svitlo.creditCardNfcReader.utils;

import android.nfc.tech.NfcA;

import java.io.IOException;

public class e extends TagChannel {
    private NfcA tag;

    public void a(NfcA tag) {
        this.tag = tag;
    }

    @Override
    byte[] transceive(byte[] apdu) throws IOException {
        return tag.transceive(apdu);
    }
}
