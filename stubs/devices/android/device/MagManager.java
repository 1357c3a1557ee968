// Stand-in for the Urovo terminal's magnetic-stripe reader (android.device.MagManager). This host has
// no stripe reader: nothing is ever swiped.
package android.device;

public class MagManager {
    private static final int NO_DEVICE = -1;

    public int open() {
        return NO_DEVICE;
    }

    /** 0 once a card has been swiped. */
    public int checkCard() {
        return NO_DEVICE;
    }

    /** Writes the swiped tracks into buffer; the result is their length. */
    public int getAllStripInfo(byte[] buffer) {
        return 0;
    }

    public int close() {
        return NO_DEVICE;
    }
}
