// Stand-in for the Urovo terminal's contact-card manager (android.device.IccManager). This host has
// no card slot: opening fails and no card is detected, activated or answered.
package android.device;

public class IccManager {
    private static final int NO_DEVICE = -1;

    public int open(byte slot, byte cardType, byte voltage) {
        return NO_DEVICE;
    }

    public int detect() {
        return NO_DEVICE;
    }

    /** Powers the card; a positive result is the ATR length written into atr. */
    public int activate(byte[] atr) {
        return NO_DEVICE;
    }

    public int apduTransmit(byte[] apdu, int apduLength, byte[] response, byte[] sw) {
        return NO_DEVICE;
    }

    public int deactivate() {
        return NO_DEVICE;
    }

    public int close() {
        return NO_DEVICE;
    }
}
