// Stand-in for the Sunmi printer library: a failure to bind the printer service.
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
