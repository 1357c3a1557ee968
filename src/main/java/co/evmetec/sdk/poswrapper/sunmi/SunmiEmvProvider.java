/*
 * Carries APDU commands from the NFC card parser to a card through the Sunmi reader and returns
 * each response with its status word. The transceive method normalizes the command by adding
 * missing length bytes, exchanges it through smartCardExchange, and unpacks the length-prefixed
 * reply buffer. Two status cases trigger a follow-up exchange. A first byte of 0x67 resends the
 * command as given. A bare 9000 fetches pending data with GET RESPONSE, repeated with the card's
 * requested length after a 0x6C. Every failure ends as null, which the transceive method turns
 * into a CommunicationException.
 */
package co.evmetec.sdk.poswrapper.sunmi;

import android.os.RemoteException;

import co.evmetec.ravkavlib.android.cardwrapper.SunmiCardWrapper;
import co.evmetec.sdk.HexUtil;
import co.evmetec.sdk.SdkLog;

import com.pro100svitlo.creditCardNfcReader.exception.CommunicationException;
import com.sunmi.pay.hardware.aidlv2.AidlErrorCodeV2;

import java.util.Arrays;

public class SunmiEmvProvider implements com.pro100svitlo.creditCardNfcReader.parser.b {
    /**
     * Read on every exchange for the reader interface and the card type, so it must be non-null
     * before any command is sent.
     */
    private SunmiCardWrapper cardWrapper;

    public SunmiEmvProvider(SunmiCardWrapper cardWrapper) {
            this.cardWrapper = cardWrapper;
        }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public byte[] a(byte[] pCommand) throws CommunicationException {
        SdkLog.debug("SunmiEmvProvider", "transceive:pCommand " + HexUtil.toHex(pCommand));
        byte[] result = exchangeApdu(pCommand);

        if (result == null) {
            throw new CommunicationException("result == null");
        }
        SdkLog.debug("SunmiEmvProvider", "transceive:result " + HexUtil.toHex(result));
        return result;
    }

    private byte[] exchangeApdu(byte[] pCommand) {
                // Example: the 4-byte header 00 B2 01 0C fails isCompleteCommand and gains a zero
                // at index 4, then fails isLeValid and gains a trailing zero, so 00 B2 01 0C 00 00
                // is sent. A 12-byte SELECT with length byte 07 is complete but still gets one
                // trailing zero, giving 13 bytes.
                byte[] commandData = pCommand;
        if (!isCompleteCommand(commandData)) {
            commandData = insertLcZero(commandData);
        }
        if (!isLeValid(commandData)) {
            commandData = appendLeZero(commandData);
        }
             SdkLog.debug("SunmiEmvProvider", "sending " + HexUtil.toHex(commandData) + " bytes:length:" + commandData.length);

        if (commandData.length < 1) {
            return null;
        }
        try {
            // The reader writes a two-byte big-endian length, then the response data, then the two
            // status bytes, so 260 bytes leave room for up to 256 data bytes.
            byte[] buffer = new byte[260];
            int resultCode = cardWrapper.getReadCardOptV2().smartCardExchange(cardWrapper.getCardType(),
                    commandData, buffer);
            if (resultCode < 0) {
                SdkLog.error("SunmiEmvProvider",
                        "smartCardExchange failed,code:" + resultCode + " message:" + AidlErrorCodeV2.valueOf(resultCode).getMsg());

                return null;
            }
            byte[] result = extractResponse(buffer);
            if (result == null) {
                return null;
            }


            // The retry sends the caller's command without the added length bytes, into the same
            // buffer, and its reply replaces the first one.
            if (isWrongLength(result)) {
                 SdkLog.debug("SunmiEmvProvider", "isWrongLengthLe sending " + HexUtil.toHex(pCommand) + " bytes:length:" + pCommand.length);
                resultCode = cardWrapper.getReadCardOptV2().smartCardExchange(cardWrapper.getCardType(),
                        pCommand, buffer);
                if (resultCode < 0) {
                    SdkLog.error("SunmiEmvProvider",
                            "smartCardExchange failed,code:" + resultCode + " message:" + AidlErrorCodeV2.valueOf(resultCode).getMsg());

                    return null;
                }
                result = extractResponse(buffer);
                if (result == null) {
                    return null;
                }

            // card returned success but no payload, fetch the pending response data
            } else if (isSuccessStatus(result)) {
                // The check reads the first two bytes of the response, which are the status word
                // when the card returned no data.
                SdkLog.verbose("SunmiEmvProvider", "isSuccessWithoutPayLoad");

                byte[] extraResult = readFcpData();
                if (extraResult == null) {
                    return null;
                }

                // A first byte of 0x6C carries the length the card wants in the second byte, so
                // GET RESPONSE is repeated with that length.
                if (isLengthResponse(extraResult)) {
                    SdkLog.verbose("SunmiEmvProvider", "isWrongLengthLe");
                    extraResult = readDataWithSize(extraResult);
                    if (extraResult == null) {
                        return null;
                    }
                }
                SdkLog.debug("SunmiEmvProvider", "extraResult:" + HexUtil.toHex(extraResult));
                // extractResponse always returns at least the two status bytes, so these indexes
                // stay in range. When the fetched status is not 9000, the original bare 9000
                // response is returned instead.
                byte[] successStatusExtra = new byte[]{extraResult[extraResult.length - 2], extraResult[extraResult.length - 1]};
                // check extra data SW code, we need 9000
                if(Arrays.equals(SUCCESS_STATUS, successStatusExtra)) {
                    result = extraResult;
                }
            }
            return result;
        } catch (RemoteException e) {
            SdkLog.warn( "SunmiEmvProvider", e );
        }

        return null;
    }


