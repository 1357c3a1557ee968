package co.evmetec.ravkavlib.core;

/**
 * Utility class for converting between hexadecimal strings and byte arrays.
 * <p>
 * This class provides methods for converting binary data to hex representation
 * and vice versa, and for reading unsigned integers from byte arrays.
 */
public class HexUtil extends StatusWords {

    /**
     * Converts a single hexadecimal character to its byte value.
     * @param hex the hexadecimal character (0-9, A-F)
     * @return the byte value of the hex character
     */
    private static byte hexDigitValue(char hex) {
        // Any character outside 0-9 and uppercase A-F, lowercase included, makes indexOf return
        // -1, which comes back as (byte) -1 and not as an error.
        return (byte) "0123456789ABCDEF".indexOf(hex);
    }

    /**
     * Reads an unsigned big-endian 16-bit integer from a byte array at the specified offset.
     *
     * @param source the byte array
     * @param offset the offset within the array
     * @return unsigned short value at the offset
     */
    public static int readUnsignedShort(byte[] source, int offset) {
        // Masking with 0xFF stops sign extension. For example, bytes 0xFF 0x10 give 65296, not a
        // negative value. Needs offset + 1 < source.length.
        return ((source[offset] & 0xFF) << 8) | (source[offset + 1] & 0xFF);
    }

    /**
     * Converts a byte array to its hexadecimal string representation.
     * @param bytes the byte array
     * @return the hexadecimal string (uppercase, no spaces)
     */
    public static String toHex(byte[] bytes) {
        final char[] map = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        // Two hex characters per input byte
        char[] hex = new char[bytes.length * 2];

        // Read each byte as an unsigned value so that no negative index is used
        for (int i = 0; i < bytes.length; i++) {
            int val = bytes[i] & 0xFF;

            // map[] translates the 0x0 - 0xF value into the char 0 - 9, A - F
            hex[i * 2] = map[val >>> 4];
            // Low nibble. For example, 0xAB gives 'A' from the shift above and 'B' here.
            hex[(i * 2) + 1] = map[val & 15];
        }

        return new String(hex);
    }

    /**
     * Converts a hexadecimal string to its byte array representation.
     * @param hex the hexadecimal string (uppercase, no spaces)
     * @return the byte array
     */
    public static byte[] fromHex(String hex) {
        // Integer division drops the last character of an odd-length string. For example, "ABC"
        // gives the single byte 0xAB.
        byte[] array = new byte[hex.length() / 2];

        char[] each = hex.toCharArray();

        for (int i = 0; i < array.length; i++) {
            // load 4 MSB
            byte msb = (byte) (hexDigitValue(each[i * 2]) << 4);

            // load 4 LSB
            byte lsb = hexDigitValue(each[(i * 2) + 1]);

            // add the nibbles
            array[i] = (byte) (msb | lsb);
        }

        return array;
    }

    /**
     * The first len bytes of source, for example a reply buffer cut to the length received.
     */
    public static byte[] copyFrom(byte[] source, int len) {
        return java.util.Arrays.copyOf(source, len);
    }

    /**
     * One byte as two uppercase hex characters: (byte) 0x6C gives "6C".
     */
    public static String toHexByte(byte value) {
        return toHex(new byte[]{value});
    }
}
