// Stand-in for the ACS smart-card reader library (com.acs.smartcard): its reader error.
package com.acs.smartcard;

public class ReaderException extends Exception {
    public ReaderException(String message) {
        super(message);
    }
}