    /**
     * Returns a new array one byte longer and leaves the input unchanged, so pCommand keeps its
     * original form for the 0x67 retry.
     */
    private byte[] appendByte(byte[] array, int value) {
        byte[] copy = new byte[array.length + 1];
        System.arraycopy(array, 0, copy, 0, array.length);
        copy[array.length] = (byte)value;
        return copy;
    }

    private byte[] appendLeZero(byte[] commandApdu) {
        return appendByte(commandApdu, 0x00);
    }

        /**
         * Indicates whether the C-APDU field structure consists of 4 header bytes followed by the Lc byte
         * and Lc bytes of data.
         */
        private boolean isCompleteCommand(byte[] commandApdu) {
            // Example: 00 A4 04 00 02 3F 00 has length byte 2 and 7 bytes, and 5 + 2 <= 7, so it
            // is complete. A 4-byte header, or a length byte larger than the data present, makes
            // it incomplete.
            if (commandApdu.length < 5) {
                return false;
            }
            final int lc = commandApdu[4] & 0xFF;
            return 5 + lc <= commandApdu.length;
        }

        /**
         * Indicates whether the command carries an Le byte after its header and data.
         */
        private boolean isLeValid(byte[] commandApdu) {
            if (commandApdu.length < 5) {
                return false;
            }

            // Treats the byte at index 4 as the data length and requires at least one byte after
            // that data. A 5-byte command passes only when that byte is non-zero: 00 C0 00 00 10
            // passes, while 00 B0 00 00 00 gets a zero appended.
            final int le = commandApdu[4] & 0xFF;
            if (commandApdu.length == 5 && le != 0) {
                return true;
            }

            return 6 + le <= commandApdu.length;
        }

    private boolean isSuccessStatus(byte[] result) {
        final int statusByte1 = result[0] & 0xFF;
        final int statusByte2 = result[1] & 0xFF;

        return statusByte1 == 0x90
                && statusByte2 == 0x00;
    }

    /**
     * Looks only at the first byte of the response.
     */
    private boolean isWrongLength(byte[] result) {
            final int statusByte1 = result[0] & 0xFF;
            return statusByte1 == 0x67;
        }

    private boolean isLengthResponse(byte[] result) {
        final int statusByte1 = result[0] & 0xFF;
        return statusByte1 == 0x6C;
    }

