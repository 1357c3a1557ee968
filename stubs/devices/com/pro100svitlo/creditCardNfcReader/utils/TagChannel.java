// Stand-in for the EMV card-reading library (com.pro100svitlo.creditCardNfcReader, not served): what
// the channels over Android's tag technologies (h, f, e) share.
package com.pro100svitlo.creditCardNfcReader.utils;

import com.pro100svitlo.creditCardNfcReader.exception.CommunicationException;

import java.io.IOException;

abstract class TagChannel implements com.pro100svitlo.creditCardNfcReader.parser.b {

    abstract byte[] transceive(byte[] apdu) throws IOException;

    @Override
    public byte[] a(byte[] apdu) throws CommunicationException {
        try {
            return transceive(apdu);
        } catch (IOException e) {
            throw new CommunicationException(e.getMessage());
        }
    }

    @Override
    public boolean a() {
        return true;
    }
}
