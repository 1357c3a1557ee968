package co.evmetec.sdk;

/**
 * Helper methods for binary to Hex conversion.
 */
public class HexUtil {

    /**
     * Return the Hex representation of a byte array
     *
     * @param raw the binary data
     * @return the Hex string
     */
    public static String toHex(byte [] raw) {
        char [] hex = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        // Two uppercase characters per byte; an empty array gives an empty string.
        char [] result = new char[2*raw.length];
        for (int index=0; index<raw.length; index++) {
            // Example: byte 0xAB is -85 as a Java byte; masking gives 171, so the high nibble 10
            // maps to 'A' and the low nibble 11 maps to 'B'.
            int byteValue = raw[index] & 0xFF; // avoid sign
            result[2 * index] = hex[byteValue >>> 4];
            result[2 * index + 1] = hex[byteValue & 0x0F];
        }
        return new String(result);
    }

    /**
     * Return the binary content of a hex string, skipping any non-hex characters
     *
     * @param value the hex value
     * @return the binary data
     */
    public static byte [] fromHexLenient(String value){
        int sizeOfFrag = 1; // sizeof(byte)=1 & sizeof(char)=2
        int nibbleValue; // temp variable to imply the conversion result

        int hexNoWs = 0; // count number of hex-characters
        boolean firstFrag = true; // true for first fragment (expecting hi nibble), false for second fragment (expecting lo-nibble)

        int len = value.length();

        // count hex characters
        for (int i = 0; i < len; ++i) {
            char c = value.charAt(i);
            if ((c >= '0' && c <= '9') ||
                    (c >= 'A' && c <= 'F') ||
                    (c >= 'a' && c <= 'f')) {
                ++hexNoWs;
            }
        }

        // An odd digit count rounds up. "ABC" gives 2 bytes, 0xAB and 0xC0, and the lone last
        // nibble sits in the high half.
        byte [] ret = new byte[(hexNoWs / 2 + (hexNoWs % 2)) * sizeOfFrag];
        int outputPtr = 0;

        for (int i = 0; i < len; ++i){
            char c = value.charAt(i);
            if ((c >= '0') && (c <= '9')) {
                nibbleValue = (c - '0');
            }
            else if ((c >= 'A') && (c <= 'F')) {
                nibbleValue = (c - 'A') + 10;
            }
            else if ((c >= 'a') && (c <= 'f')) {
                nibbleValue = (c - 'a') + 10;
            }
            else {
                // Separators such as spaces or colons are skipped without changing which nibble
                // comes next.
                continue;
            }

            if (firstFrag){
                ret[outputPtr] = (byte)(nibbleValue << 4);
            }
            else {
                ret[outputPtr] = (byte)(ret[outputPtr] | nibbleValue);
                ++outputPtr;
            }

            // toggle between first and second fragment
            firstFrag = !firstFrag;
        }
        return ret;
    }

    /**
     * Return the binary content of a hex string
     *
     * @param value the hex value
     * @return the binary data
     */
    public static byte[] fromHex(String value) {
        int len = value.length();
        // Expects an even number of characters, all of them hex digits. An odd length throws
        // StringIndexOutOfBoundsException on the last pair. A non-hex character makes
        // Character.digit return -1, and the byte is built from that value without any error.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i+=2) {
            data[i / 2] = (byte) ((Character.digit(value.charAt(i), 16) << 4)
                    + Character.digit(value.charAt(i+1), 16));
        }
        return data;
    }
}
