// Stand-in for the ACS USB smart-card reader library (com.acs.smartcard.Reader). No ACS reader is
// attached to this host: no USB device is supported, none opens, and every card command fails.
package com.acs.smartcard;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class Reader {
    public static final int CARD_ABSENT = 1;
    public static final int CARD_PRESENT = 2;
    public static final int PROTOCOL_T0 = 1;
    public static final int PROTOCOL_T1 = 2;
    public static final int PROTOCOL_TX = PROTOCOL_T0 | PROTOCOL_T1;

    public interface OnStateChangeListener {
        void onStateChange(int slotNum, int prevState, int currState);
    }

    private final UsbManager manager;
    private UsbDevice device;
    private OnStateChangeListener listener;

    public Reader(UsbManager manager) {
        this.manager = manager;
    }

    public boolean isSupported(UsbDevice device) {
        return false;
    }

    public void open(UsbDevice device) {
        if (!isSupported(device))
            throw new IllegalArgumentException("not a supported reader: " + device);
        this.device = device;
    }

    public void close() {
        device = null;
    }

    public UsbDevice getDevice() {
        return device;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public byte[] power(int slotNum, int action) throws ReaderException {
        throw new ReaderException("no reader open");
    }

    public int setProtocol(int slotNum, int preferredProtocols) throws ReaderException {
        throw new ReaderException("no reader open");
    }

    public int transmit(int slotNum, byte[] sendBuffer, int sendBufferLength, byte[] recvBuffer, int recvBufferLength)
            throws ReaderException {
        throw new ReaderException("no reader open");
    }
}
