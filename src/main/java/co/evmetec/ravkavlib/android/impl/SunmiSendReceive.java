/*
 * Carries command APDUs to a card through the Sunmi card-reader service and returns the reply
 * through the SendReceiveBase contract. sendReceive picks one of two paths. Write and
 * append-cyclic commands go through transmitViaApdu, which uses the structured apduCommand call.
 * All other commands go through transmitApdu, which pads the command and uses the raw
 * smartCardExchange call. After a bare success reply, transmitApdu chains a GET RESPONSE and, when
 * the card reports a wrong length, a resend built by resendWithLe; every raw exchange shares one
 * reply layout, a two-byte length prefix followed by the reply bytes, which each caller unpacks
 * the same way.
 */
package co.evmetec.ravkavlib.android.impl;

import android.os.RemoteException;

import co.evmetec.ravkavlib.android.cardwrapper.SunmiCardWrapper;
import co.evmetec.ravkavlib.RavKavLog;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;
import co.evmetec.ravkavlib.core.HexUtil;
import co.evmetec.ravkavlib.core.SendReceiveBase;

import com.sunmi.pay.hardware.aidlv2.AidlErrorCodeV2;
import com.sunmi.pay.hardware.aidlv2.bean.ApduRecvV2;
import com.sunmi.pay.hardware.aidlv2.bean.ApduSendV2;

import java.util.Arrays;

public class SunmiSendReceive extends SendReceiveBase{
    private static final String TAG = "SunmiSendReceive";

    /**
     * Card wrapper supplying both the reader-service handle and the card type passed to every
     * exchange in this class.
     */
    private final SunmiCardWrapper cardWrapper;

    public SunmiSendReceive(SunmiCardWrapper cardWrapper) {
        this.cardWrapper = cardWrapper;
    }

    // Sends a GET RESPONSE command and returns the card's reply
    private byte[] getResponse(){
        try {
            byte[] requestBytes = HexUtil.fromHex("00C000000024");
            byte[] resultArr = new byte[260];
            int result = cardWrapper.getReadCardOptV2().smartCardExchange(cardWrapper.getCardType(), requestBytes, resultArr);
            // A negative service code, like a RemoteException below, yields null, which
            // transmitApdu treats as failure of the whole command.
            if (result<0){
                RavKavLog.warn(TAG, "smartCardExchange failed,code:" + result );
                return null;
            }
            // The buffer starts with a two-byte unsigned length, and the copy takes that many
            // bytes plus two more from offset 2, so a prefix of 3 gives a 5-byte array built from
            // buffer bytes 2 through 6.
            int outLength = HexUtil.readUnsignedShort(resultArr,0)+2;
            byte[] resultData = new byte[outLength];
            System.arraycopy(resultArr,2,resultData,0,resultData.length);
            RavKavLog.debug(TAG, "readDataWithSize36" + HexUtil.toHex(resultData));
            return resultData;
        } catch (RemoteException e) {
            RavKavLog.warnWithThrowable(TAG, e);
            return null;
        }
    }

