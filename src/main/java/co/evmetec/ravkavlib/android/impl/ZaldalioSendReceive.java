/*
 * Drives APDU exchanges over an SCard handle, packing each exchange into a fresh SCardIOBuffer
 * that names the command, its length and an output array whose size caps the reply. sendReceive
 * sends the command into a 128-byte output array. When the answer passes the inherited
 * isSuccessWithoutPayLoad check, it asks for data with getResponse, falling back to
 * readWithSizeFromApdu when that answer passes isWrongLengthLe. The byte count nBytesReturned, not
 * the array length, marks where each reply ends, and it is updated together with the result
 * whenever the follow-up answer is kept.
 */
package co.evmetec.ravkavlib.android.impl;

import co.evmetec.ravkavlib.RavKavLog;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;
import co.evmetec.ravkavlib.core.HexUtil;
import co.evmetec.ravkavlib.core.SendReceiveBase;

import com.zaldalio.libs.SCard;

import java.util.Objects;

import java.util.Arrays;

/**
 * Exchanges APDUs through an Zaldalio SCard handle. A non-zero SCardTransmit result counts as
 * failure.
 */
public class ZaldalioSendReceive extends SendReceiveBase {
    private final SCard card;

    public ZaldalioSendReceive(SCard card) {
        this.card = card;
    }

    /**
     * Sends a fixed GET RESPONSE into a 128-byte output array and returns a copy trimmed to
     * nBytesReturned, or null when the transmit fails.
     */
    private byte[] getResponse() {
        SCard.SCardIOBuffer scardIOBuffer = Objects.requireNonNull(card).new SCardIOBuffer();

        byte[] cmd = HexUtil.fromHex("00C0000024");

        scardIOBuffer.setnInBufferSize(cmd.length);
        scardIOBuffer.setAbyInBuffer(cmd);
        scardIOBuffer.setnOutBufferSize(128);
        byte[] abyOutBuffer = new byte[128];
        scardIOBuffer.setAbyOutBuffer(abyOutBuffer);

        if (card.SCardTransmit(scardIOBuffer) != 0) {
            RavKavLog.warn("ZaldalioSendReceive", "card.SCardTransmit fail");
            return null;
        }

        abyOutBuffer = scardIOBuffer.getAbyOutBuffer();
        int nBytesReturned = scardIOBuffer.getnBytesReturned();
        byte[] share = new byte[nBytesReturned];
        System.arraycopy(abyOutBuffer, 0, share, 0, nBytesReturned);

        RavKavLog.debug("ZaldalioSendReceive", "readDataWithSize36" + HexUtil.toHex(share));
        return share;
    }

    /**
     * Reads the second byte of the earlier answer as an unsigned length and sizes the output array
     * to that many bytes plus two for the status word, so an answer of 6C 10 gives size 16 and an
     * 18-byte array. The command itself comes from the inherited buildReadCommand.
     */
    private byte[] readWithSizeFromApdu(byte[] requestCmd) {
        int size = requestCmd[1] & 0xFF;
        byte[] adpuCmd = buildReadCommand(requestCmd);
        RavKavLog.debug("ZaldalioSendReceive", "readDataWithSizeFromApdu:Sending: " + HexUtil.toHex(adpuCmd));

        SCard.SCardIOBuffer scardIOBuffer = Objects.requireNonNull(card).new SCardIOBuffer();

        scardIOBuffer.setnInBufferSize(adpuCmd.length);
        scardIOBuffer.setAbyInBuffer(adpuCmd);
        scardIOBuffer.setnOutBufferSize(size + 2);
        byte[] cmd = new byte[size + 2];
        scardIOBuffer.setAbyOutBuffer(cmd);

        if (card.SCardTransmit(scardIOBuffer) != 0) {
            RavKavLog.warn("ZaldalioSendReceive", "card.SCardTransmit fail");
            return null;
        }

        cmd = scardIOBuffer.getAbyOutBuffer();
        int nBytesReturned = scardIOBuffer.getnBytesReturned();
        byte[] share = new byte[nBytesReturned];

        System.arraycopy(cmd, 0, share, 0, nBytesReturned);

        RavKavLog.debug("ZaldalioSendReceive", "readDataWithSizeFromApdu:Received: " + HexUtil.toHex(share));
        return share;
    }

