// Stand-in for the EMV card-reading library (com.pro100svitlo.creditCardNfcReader, not served): the
// channel to a card over Android's IsoDep, under the name the code imports.
package com.pro100svitlo.creditCardNfcReader.utils;

import android.nfc.tech.IsoDep;

import java.io.IOException;

public class h extends TagChannel {
    private IsoDep tag;

    public void a(IsoDep tag) {
        this.tag = tag;
    }

    @Override
    byte[] transceive(byte[] apdu) throws IOException {
        return tag.transceive(apdu);
    }
}
