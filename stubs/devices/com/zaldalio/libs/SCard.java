// Stand-in for the Zaldalio USB smart-card library's PC/SC-style entry point (com.zaldalio.libs.SCard).
// It keeps the library's USB state in the private fields that ZaldalioReflection reaches, and answers
// with PC/SC result codes. No Zaldalio reader is attached to this host: none is listed or connected,
// and no card answers.
package com.zaldalio.libs;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;

/**
 * Connect, list and status calls answer only from the static mConnection and nReaders, so
 * SCardConnect never succeeds here, unlike a PC/SC connect to a present card.
 */
public class SCard {
    static final long SCARD_S_SUCCESS = 0L;
    static final long SCARD_E_UNKNOWN_READER = -2146435063L;   // 0x80100009
    static final long SCARD_E_NO_SMARTCARD = -2146435060L;     // 0x8010000C
    static final long SCARD_E_NO_READERS_AVAILABLE = -2146435026L; // 0x8010002E

    private static PendingIntent mPermissionIntent;
    private static ArrayList<UsbDevice> UsbRdrList;
    private static int gnRdrPos;
    private static UsbManager mManager;
    private static UsbDeviceConnection mConnection;
    private static UsbEndpoint mEndpointIn;
    private static UsbEndpoint mEndpointOut;
    private static UsbEndpoint mEndpointInterrupt;
    private static UsbInterface mInterface;
    private static int nReaders;
    static boolean bAPDURdrType;
    private static int nMaxCCIDLen;
    private static Object details;
    private static long difference;

    // A reader is opened only once USB permission is granted, which no device on this host asks for.
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private long USBGetPermission(Context context) {
        if (mManager != null && UsbRdrList != null && gnRdrPos < UsbRdrList.size()) {
            mManager.requestPermission(UsbRdrList.get(gnRdrPos), mPermissionIntent);
        }
        return SCARD_S_SUCCESS;
    }

    /** Adds the name of each opened reader to list. */
    public long SCardListReaders(Context context, ArrayList<String> list) {
        if (mConnection == null) {
            nReaders = 0;
            return SCARD_E_NO_READERS_AVAILABLE;
        }
        // Even with a connection no name is added to list, unlike PC/SC listing, which reports the
        // attached readers.
        return SCARD_S_SUCCESS;
    }

    public long SCardConnect(String readerName, int shareMode, int preferredProtocols) {
        return mConnection == null ? SCARD_E_UNKNOWN_READER : SCARD_E_NO_SMARTCARD;
    }

    public long SCardTransmit(SCardIOBuffer ioBuffer) {
        // The command in ioBuffer is ignored and its output buffer left as set, whereas a PC/SC
        // transmit returns the card's reply there.
        ioBuffer.nBytesReturned = 0;
        return SCARD_E_NO_SMARTCARD;
    }

    public long SCardGetStatusChange(long timeout, SCARD_READERSTATE[] readerStates, int readerCount) {
        return nReaders == 0 ? SCARD_E_NO_READERS_AVAILABLE : SCARD_S_SUCCESS;
    }

    public long SCardReleaseContext() {
        return SCARD_S_SUCCESS;
    }

    public class SCardIOBuffer {
        private int nInBufferSize;
        private byte[] abyInBuffer;
        private int nOutBufferSize;
        private byte[] abyOutBuffer;
        private int nBytesReturned;

        public void setnInBufferSize(int size) {
            nInBufferSize = size;
        }

        public void setAbyInBuffer(byte[] buffer) {
            abyInBuffer = buffer;
        }

        public void setnOutBufferSize(int size) {
            nOutBufferSize = size;
        }

        public void setAbyOutBuffer(byte[] buffer) {
            abyOutBuffer = buffer;
        }

        public byte[] getAbyOutBuffer() {
            return abyOutBuffer;
        }

        public int getnBytesReturned() {
            return nBytesReturned;
        }
    }

    public class SCARD_READERSTATE {
        String szReader;
        int currentState;
        int eventState;
        int[] userData = new int[1];
        byte[] atr;
        int atrLength;

        public void setSzReader(String name) {
            szReader = name;
        }

        public int getnCurrentState() {
            return currentState;
        }

        public void setnCurrentState(int state) {
            currentState = state;
        }

        public int getnEventState() {
            return eventState;
        }

        public void setnEventState(int state) {
            eventState = state;
        }
    }
}
