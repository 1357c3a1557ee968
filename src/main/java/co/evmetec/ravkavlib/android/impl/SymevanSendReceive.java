/*
 * Bridges the byte-array sendReceive contract to the hex-string Settings.sendDefault call. A bare
 * success answer triggers a fixed GET RESPONSE, and the decoded reply loses its first two bytes.
 * The rest is written to the GrowableByteBuffer whole, or split into payload and status word.
 */
package co.evmetec.ravkavlib.android.impl;

import co.evmetec.ravkavlib.RavKavLog;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;
import co.evmetec.ravkavlib.core.HexUtil;

import com.symevan.Settings;

import java.util.Arrays;

/**
 * Sends APDUs as hex strings through Settings.sendDefault, which answers in hex. A null answer fails the
 * call.
 */
public class SymevanSendReceive {
    private final Settings settings;

    public SymevanSendReceive(Settings settings) {
        this.settings = settings;
    }

    public boolean sendReceive(byte[] cmdBytes, GrowableByteBuffer outputBuffer, boolean getMoreData, boolean warningAsSuccess) {
        String strCmd = HexUtil.toHex(cmdBytes);
        String strResult;

        RavKavLog.debug("NFCTagWrapperSendReceive", "sending " + strCmd);

        strResult = settings.sendDefault(strCmd);
        if (strResult == null) {
            return false;
        }
        // An answer of only 9000 and one of 00009000 both count as no data. A null reply to the
        // follow-up fails the call; otherwise the follow-up answer replaces the first.
        if (strResult.equals("00009000") || strResult.equals("9000")) {
            strResult = settings.sendDefault("00C0000024");
            if (strResult == null) {
                return false;
            }
        }
        byte[] result = new byte[0];
        if (strResult != null) {
            result = HexUtil.fromHex(strResult);
        }
        // The first two decoded bytes are always dropped, so an answer of 00009000 is left as
        // 9000. A decoded answer shorter than two bytes makes copyOfRange throw
        // IllegalArgumentException.
        result = Arrays.copyOfRange(result, 2, result.length);

        int length = result.length;
        RavKavLog.debug("NFCTagWrapperSendReceive", "result length is " + length);
        RavKavLog.debug("NFCTagWrapperSendReceive", HexUtil.toHex(result));

        if (!getMoreData) {
            outputBuffer.writeBytes(result, 0, length);
            return true;
        }

        // Fewer than two remaining bytes leave no status word, so the call fails before the status
        // is read.
        if (length <= 1)
            return false;

        byte[] status = new byte[2];
        status[0] = result[length - 2];
        status[1] = result[length - 1];

        byte[] resultWithoutSW = Arrays.copyOf(result, length - 2);

        if (Arrays.equals(HexUtil.SW_SUCCESS, status) || (warningAsSuccess && Arrays.equals(HexUtil.SW_WARNING, status))) {
            RavKavLog.debug("NFCTagWrapperSendReceive", "  Received: " + HexUtil.toHex(resultWithoutSW));
            outputBuffer.writeBytes(resultWithoutSW, 0, resultWithoutSW.length);
            return true;
        }

        RavKavLog.debug("NFCTagWrapperSendReceive", "None 0x9000 status word: " + HexUtil.toHex(result));
        outputBuffer.writeBytes(status, 0, status.length);
        return false;
    }
}