    public boolean sendReceive(byte[] cmdBytes, GrowableByteBuffer outputBuffer, boolean getMoreData, boolean warningAsSuccess) {
        byte[] result;

        RavKavLog.debug("ZaldalioSendReceive", "sending " + HexUtil.toHex(cmdBytes) + " bytes length:" + cmdBytes.length);

        // An empty command is rejected before anything is sent to the card.
        if (cmdBytes.length < 1) {
            return false;
        }

        SCard.SCardIOBuffer scardIOBuffer = Objects.requireNonNull(card).new SCardIOBuffer();

        scardIOBuffer.setnInBufferSize(cmdBytes.length);
        scardIOBuffer.setAbyInBuffer(cmdBytes);

        // TODO Do you need to make the output buffer with the exact length?
        scardIOBuffer.setnOutBufferSize(128);
        byte[] cmd = new byte[128];
        scardIOBuffer.setAbyOutBuffer(cmd);

        if (card.SCardTransmit(scardIOBuffer) != 0) {
            RavKavLog.warn("ZaldalioSendReceive", "card.SCardTransmit fail");
            return false;
        }

        cmd = scardIOBuffer.getAbyOutBuffer();
        int nBytesReturned = scardIOBuffer.getnBytesReturned();

        if (cmd == null) {
            RavKavLog.warn("ZaldalioSendReceive", "card.result == null");
            return false;
        }

        // The reply is cut to nBytesReturned, so the unused tail of the 128-byte output array
        // never reaches the status checks.
        result = HexUtil.copyFrom(cmd, nBytesReturned);

        if (isSuccessWithoutPayLoad(result)) {
            RavKavLog.verbose("ZaldalioSendReceive", "isSuccessWithoutPayLoad");
            byte[] extraResponse = getResponse();
            if (extraResponse == null) {
                return false;
            }

            if (isWrongLengthLe(extraResponse)) {
                RavKavLog.verbose("ZaldalioSendReceive", "isWrongLengthLe");
                extraResponse = readWithSizeFromApdu(extraResponse);
                if (extraResponse == null) {
                    return false;
                }

            }

            byte[] extraStatus = {
                extraResponse[extraResponse.length - 2],
                extraResponse[extraResponse.length - 1]
            };

            RavKavLog.debug("ZaldalioSendReceive", "  extraResult: " + HexUtil.toHex(result));
            // The follow-up replaces the first answer only when its last two bytes equal
            // HexUtil.SW_SUCCESS. Otherwise nBytesReturned still matches the first answer, which
            // keeps the writes below within bounds.
            if (Arrays.equals(HexUtil.SW_SUCCESS, extraStatus)) {
                nBytesReturned = extraResponse.length;
                result = extraResponse;
            }
        }

        // Without getMoreData, the whole reply, status word included, is written, and the call
        // succeeds whatever the status.
        if (!getMoreData) {
            outputBuffer.writeBytes(result, 0, nBytesReturned);
            RavKavLog.debug("ZaldalioSendReceive", "  Received: " + HexUtil.toHex(outputBuffer.toByteArray()));
            return true;
        }

        // With getMoreData, a reply under two bytes fails. Otherwise, success or an accepted
        // SW_WARNING writes the payload, and any other status writes only its two bytes and
        // returns false.
        if(nBytesReturned <= 1) {
            return false;
        }

        byte[] status = new byte[2];
        status[0] = result[nBytesReturned-2];
        status[1] = result[nBytesReturned-1];

        byte[] resultWithoutSW = Arrays.copyOf(result, nBytesReturned-2);

        if (Arrays.equals(HexUtil.SW_SUCCESS, status) || (warningAsSuccess && Arrays.equals(HexUtil.SW_WARNING, status))) {
            RavKavLog.debug("ZaldalioSendReceive", "  Received: " + HexUtil.toHex(resultWithoutSW));
            outputBuffer.writeBytes(resultWithoutSW, 0, resultWithoutSW.length);
            RavKavLog.debug("ZaldalioSendReceive", HexUtil.toHex(outputBuffer.toByteArray()));
            return true;
        }

        RavKavLog.debug("ZaldalioSendReceive", "None 0x9000 status word: " + HexUtil.toHex(result));
        outputBuffer.writeBytes(status, 0, status.length);
        RavKavLog.debug("ZaldalioSendReceive", HexUtil.toHex(outputBuffer.toByteArray()));

        return false;
    }
}
