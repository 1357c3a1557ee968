/*
 * Sends command APDUs to a card through a SCard object and returns the reply. transmitApdu does
 * one exchange; when the reply ends in status 0x61, it reads the waiting data with a single GET
 * RESPONSE and joins it to the earlier data. a then checks the result for a 0x6C status and
 * resends the command once with the corrected length byte. A failed transmit raises
 * CommunicationException, and a failed GET RESPONSE returns null, which its caller turns into the
 * same exception.
 */
package co.evmetec.sdk.hravkav;

import co.evmetec.sdk.SdkLog;

import com.zaldalio.libs.SCard;
import com.pro100svitlo.creditCardNfcReader.enums.SwEnum;
import com.pro100svitlo.creditCardNfcReader.exception.CommunicationException;
import com.pro100svitlo.creditCardNfcReader.utils.k;

import java.util.Arrays;

public class ZaldalioApduChannel implements com.pro100svitlo.creditCardNfcReader.parser.b {

    private final SCard card;

    public ZaldalioApduChannel(SCard card) {
        this.card = card;
    }

    // GET RESPONSE command asking for the given number of bytes
    public byte[] buildGetResponse(int length) {
        // The cast keeps only the low eight bits, so 256 becomes 0x00, which ISO 7816 reads as
        // 256.
        return new byte[] {0x00, (byte) 0xC0, 0x00, 0x00, (byte) length};
    }

    private byte[] readDataWithSizeFromApdu(int length) {
        byte[] getResponseCommand = buildGetResponse(length);
        SdkLog.debug("ZaldalioEMVProvider", "readDataWithSizeFromApdu:Sending: " + com.pro100svitlo.creditCardNfcReader.utils.b.b(getResponseCommand));

        SCard.SCardIOBuffer ioBuffer = card.new SCardIOBuffer();
        ioBuffer.setnInBufferSize(getResponseCommand.length);
        ioBuffer.setAbyInBuffer(getResponseCommand);
        // Makes room for the requested bytes plus the two status bytes; for example, a length of
        // 26 gives 28.
        ioBuffer.setnOutBufferSize(length + 2);
        ioBuffer.setAbyOutBuffer(new byte[length + 2]);

        long result = card.SCardTransmit(ioBuffer);
        // A nonzero SCardTransmit result is reported as null rather than as an exception.
        if (result != 0L) {
            SdkLog.warn("ZaldalioEMVProvider", "card.SCardTransmit fail");
            return null;
        }

        byte[] fullResponse = ioBuffer.getAbyOutBuffer();
        int nBytesReturned = ioBuffer.getnBytesReturned();
        byte[] result2 = new byte[nBytesReturned];
        // Only the bytes the reader reported are kept, and the unused tail of the buffer is
        // dropped.
        System.arraycopy(fullResponse, 0, result2, 0, nBytesReturned);
        SdkLog.debug("ZaldalioEMVProvider", "readDataWithSizeFromApdu:Received: " + com.pro100svitlo.creditCardNfcReader.utils.b.b(result2));
        return result2;
    }

    // status 0x61 means more data is waiting; the second byte is its length
    private int parseChainLength(byte[] response) {
        // The status word is the last two bytes of the reply; a length byte of 0x00 means 256.
        int n = response.length;
        if (n >= 2 && (response[n - 2] & 0xFF) == 0x61) {
            int length = response[n - 1] & 0xFF;
            return length == 0 ? 256 : length;
        }
        return 0;
    }

    private byte[] transmitApdu(byte[] apdu) throws CommunicationException {
        SdkLog.debug("ZaldalioEMVProvider", "sending: " + com.pro100svitlo.creditCardNfcReader.utils.b.b(apdu));

        SCard.SCardIOBuffer ioBuffer = card.new SCardIOBuffer();
        ioBuffer.setnInBufferSize(apdu.length);
        ioBuffer.setAbyInBuffer(apdu);
        ioBuffer.setnOutBufferSize(256);
        ioBuffer.setAbyOutBuffer(new byte[256]);

        long result = card.SCardTransmit(ioBuffer);
        if (result != 0L) {
            throw new CommunicationException("card.SCardTransmit fail");
        }

        byte[] recvBuffer = ioBuffer.getAbyOutBuffer();
        // recvBuffer is the whole 256-byte array, and responseLength marks how much of it is
        // reply.
        int responseLength = ioBuffer.getnBytesReturned();

        // Checked only on the bytes returned.
        int chainLength = parseChainLength(Arrays.copyOfRange(recvBuffer, 0, responseLength));
        if (chainLength > 0) {
            // Only one GET RESPONSE is sent; its reply follows any data that came before the status.
            byte[] chained = readDataWithSizeFromApdu(chainLength);
            if (chained == null) {
                throw new CommunicationException("recvBuffer == null");
            }
            // Example: a reply of 61 1A (2 bytes) and a chained reply of 26 data bytes plus 90 00
            // join to 2 - 2 + 28 = 28 bytes.
            byte[] joined = new byte[responseLength - 2 + chained.length];
            System.arraycopy(recvBuffer, 0, joined, 0, responseLength - 2);
            System.arraycopy(chained, 0, joined, responseLength - 2, chained.length);
            recvBuffer = joined;
            responseLength = joined.length;
        }

        SdkLog.debug("ZaldalioEMVProvider", "resp: " + com.pro100svitlo.creditCardNfcReader.utils.b.b(Arrays.copyOfRange(recvBuffer, 0, responseLength)));
        return Arrays.copyOfRange(recvBuffer, 0, responseLength);
    }

    // status 0x6C: wrong expected length, the second byte holds the right one
    private boolean isWrongLengthStatus(byte[] response) {
        return response.length >= 2 && (response[0] & 0xFF) == 0x6C;
    }

    private byte[] retransmitWithLength(byte[] response, byte[] apdu) throws CommunicationException {
        // Takes the second byte of the reply as the new expected length.
        byte expectedLength = response[1];
        byte[] correctedApdu = new byte[apdu.length];
        // Copies every byte but the last and puts the new length there; for example, 00 B2 01 0C
        // 00 with the reply 6C 1D is resent as 00 B2 01 0C 1D.
        System.arraycopy(apdu, 0, correctedApdu, 0, apdu.length - 1);
        correctedApdu[correctedApdu.length - 1] = (byte) expectedLength;
        return transmitApdu(correctedApdu);
    }

    @Override
    public byte[] a(byte[] apdu) throws CommunicationException {
        byte[] response = transmitApdu(apdu);
        if (response == null) {
            throw new CommunicationException("recvBuffer == null");
        }

        byte[] finalResponse = response;
        int finalLength = response.length;

        // Resends at most once: the reply to the resend is not checked for 0x6C again.
        if (isWrongLengthStatus(response)) {
            response = retransmitWithLength(response, apdu);
            if (response == null) {
                throw new CommunicationException("recvBuffer == null");
            }
            finalResponse = response;
            finalLength = response.length;
        }

        // Logging only; any exception from the status lookup is swallowed.
        try {
            SdkLog.debug("ZaldalioEMVProvider", "resp: " + k.c(finalResponse));
            SwEnum se = SwEnum.getSW(finalResponse);
            if (se != null) {
                SdkLog.debug("ZaldalioEMVProvider", "resp: " + se.getDetail());
            }
        } catch (Exception e) {
        }

        // finalLength always equals finalResponse.length here, so this returns a full copy.
        return Arrays.copyOfRange(finalResponse, 0, finalLength);
    }

    @Override
    public boolean a() {
        // Returns false, where AcsApduChannel's a() returns true.
        return false;
    }
}
