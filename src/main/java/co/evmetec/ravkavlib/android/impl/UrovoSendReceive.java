/*
 * Sends command APDUs through a Urovo card wrapper whose apduTransmit fills a reply buffer and a
 * separate two-byte status array and returns the reply length, with -1 treated as failure.
 * sendReceive may append an Le of 256, runs the exchange, and after a bare success reply runs GET
 * RESPONSE and, on a wrong-length status, a resend built from that status. When stripping, the
 * success check reads the sw array rather than the reply's trailing bytes.
 */
package co.evmetec.ravkavlib.android.impl;

import co.evmetec.ravkavlib.android.cardwrapper.UrovoCardWrapper;
import co.evmetec.ravkavlib.RavKavLog;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;
import co.evmetec.ravkavlib.core.HexUtil;
import co.evmetec.ravkavlib.core.SendReceiveBase;

import java.util.Arrays;

public class UrovoSendReceive extends SendReceiveBase {
    private static final String TAG = "UrovoSendReceive";

    private final UrovoCardWrapper cardWrapper;

    public UrovoSendReceive(UrovoCardWrapper cardWrapper) {
        this.cardWrapper = cardWrapper;
    }

    // Sends a GET RESPONSE command; the reply goes to resultArr and its status to sw
    private int getResponse(byte[] resultArr, byte[] sw) {
        byte[] command = co.evmetec.sdk.HexUtil.fromHexLenient("00 c0 00 00 00");
        return cardWrapper.apduTransmit(command, resultArr, sw);
    }
    /**
     * buildReadCommand reads sw2 before the transmit overwrites sw; sendReceive passes the same
     * array as both, so this order is what lets the old status shape the new command.
     */
    private int resendWithLength(byte[] resultArr, byte[] sw, byte[] sw2) {
        byte sw1 = sw2[1];
        byte[] commandAPDUApduTransmitResend = buildReadCommand(sw2);
        RavKavLog.debug(TAG, "readDataWithSizeFromApdu:Sending: " + HexUtil.toHex(commandAPDUApduTransmitResend));
        return cardWrapper.apduTransmit(commandAPDUApduTransmitResend, resultArr, sw);
    }
    /**
     * Copies the first len bytes of the reply buffer, or returns null when apduTransmit reported
     * -1.
     */
    private byte[] truncate(byte[] input, int len) {
        if (len == -1) {
            return null;
        }
        byte[] data = new byte[len];
        System.arraycopy(input, 0, data, 0, len);
        return data;
    }

    /**
     * True for status 0x90 0x00 together with a reply length of exactly 2.
     */
    private boolean isSuccessWithoutPayload(byte[] sw, int outBuffLen) {
        return (sw[0] & 0xFF) == 144 && (sw[1] & 0xFF) == 0 && outBuffLen == 2;
    }

    @Override
    public boolean sendReceive(final byte[] originalCmdBytes, final GrowableByteBuffer output, boolean stripStatusBytes, boolean allowWarningStatus) {
        byte[] resultArr;
        byte[] sw = new byte[2];
        if (originalCmdBytes == null) {
            RavKavLog.warn(TAG, "sendReceiveCommand:cmdBytes == null");
            return false;
        } else {
            byte[] commandBytes = originalCmdBytes;
            // The Le is added only when the wrapper asks for one, the command has none, and it is
            // not a write or append-cyclic command.
            if (cardWrapper.needLe() && !hasLe(commandBytes) && !isWriteOrAppendCyclic(commandBytes)) {
                commandBytes = appendLe(commandBytes, 256);
                RavKavLog.debug(TAG, "adding le 256 to send adpu cmd");
            }

            int resultLenTmp;
            RavKavLog.debug(TAG, "sending " + HexUtil.toHex(commandBytes));
            byte[] resultArrTmp = new byte[256];
            resultLenTmp = cardWrapper.apduTransmit(commandBytes, resultArrTmp, sw);
            resultArr = truncate(resultArrTmp, resultLenTmp);
            if (resultArr == null) {
                return false;
            }
            // Write and append-cyclic commands never take the GET RESPONSE path, even when the
            // reply is a bare success.
            if (isSuccessWithoutPayload(sw, resultLenTmp) && !isWriteOrAppendCyclic(commandBytes)) {
                RavKavLog.debug(TAG,"\tisSuccessWithoutPayLoad && !isWriteOrAppendCyclic");
                byte[] responseArr = new byte[256];
                // A fresh status array receives the follow-up's status, so the first exchange's
                // status is no longer consulted.
                sw = new byte[2];
                int responseLen = getResponse(responseArr, sw);
                // A follow-up of fewer than two bytes, including the -1 failure code, fails the
                // whole call.
                if (responseLen < 2) {
                    return false;
                }
                if (isWrongLengthLe(sw)) {
                    RavKavLog.verbose(TAG, "\tisWrongLengthLe");
                    responseLen = resendWithLength(responseArr, sw, sw);
                    if (responseLen < 2) {
                        return false;
                    }
                }
                RavKavLog.debug(TAG, "\textraResult: " + HexUtil.toHex(Arrays.copyOf(responseArr, responseLen)));
                // The follow-up replaces the first reply only when its status equals SW_SUCCESS.
                if (Arrays.equals(HexUtil.SW_SUCCESS, sw)) {
                    resultArr = truncate(responseArr, responseLen);
                }
            }
            String msg;
            if (!stripStatusBytes) {
                output.writeBytes(resultArr, 0, resultArr.length);
                msg = "  Received: " + HexUtil.toHex(output.toByteArray());
            } else {
                // The last two bytes of the reply are dropped as data, while the accept or reject
                // decision uses sw.
                byte[] dataBytes = Arrays.copyOf(resultArr, resultArr.length - 2);
                if (Arrays.equals(HexUtil.SW_SUCCESS, sw) || (allowWarningStatus && Arrays.equals(HexUtil.SW_WARNING,sw))) {
                    RavKavLog.debug(TAG, "  Received: " + HexUtil.toHex(dataBytes));
                    output.writeBytes(dataBytes, 0, dataBytes.length);
                    msg = HexUtil.toHex(output.toByteArray());
                } else {
                    RavKavLog.debug(TAG, "None 0x9000 status word: " + HexUtil.toHex(resultArr));
                    // On a rejected status only the status array goes to output, and false is
                    // returned.
                    output.writeBytes(sw, 0, sw.length);
                    msg = HexUtil.toHex(output.toByteArray());
                    RavKavLog.debug(TAG, msg);
                    return false;
                }
            }

            RavKavLog.debug(TAG, msg);
            return true;
        }
    }

}
