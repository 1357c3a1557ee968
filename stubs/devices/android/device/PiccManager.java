// Stand-in for the Urovo terminal's contactless-card manager (android.device.PiccManager). This host
// has no antenna: opening fails and no card answers a request.
package android.device;

public class PiccManager {
    private static final int NO_DEVICE = -1;

    public int open() {
        return NO_DEVICE;
    }

    /** Polls for a card; a positive result means one answered with atq and sak. */
    public int request(byte[] atq, byte[] sak) {
        return NO_DEVICE;
    }

    /** Anticollision; the result is the length of the serial written into sn. */
    public int antisel(byte[] sn, byte[] cid) {
        return 0;
    }

    public int activate() {
        return NO_DEVICE;
    }

    public int apduTransmit(byte[] apdu, int apduLength, byte[] response, byte[] sw) {
        return NO_DEVICE;
    }

    public int deactivate(byte mode) {
        return NO_DEVICE;
    }

    public int close() {
        return NO_DEVICE;
    }
}