    /**
     * Inserts a zero byte at index 4 and shifts the rest right by one, so a 7-byte command becomes
     * 8 bytes with byte 4 set to zero; the input needs at least four bytes or the first copy
     * throws.
     */
    private byte[] addLeByte(byte[] sendAdpuAutoCommand) {
        byte[] output = new byte[sendAdpuAutoCommand.length + 1];
        System.arraycopy(sendAdpuAutoCommand, 0, output, 0, 4);
        output[4] = (byte) 00;
        System.arraycopy(sendAdpuAutoCommand, 4, output, 5,
                sendAdpuAutoCommand.length - 4);
        return output;
    }
    /**
     * Appends an Le through the base class's appendLe with the value 0, leaving its encoding to
     * appendLe.
     */
    private byte[] prepareCommand(byte[] sendAdpuAutoCommand) {
        return appendLe(sendAdpuAutoCommand, 0);
    }
    /**
     * Normalizes the command, exchanges it raw, and when isSuccessWithoutPayLoad accepts the reply
     * tries to fetch the data with GET RESPONSE and possibly a resend; returns the bytes after the
     * length prefix, or null on any exchange failure.
     */
    private byte[] transmitApdu(byte[] commandApdu) {
        // A command shorter than 5 bytes, or whose byte 4 plus 5 exceeds its length, first gets a
        // zero inserted at index 4, and the Le check then runs on that padded command.
        if (!isLcConsistent(commandApdu)) {
            commandApdu = addLeByte(commandApdu);
        }
        if (!hasLe(commandApdu)) {
            commandApdu = prepareCommand(commandApdu);
        }
        RavKavLog.debug(TAG, "sending " + HexUtil.toHex(commandApdu) + " bytes:length:"
                + commandApdu.length);
        if (commandApdu.length<1) {
            return null;
        }
        try {
            byte[] requestBytes = commandApdu;
            byte[] resultArr = new byte[260];
            int result = cardWrapper.getReadCardOptV2().smartCardExchange(cardWrapper.getCardType(), requestBytes, resultArr);
            if (result<0){
                // AidlErrorCodeV2 maps the negative code to a readable message for the log.
                RavKavLog.warn(TAG, "smartCardExchange failed,code:" + result + " message:" + AidlErrorCodeV2.valueOf(result).getMsg());
                return null;
            }
            int outLength = HexUtil.readUnsignedShort(resultArr,0)+2;
            byte[] resultData = new byte[outLength];
            System.arraycopy(resultArr,2,resultData,0,resultData.length);
            byte[] result2 = resultData;

            if (isSuccessWithoutPayLoad(result2)) {
                RavKavLog.verbose(TAG, "isSuccessWithoutPayLoad");
                // The first reply stays in resultData, so if the follow-up chain ends without
                // success the caller still gets the original bare reply.
                result2 = getResponse();
                if (result2 == null) {
                    return null;
                }
                // A wrong-length status from GET RESPONSE triggers resendWithLe, which derives
                // both the new command and its buffer size from that reply.
                if (isWrongLengthLe(result2)) {
                    RavKavLog.verbose(TAG, "isWrongLengthLe");
                    result2 = resendWithLe(result2);
                    if (result2 == null) {
                        return null;
                    }
                }
                RavKavLog.debug(TAG, "extraResult:" + HexUtil.toHex(result2));
                // Only a follow-up whose last two bytes equal SW_SUCCESS replaces the first reply.
                if (Arrays.equals(HexUtil.SW_SUCCESS, new byte[]{result2[result2.length - 2], result2[result2.length - 1]})){
                    resultData = result2;
                }
            }
            return resultData;
        } catch (RemoteException e) {
            RavKavLog.warnWithThrowable(TAG, e);
            return null;
        }
    }