    private byte[] readDataWithSize(byte[] resultWithSize) {

        // The second byte of the 0x6C reply sizes both the GET RESPONSE command and the receive
        // buffer.
        final int responseLen = resultWithSize[1] & 0xFF;

        byte[] commandData = buildGetResponse(resultWithSize);


        // For a requested length of 0x10, the command 00 C0 00 00 10 is incomplete, so a zero goes
        // in at index 4 and 00 C0 00 00 00 10 is sent. isLeValid then passes because 6 + 0 <= 6,
        // giving the same shape readFcpData sends.
        if (!isCompleteCommand(commandData)) {
            commandData = insertLcZero(commandData);
        }
        if (!isLeValid(commandData)) {
            commandData = appendLeZero(commandData);
        }
        SdkLog.debug("SunmiEmvProvider", "readDataWithSizeFromApdu:Sending: " + HexUtil.toHex(commandData));

        try {

            byte[] buffer = new byte[responseLen + 4]; // room for the length prefix and the status word
            final int result = cardWrapper.getReadCardOptV2().smartCardExchange(
                    cardWrapper.getCardType(), commandData, buffer);
            if (result < 0) {
                SdkLog.error("SunmiEmvProvider",
                        "smartCardExchange failed,code:" + result );

                return null;
            }
            // With a buffer of responseLen + 4 bytes, a reply whose length prefix exceeds the
            // requested length fails the bound check and yields null.
            byte[] result2 = extractResponse(buffer);
            if (result2 == null) {
                return null;
            }
            SdkLog.debug("SunmiEmvProvider", "readDataWithSizeFromApdu:Received: " + HexUtil.toHex(result2));
            return result2;
        } catch (RemoteException e) {
            SdkLog.warn( "SunmiEmvProvider", e );
        }

        return null;
    }

    private byte[] buildGetResponse(byte[] resultWithSize) {
            // The byte is read signed but cast back to a byte, so values above 0x7F pass through
            // unchanged.
            final int responseLen = resultWithSize[1];
            // GetResponse command as defined in ISO/IEC 7816
            final byte[] getResponseCommand = HexUtil.fromHexLenient("00 c0 00 00 ");

            // add le
            final byte[] getResponseApdu = new byte[getResponseCommand.length + 1];
            System.arraycopy(getResponseCommand, 0, getResponseApdu, 0, getResponseCommand.length);
            getResponseApdu[getResponseApdu.length - 1] = (byte) responseLen;
            return getResponseApdu;
        }

        /**
         * Expects at least the four header bytes. For 00 C0 00 00 10 it returns 00 C0 00 00 00 10,
         * moving every byte from index 4 one place to the right.
         */
        private byte[] insertLcZero(byte[] commandApdu) {
            final byte[] copy = new byte[commandApdu.length + 1];
            System.arraycopy(commandApdu, 0, copy, 0, 4);
            copy[4] = 0x00;
            System.arraycopy(commandApdu, 4, copy, 5, commandApdu.length - 4);
            return copy;
        }

    /**
     * Reads 0x24 bytes of pending response data with a GET RESPONSE command.
     */
    private byte[] readFcpData() {
        // Sent as given, without the length normalization other commands get. The reply uses the
        // same 260-byte buffer layout as exchangeApdu.
        byte[] cmd = HexUtil.fromHex("00C000000024");
        byte[] commandData = cmd;


        try {
            byte[] buffer2 = new byte[260];
            final int result = cardWrapper.getReadCardOptV2().smartCardExchange(
                    cardWrapper.getCardType(), commandData, buffer2);
            if (result < 0) {
                SdkLog.error("SunmiEmvProvider",
                        "smartCardExchange failed,code:" + result );

                return null;
            }
            byte[] result2 = extractResponse(buffer2);
            if (result2 == null) {
                return null;
            }
            SdkLog.debug("SunmiEmvProvider", "readDataWithSize36" + HexUtil.toHex(result2));
            return result2;
        } catch (RemoteException e) {
            SdkLog.warn( "SunmiEmvProvider", e );
        }

        return null;
    }


        private static int readUnsignedShort(byte[] data, int offset) {
            // Big-endian: bytes 01 02 give 258.
            return (data[offset] & 0xFF) << 8
                    | (data[offset + 1] & 0xFF);
        }

    /**
     * Copies the response data and status word that follow the length prefix in the buffer,
     * or returns null if the declared length does not fit in the buffer.
     */
    private static byte[] extractResponse(byte[] buffer) {
        // Example: a prefix of 00 05 copies 7 bytes from offset 2, five data bytes and the status
        // word. The bound check keeps offset 2 plus that count inside the buffer.
        if (buffer.length < 4) {
            return null;
        }
        final int responseLen = readUnsignedShort(buffer, 0);
        if (responseLen > buffer.length - 4) {
            return null;
        }
        byte[] response = new byte[responseLen + 2];
        System.arraycopy(buffer, 2, response, 0, responseLen + 2);
        return response;
    }

    /**
     * Compared with the last two bytes of fetched GET RESPONSE data to decide whether that data
     * replaces the bare 9000 response.
     */
    public static final byte[] SUCCESS_STATUS = new byte[]{(byte) 0x90, 0x00}; // 9000

}
