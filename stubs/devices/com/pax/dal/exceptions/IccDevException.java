package com.pax.dal.exceptions;

/**
 * Stand-in for the Pax terminal SDK (NeptuneLite DAL): a failure of the icc device.
 */
public class IccDevException extends Exception {
    public IccDevException(String message) {
        super(message);
    }
}
