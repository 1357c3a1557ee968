// Stand-in for the EMV card-reading library (com.pro100svitlo.creditCardNfcReader, not served): the
// channel to the card that each reader implements, under the name the code imports.
package com.pro100svitlo.creditCardNfcReader.parser;

import com.pro100svitlo.creditCardNfcReader.exception.CommunicationException;

public interface b {
    /** Sends one command APDU; the answer is the response data followed by SW1 SW2. */
    byte[] a(byte[] apdu) throws CommunicationException;

    boolean a();
}
