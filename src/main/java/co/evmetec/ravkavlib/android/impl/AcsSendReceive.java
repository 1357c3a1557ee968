/*
 * Exchanges APDUs with a card through an ACS Reader on slot 0 and reads each answer into a
 * 300-byte buffer. sendReceive transmits the command. When the answer is exactly
 * HexUtil.SW_SUCCESS, it calls getResponse to fetch pending data and keeps that answer only if it
 * also ends in SW_SUCCESS. The chosen answer then goes to the caller's GrowableByteBuffer, either
 * whole or, in getMoreData mode, split into payload and status word. A ReaderException or an
 * answer shorter than two bytes makes the call fail.
 */
package co.evmetec.ravkavlib.android.impl;

import co.evmetec.ravkavlib.RavKavLog;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;
import co.evmetec.ravkavlib.core.HexUtil;

import com.acs.smartcard.Reader;
import com.acs.smartcard.ReaderException;

import java.util.Arrays;

public class AcsSendReceive {
    private final Reader reader;

    public AcsSendReceive(Reader reader) {
        this.reader = reader;
    }

    /**
     * Sends GET RESPONSE with Le 00 and returns the answer, or null on a short answer or a
     * ReaderException. If the answer is only a status word starting 6C or 61, the command is
     * resent once with the second byte as Le, so an answer of 61 1A leads to 00 c0 00 00 1A. Both
     * return paths require at least two bytes from transmit, and sendReceive relies on this when
     * it reads the last two.
     */
    private byte[] getResponse() {
        byte[] getResponseCmd = co.evmetec.sdk.HexUtil.fromHexLenient("00 c0 00 00 00");
        byte[] response = new byte[300];
        try {
            int length = reader.transmit(
                    0,
                    getResponseCmd,
                    getResponseCmd.length,
                    response,
                    response.length
            );

            if (length < 2) {
                return null;
            }

            byte[] switched = HexUtil.copyFrom(response, length);

            if (switched.length == 2 && (HexUtil.toHexByte(switched[0]).equals("6C") || HexUtil.toHexByte(switched[0]).equals("61"))) {
                getResponseCmd = co.evmetec.sdk.HexUtil.fromHexLenient("00 c0 00 00 " + HexUtil.toHexByte(switched[1]));

                response = new byte[300];

                length = reader.transmit(
                        0,
                        getResponseCmd,
                        getResponseCmd.length,
                        response,
                        response.length
                );

                if (length < 2) {
                    return null;
                }
            }

            return HexUtil.copyFrom(response, length);

        } catch (ReaderException e) {
            RavKavLog.warnWithThrowable("ACSReaderSendReceive", e);
            return null;
        }
    }

    public boolean sendReceive(byte[] cmdBytes, GrowableByteBuffer outputBuffer, boolean getMoreData, boolean warningAsSuccess) {
        byte[] result = null;
        int length;
        byte[] response = new byte[300];
        RavKavLog.debug("ACSReaderSendReceive", "sending " + HexUtil.toHex(cmdBytes));

        try {
            length = reader.transmit(
                    0,
                    cmdBytes,
                    cmdBytes.length,
                    response,
                    response.length
            );

            RavKavLog.debug("ACSReaderSendReceive", "transmit ");

            if (length < 2) {
                return false;
            }

            result = HexUtil.copyFrom(response, length);
            // Only an answer that is exactly the success status word, with no data, triggers the
            // follow-up read. A null or non-success follow-up leaves the first answer in place.
            if (Arrays.equals(HexUtil.SW_SUCCESS, result)) {
                byte[] extraResponse = getResponse();
                if (extraResponse != null) {
                    RavKavLog.debug("ACSReaderSendReceive", "extraResponse:" + HexUtil.toHex(extraResponse));

                    byte[] extraStatus = {
                            extraResponse[extraResponse.length - 2],
                            extraResponse[extraResponse.length - 1]
                    };

                    if (Arrays.equals(HexUtil.SW_SUCCESS, extraStatus)) {
                        length = extraResponse.length;
                        result = extraResponse;
                    }
                }
            }
        } catch (ReaderException e) {
            RavKavLog.debugWithThrowable("ACSReaderSendReceive", "sendReceiveCommand", e);
            return false;
        }

        result = HexUtil.copyFrom(result, length);
        RavKavLog.debug("ACSReaderSendReceive", "result length is " + length);
        RavKavLog.debug("ACSReaderSendReceive", HexUtil.toHex(result));

        // Without getMoreData, the whole answer, status word included, is written to the buffer,
        // and the call succeeds whatever the status.
        if (!getMoreData) {
            RavKavLog.debug("ACSReaderSendReceive", "Received: " + HexUtil.toHex(result));
            outputBuffer.writeBytes(result, 0, length);
            return true;
        }

        byte[] status = new byte[2];
        status[0] = result[length - 2];
        status[1] = result[length - 1];

        // For a 5-byte answer, the last two bytes become the status and the first three the
        // payload. On failure only the status is written, so the caller can read it back from the
        // buffer.
        byte[] resultWithoutSW = Arrays.copyOf(result, length - 2);

        if (!Arrays.equals(HexUtil.SW_SUCCESS, status) && (!warningAsSuccess || !Arrays.equals(HexUtil.SW_WARNING, status))) {
            RavKavLog.debug("ACSReaderSendReceive", "None 0x9000 status word: " + HexUtil.toHex(result));
            outputBuffer.writeBytes(status, 0, status.length);
            return false;
        }

        RavKavLog.debug("ACSReaderSendReceive", "Received: " + HexUtil.toHex(resultWithoutSW));
        outputBuffer.writeBytes(resultWithoutSW, 0, resultWithoutSW.length);
        return true;
    }

}
