package com.pax.dal.exceptions;

/**
 * Stand-in for the Pax terminal SDK (NeptuneLite DAL): a failure of the printer device.
 */
public class PrinterDevException extends Exception {
    public PrinterDevException(String message) {
        super(message);
    }
}
