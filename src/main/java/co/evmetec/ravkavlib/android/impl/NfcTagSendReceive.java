/*
 * Exchanges APDUs through NfcTagWrapper.transceive and hands the answer to a GrowableByteBuffer. A
 * null wrapper, an IOException or a null answer makes sendReceive return false without writing
 * anything. Without getMoreData the raw answer is written whole; with it, the trailing two bytes
 * are treated as the status word.
 */
package co.evmetec.ravkavlib.android.impl;

import co.evmetec.ravkavlib.RavKavLog;
import co.evmetec.ravkavlib.android.cardwrapper.NfcTagWrapper;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;
import co.evmetec.ravkavlib.core.HexUtil;

import java.io.IOException;
import java.util.Arrays;

public class NfcTagSendReceive {
    private final NfcTagWrapper cardWrapper;

    public NfcTagSendReceive(NfcTagWrapper cardWrapper) {
        this.cardWrapper = cardWrapper;
    }

    public boolean sendReceive(byte[] cmdBytes, GrowableByteBuffer outputBuffer, boolean getMoreData, boolean warningAsSuccess) {
        int length;

        if (cardWrapper == null) {
            return false;
        }

        RavKavLog.debug("NFCTagWrapperSendReceive", "--> " + HexUtil.toHex(cmdBytes));

        byte[] result;
        try {
            result = cardWrapper.transceive(cmdBytes);
        } catch (IOException e) {
            RavKavLog.warnWithThrowable("NFCTagWrapperSendReceive", e);
            return false;
        }

        if (result == null) {
            return false;
        }

        length = result.length;
        RavKavLog.debug("NFCTagWrapperSendReceive", "<-- " + HexUtil.toHex(result));

        if (!getMoreData) {
            outputBuffer.writeBytes(result, 0, length);
            return true;
        }

        // Answers of zero or one byte hold no status word, so they fail here instead of indexing
        // out of range.
        if (length <= 1) {
            return false;
        }

        byte[] lastTwoBytes = new byte[2];
        lastTwoBytes[0] = result[length - 2];
        lastTwoBytes[1] = result[length - 1];

        byte[] resultWithoutSW = Arrays.copyOf(result, length - 2);

        // On success, or on a SW_WARNING status when warningAsSuccess is set, only the payload is
        // written. Any other status writes just the two status bytes and returns false.
        if (Arrays.equals(HexUtil.SW_SUCCESS, lastTwoBytes) || (warningAsSuccess && Arrays.equals(HexUtil.SW_WARNING, lastTwoBytes))) {
            RavKavLog.debug("NFCTagWrapperSendReceive", "  Received: " + HexUtil.toHex(resultWithoutSW));
            outputBuffer.writeBytes(resultWithoutSW, 0, resultWithoutSW.length);
            return true;
        }

        RavKavLog.debug("NFCTagWrapperSendReceive", "None 0x9000 status word: " + HexUtil.toHex(result));
        outputBuffer.writeBytes(lastTwoBytes, 0, lastTwoBytes.length);
        return false;
    }
}
