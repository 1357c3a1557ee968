package com.pax.dal.exceptions;

/**
 * Stand-in for the Pax terminal SDK (NeptuneLite DAL): a failure of the picc device.
 */
public class PiccDevException extends Exception {
    public PiccDevException(String message) {
        super(message);
    }
}
