/*
 * Builds the command bytes that select the card application by its name.
 */
package co.evmetec.ravkavlib.core;

import co.evmetec.ravkavlib.RavKavLog;

import java.io.UnsupportedEncodingException;

public class RavKavCard {
    public static final String SELECT_APPLICATION_APDU_HEADER = "00A40400";
    public static final int MAX_BUFFER_SIZE = 256;
    public static final String app_name = "1TIC.ICA";
    private static final String TAG = "RavKavCard";

    public static byte[] requestBytesSelectRavkavApp() {
        byte[] bytes = null;
        GrowableByteBuffer byteBuffer = new GrowableByteBuffer(MAX_BUFFER_SIZE);
        try {
            byte[] ravkav_app_name_bytes = app_name.getBytes("UTF-8");
            byte[] header_bytes = HexUtil.fromHex(SELECT_APPLICATION_APDU_HEADER);

            // The bytes are laid out as the 4-byte header, one length byte, then the name's UTF-8
            // bytes; for the 8-character name this gives 4 + 1 + 8 = 13 bytes.
            byteBuffer.writeBytes(header_bytes, 0, header_bytes.length);
            byteBuffer.writeByte(ravkav_app_name_bytes.length);
            byteBuffer.writeBytes(ravkav_app_name_bytes, 0, ravkav_app_name_bytes.length);

            bytes = byteBuffer.toByteArray();

        } catch (UnsupportedEncodingException e) {

            // The Java platform always supports UTF-8, so this branch is not expected to run; if
            // it did, null would be returned.
            RavKavLog.warnWithThrowable(TAG, e);
        }
        return bytes;

    }
}
