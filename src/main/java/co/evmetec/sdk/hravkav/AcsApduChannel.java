/*
 * Sends command APDUs to a card through an ACS Reader on slot 0 and returns the card's reply. When
 * the reply ends in status 0x61, it sends one GET RESPONSE and joins that reply to any data
 * already received. Reader errors are raised as CommunicationException. The reply is logged in
 * several forms, and any failure in that logging is swallowed.
 */
package co.evmetec.sdk.hravkav;

import co.evmetec.sdk.SdkLog;

import com.acs.smartcard.Reader;
import com.acs.smartcard.ReaderException;
import com.pro100svitlo.creditCardNfcReader.enums.SwEnum;
import com.pro100svitlo.creditCardNfcReader.exception.CommunicationException;
import com.pro100svitlo.creditCardNfcReader.utils.k;

import java.util.Arrays;

public class AcsApduChannel implements com.pro100svitlo.creditCardNfcReader.parser.b {
    private Reader reader;

    public AcsApduChannel(Reader reader) {
        this.reader = reader;
    }

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public byte[] a(byte[] apdu) throws CommunicationException {
        // 258 bytes holds a 256-byte reply plus the two status bytes.
        byte[] recvBuffer = new byte[258];
        // response first carries the command length into transmit, then holds the number of reply
        // bytes that transmit returns.
        int response = apdu.length;
        try {
            SdkLog.debug("HOUSBNFCWrapperEMVPro", "sending: " + com.pro100svitlo.creditCardNfcReader.utils.b.b(apdu));
            response = reader.transmit(0, apdu, response, recvBuffer, 258);
            // status 0x61 (the last two bytes): more data is waiting, fetch it with GET RESPONSE
            if (response >= 2 && (recvBuffer[response - 2] & 0xFF) == 0x61) {
                // The fifth byte asks for exactly the count the card announced; for example, a
                // reply of 61 10 gives the command 00 C0 00 00 10.
                apdu = new byte[] {0, (byte) 0xC0, 0, 0, recvBuffer[response - 1]};
                SdkLog.debug("HOUSBNFCWrapperEMVPro", "sending: " + com.pro100svitlo.creditCardNfcReader.utils.b.b(apdu));
                // The second reply follows any data that came before the status. A further 0x61 is
                // returned as it is.
                byte[] chained = new byte[258];
                int chainedLength = reader.transmit(0, apdu, 5, chained, 258);
                // Example: a first reply of 61 10 (2 bytes) and a second reply of 16 data bytes
                // plus 90 00 (18 bytes) join to 2 - 2 + 18 = 18 bytes, and the first status word
                // is dropped.
                byte[] joined = Arrays.copyOf(recvBuffer, response - 2 + chainedLength);
                System.arraycopy(chained, 0, joined, response - 2, chainedLength);
                recvBuffer = joined;
                response = joined.length;
            }
        } catch (ReaderException e) {
            throw new CommunicationException(e.getMessage());
        }
        SdkLog.debug("HOUSBNFCWrapperEMVPro", "resp: " + com.pro100svitlo.creditCardNfcReader.utils.b.b(Arrays.copyOfRange(recvBuffer, 0, response)));

        // This block is diagnostics only: any exception while decoding the status for the log is
        // ignored, so it cannot fail the exchange.
        try {
            SdkLog.debug("HOUSBNFCWrapperEMVPro", "resp: " + k.c(recvBuffer));
            SwEnum se = SwEnum.getSW(recvBuffer);
            if (se != null)
                SdkLog.debug("HOUSBNFCWrapperEMVPro", "resp: " + se.getDetail());
        } catch (Exception e) {
        }

        // Returns a copy trimmed to the reply length rather than the whole buffer.
        return Arrays.copyOfRange(recvBuffer, 0, response);
    }
}
