// Stand-in for the EMV card-reading library (com.pro100svitlo.creditCardNfcReader, not served): a
// failed exchange with the card.
package com.pro100svitlo.creditCardNfcReader.exception;

public class CommunicationException extends Exception {
    public CommunicationException(String message) {
        super(message);
    }
}
