package co.evmetec.ravkavlib.core;

/**
 * The contract authenticator: the number of 0 bits in a contract record's first 224 bits (bytes
 * 0–27), which the card keeps in the 8 bits at bit 224.
 */
public class BitCounter {
    public static int countZeroBits(byte[] record) {
        int zeros = 0;
        for (int i = 0; i < 28; i++) {
            zeros += 8 - Integer.bitCount(record[i] & 0xFF);
        }
        return zeros;
    }
}