    /**
     * True when byte 4, read unsigned from 0 to 255, plus 5 fits within the command; a 9-byte
     * command with byte 4 equal to 4 gives 9 and is consistent, while byte 4 equal to 5 gives 10
     * and is not.
     */
    private boolean isLcConsistent(byte[] command) {
        if (command.length < 5)
            return false;
        if ((command[4] & 0xff) + 5 <= command.length) {
            return true;
        }

        return false;
    }
    /**
     * Rebuilds a read command from a wrong-length reply with buildReadCommand, pads it the same
     * way transmitApdu does, and exchanges it with a buffer sized from the reply's second byte.
     */
    private byte[] resendWithLe(byte[] result) {
        int sw2 = result[1] & 0xff;
        int leByte = sw2;

        byte[] sendAdpuAutoCommand = buildReadCommand(result);
        if (!isLcConsistent(sendAdpuAutoCommand)) {
            sendAdpuAutoCommand = addLeByte(sendAdpuAutoCommand);
        }
        if (!hasLe(sendAdpuAutoCommand)) {
            sendAdpuAutoCommand = prepareCommand(sendAdpuAutoCommand);
        }
        RavKavLog.debug(TAG, "readDataWithSizeFromApdu:Sending: " + HexUtil.toHex(sendAdpuAutoCommand));
        // Buffer size is that second byte, read unsigned, plus 4 for the two-byte length prefix
        // and the two extra bytes the copy below takes; a second byte of 0x10 gives a 20-byte
        // buffer.
        leByte += 4;
        try {
            byte[] command = sendAdpuAutoCommand;
            byte[] resultArr = new byte[leByte];
            int result2 = cardWrapper.getReadCardOptV2().smartCardExchange(cardWrapper.getCardType(), command, resultArr);
            if (result2<0){
                RavKavLog.warn(TAG, "smartCardExchange failed,code:" + result2 );
                return null;
            }
            int outLength2 = HexUtil.readUnsignedShort(resultArr,0)+2;
            byte[] resultData2 = new byte[outLength2];
            System.arraycopy(resultArr,2,resultData2,0,resultData2.length);
            RavKavLog.debug(TAG, "readDataWithSizeFromApdu:Received: " + HexUtil.toHex(resultData2));
            return resultData2;
        } catch (RemoteException e) {
            RavKavLog.warnWithThrowable(TAG, e);
            return null;
        }
    }
    /**
     * Uses the structured apduCommand call: the first four bytes become the header, byte 4 gives
     * the body length, the next that many bytes become the body, and Le is sent as 0.
     */
    private byte[] transmitViaApdu(byte[] commandApdu) {
        final ApduSendV2 apduSend = new ApduSendV2();
        byte[] command = new byte[4];
        System.arraycopy(commandApdu, 0, command, 0, 4);
        apduSend.command = command;
        apduSend.lc = (short) commandApdu[4];
        byte[] data = new byte[apduSend.lc];
        System.arraycopy(commandApdu, 5, data, 0, data.length);
        apduSend.dataIn = data;
        apduSend.le = 0;
        try {
            ApduRecvV2 apduRecv = new ApduRecvV2();
            int result = cardWrapper.getReadCardOptV2().apduCommand(cardWrapper.getCardType(), apduSend, apduRecv);
            if (result < 0) {
                RavKavLog.warn(TAG, "code < 0");
                return null;
            }
            // The reply is rebuilt into the shape the raw path yields, outlen data bytes followed
            // by swa and swb, so a 3-byte response gives a 5-byte array with the status pair at
            // indexes 3 and 4.
            byte[] reconstructSendReceive = new byte[2 + apduRecv.outlen];
            reconstructSendReceive[apduRecv.outlen] = apduRecv.swa;
            reconstructSendReceive[apduRecv.outlen + 1] = apduRecv.swb;
            System.arraycopy(apduRecv.outData, 0, reconstructSendReceive, 0, apduRecv.outlen);   // copying response data into result byte[]
            RavKavLog.debug(TAG, "  reconstructSendReceive: " + HexUtil.toHex(reconstructSendReceive));
            return reconstructSendReceive;
        } catch (Exception e) {
            RavKavLog.warnWithThrowable(TAG, e);
        }
        return null;
    }
    /**
     * Returns true only when a reply arrives and, if stripStatusBytes is set, its last two bytes
     * are SW_SUCCESS, or SW_WARNING with allowWarningStatus. Without stripping the whole reply,
     * trailing pair included, is appended to output. With stripping only the data before the pair
     * is appended on success, while any other status writes just the two status bytes and returns
     * false.
     */
    @Override
    public boolean sendReceive(final byte[] originalCmdBytes, final GrowableByteBuffer output,
                               boolean stripStatusBytes, boolean allowWarningStatus) {
        byte[] resultArr;
        int resultLen;
        RavKavLog.debug(TAG, "card Type "+cardWrapper.getCardType());
        RavKavLog.debug(TAG, "originalCmdBytes "+HexUtil.toHex(originalCmdBytes)+" bytes length:"+originalCmdBytes.length);
        // Write and append-cyclic commands skip the padding and GET RESPONSE chain of
        // transmitApdu.
        if (isWriteOrAppendCyclic(originalCmdBytes)) {
            resultArr = transmitViaApdu(originalCmdBytes);
            if (resultArr == null) {
                return false;
            }
            resultLen = resultArr.length;
        }
        else {
            resultArr = transmitApdu(originalCmdBytes);
            if (resultArr == null) {
                return false;
            }
            resultLen = resultArr.length;
        }
        String msg;
        if (!stripStatusBytes) {
            output.writeBytes(resultArr, 0, resultLen);
            msg = "  Received: " + HexUtil.toHex(output.toByteArray());
        } else if (resultLen > 1) {
            byte[] statusBytes = new byte[2];
            statusBytes[0] = resultArr[resultLen - 2];
            statusBytes[1] = resultArr[resultLen - 1];
            byte[] dataBytes = Arrays.copyOf(resultArr, resultLen - 2);
            if (Arrays.equals(HexUtil.SW_SUCCESS, statusBytes) || (allowWarningStatus && Arrays.equals(HexUtil.SW_WARNING,statusBytes))) {
                RavKavLog.debug(TAG, "  Received: " + HexUtil.toHex(dataBytes));
                output.writeBytes(dataBytes, 0, dataBytes.length);
                msg = HexUtil.toHex(output.toByteArray());
            }
            else {
                RavKavLog.debug(TAG, "None 0x9000 status word: " + HexUtil.toHex(resultArr));
                output.writeBytes(statusBytes, 0, statusBytes.length);
                msg = HexUtil.toHex(output.toByteArray());
                RavKavLog.debug(TAG, msg);
                return false;
            }
        } else {
            return false;
        }

        RavKavLog.debug(TAG, msg);
        return true;
    }
}
