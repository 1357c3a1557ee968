package com.pax.dal.exceptions;

/**
 * Stand-in for the Pax terminal SDK (NeptuneLite DAL): a failure of the mag device.
 */
public class MagDevException extends Exception {
    public MagDevException(String message) {
        super(message);
    }
}
