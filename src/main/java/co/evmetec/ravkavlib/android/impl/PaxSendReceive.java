/*
 * Exchanges APDUs through a PaxCardWrapper's isoCommand, using helper checks inherited from
 * SendReceiveBase. sendReceive may append an Le to the command and then sends it. When the answer
 * passes isSuccessWithoutPayLoad, it fetches data with GET RESPONSE, and retries through
 * readWithSizeFromApdu if that answer passes isWrongLengthLe. The follow-up answer replaces the
 * first only when it ends in HexUtil.SW_SUCCESS. The final answer is written to the
 * GrowableByteBuffer whole, or split into payload and status word in getMoreData mode.
 */
package co.evmetec.ravkavlib.android.impl;

import co.evmetec.ravkavlib.RavKavLog;
import co.evmetec.ravkavlib.android.cardwrapper.PaxCardWrapper;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;
import co.evmetec.ravkavlib.core.HexUtil;
import co.evmetec.ravkavlib.core.SendReceiveBase;

import java.util.Arrays;

public class PaxSendReceive extends SendReceiveBase {
    private final PaxCardWrapper<?> cardWrapper;

    public PaxSendReceive(PaxCardWrapper<?> cardWrapper) {
        this.cardWrapper = cardWrapper;
    }


    private byte[] getResponse() {
        byte[] getResponseCmd = co.evmetec.sdk.HexUtil.fromHexLenient("00 c0 00 00 00");

        return cardWrapper.isoCommand(getResponseCmd);
    }

    /**
     * Builds a follow-up read from the earlier answer with the inherited buildReadCommand and
     * returns the card's reply, which may be null.
     */
    private byte[] readWithSizeFromApdu(byte[] requestCmd) {
        int size = requestCmd[1];
        byte[] adpuCmd = buildReadCommand(requestCmd);
        RavKavLog.debug("PaxSendReceive", "readDataWithSizeFromApdu:Sending: " + HexUtil.toHex(adpuCmd));
        return cardWrapper.isoCommand(adpuCmd);
    }

    public boolean sendReceive(byte[] cmdBytes, GrowableByteBuffer outputBuffer, boolean getMoreData, boolean warningAsSuccess) {
        byte[] result;

        if (cmdBytes == null) {
            RavKavLog.warn("PaxSendReceive", "sendReceiveCommand:cmdBytes == null");
            return false;
        }

        // When the wrapper reports needLe and the command carries no Le, an Le of 256 is appended.
        // Commands that isWriteOrAppendCyclic matches are sent unchanged.
        if (cardWrapper.needLe() && !hasLe(cmdBytes)) {
            if (!isWriteOrAppendCyclic(cmdBytes)) {
                cmdBytes = appendLe(cmdBytes, 256);
                RavKavLog.debug("PaxSendReceive", "adding le 256 to send adpu cmd");
            }
        }

        RavKavLog.debug("PaxSendReceive", "sending " + HexUtil.toHex(cmdBytes));

        result = cardWrapper.isoCommand(cmdBytes);

        if (result == null) {
            RavKavLog.warn("PaxSendReceive", "	result == null ");
            return false;
        }

        // The same isWriteOrAppendCyclic check keeps those commands from being followed by GET
        // RESPONSE. A null follow-up fails the whole call even though the first answer arrived.
        if (isSuccessWithoutPayLoad(result) && !isWriteOrAppendCyclic(cmdBytes)) {
            RavKavLog.debug("PaxSendReceive", "	isSuccessWithoutPayLoad && !isWriteOrAppendCyclic");

            byte[] extraResponse = getResponse();
            if (extraResponse == null) {
                return false;
            }

            if (isWrongLengthLe(extraResponse)) {
                RavKavLog.verbose("PaxSendReceive", "	isWrongLengthLe");
                extraResponse = readWithSizeFromApdu(extraResponse);
                if (extraResponse == null) {
                    return false;
                }
            }

            byte[] extraStatus = {
                    extraResponse[extraResponse.length - 2],
                    extraResponse[extraResponse.length - 1]
            };
            RavKavLog.debug("PaxSendReceive", "	extraResult: " + HexUtil.toHex(extraResponse));

            if (Arrays.equals(HexUtil.SW_SUCCESS, extraStatus)) {
                result = extraResponse;
            }
        }

        if (!getMoreData) {
            outputBuffer.writeBytes(result, 0, result.length);
            RavKavLog.debug("PaxSendReceive", "	Received: " + HexUtil.toHex(outputBuffer.toByteArray()));
            return true;
        }

        // A one-byte or empty answer has no status word, so getMoreData mode fails here.
        // Otherwise, success or an accepted SW_WARNING writes the payload, while any other status
        // writes only its two bytes and returns false.
        if (result.length <= 1) {
            return false;
        }

        byte[] status = new byte[2];
        status[0] = result[result.length - 2];
        status[1] = result[result.length - 1];

        byte[] resultWithoutSW = Arrays.copyOf(result, result.length - 2);

        if (Arrays.equals(HexUtil.SW_SUCCESS, status) || (warningAsSuccess && Arrays.equals(HexUtil.SW_WARNING, status))) {
            RavKavLog.debug("PaxSendReceive", "	Received: " + HexUtil.toHex(resultWithoutSW));
            outputBuffer.writeBytes(resultWithoutSW, 0, resultWithoutSW.length);
            RavKavLog.debug("PaxSendReceive", HexUtil.toHex(outputBuffer.toByteArray()));
            return true;
        }

        RavKavLog.debug("PaxSendReceive", "	None 0x9000 status word: " + HexUtil.toHex(result));
        outputBuffer.writeBytes(status, 0, status.length);
        RavKavLog.debug("PaxSendReceive", HexUtil.toHex(outputBuffer.toByteArray()));

        return false;
    }
}
