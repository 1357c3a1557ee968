package co.evmetec.sdk.poswrapper.urovo;

/**
 * Parses up to three length-prefixed texts. A field that is empty, or that comes after an
 * out-of-range length, stays null. Earlier fields keep their values.
 */
public class StringRecord {
    public String firstText;
    public String secondText;
    public String thirdText;

    /**
     * data[0] is never read, and one unread byte follows each text. Example: a length of 2 at
     * data[1] puts firstText at data[2..3], skips data[4], and reads the next length at data[5].
     */
    public StringRecord(final byte[] data) {
        // data[1] is the length of firstText, which starts at data[2]

        final int firstTextLength = lengthAt(data, 1);
        if(firstTextLength < 0) {
            return;
        }
        if(firstTextLength != 0) {
            // Decoded with the platform default charset.
            firstText = new String(data, 2, firstTextLength);
        }

        // data[3 + firstTextLength] is the length of secondText, which starts right after it
        final int secondTextLength = lengthAt(data, 3 + firstTextLength);
        if(secondTextLength < 0) {
            return;
        }
        if(secondTextLength != 0) {
            secondText = new String(data, 4 + firstTextLength, secondTextLength);
        }

        // data[5 + firstTextLength + secondTextLength] is the length of thirdText, which starts right after it
        final int thirdTextLength = lengthAt(data, 5 + firstTextLength + secondTextLength);
        if(thirdTextLength < 0) {
            return;
        }
        if(thirdTextLength != 0) {
            thirdText = new String(data, 6 + firstTextLength + secondTextLength, thirdTextLength);
        }
    }

    // Returns the length stored at index, or -1 if the length byte or its text lies outside data
    private static int lengthAt(final byte[] data, final int index) {
        if(data == null || index < 0 || index >= data.length) {
            return -1;
        }
        // Masking gives 0..255, so the byte 0xC8 means 200, not -56.
        final int length = data[index] & 0xFF;
        return index + 1 + length <= data.length ? length : -1;
    }
}
