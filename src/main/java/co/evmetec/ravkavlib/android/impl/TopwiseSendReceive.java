/*
 * Sends command APDUs through a Topwise card wrapper's apduComm and copies the reply into a
 * GrowableByteBuffer. sendReceive runs one exchange, follows a bare success reply with a GET
 * RESPONSE, then strips or keeps the status pair; the command goes out as given, with no Le or
 * padding added.
 */
package co.evmetec.ravkavlib.android.impl;

import android.os.RemoteException;

import co.evmetec.ravkavlib.android.cardwrapper.TopwiseCardWrapper;
import co.evmetec.ravkavlib.RavKavLog;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;
import co.evmetec.ravkavlib.core.HexUtil;

import java.util.Arrays;

public class TopwiseSendReceive {
    private static final String TAG = "TopwiseSendReceive";

    private TopwiseCardWrapper<?> cardWrapper;

    public TopwiseSendReceive(TopwiseCardWrapper<?> cardWrapper) {
        this.cardWrapper = cardWrapper;
    }

    private byte[] transmit(byte[] cmdAPDU) throws RemoteException {
        return cardWrapper.apduComm(cmdAPDU);
    }
    /**
     * Returns false when an exchange throws, the first reply is null, or stripping finds a status
     * other than SW_SUCCESS, or SW_WARNING with allowWarningStatus; in that last case only the two
     * status bytes are written to output.
     */
    public boolean sendReceive(final byte[] originalCmdBytes, final GrowableByteBuffer output,
                               boolean stripStatusBytes, boolean allowWarningStatus) {
        byte[] result;
        String msg;

        RavKavLog.debug(TAG, "sending " + HexUtil.toHex(originalCmdBytes));
        try {
            result = transmit(originalCmdBytes);
        } catch (RemoteException e) {
            RavKavLog.warnWithThrowable(TAG, e);
            return false;
        }
        if (result == null) {
            return false;
        }
        // A bare success status means the data has to be fetched with GET RESPONSE
        if (Arrays.equals(HexUtil.SW_SUCCESS, result)) {
            byte[]requestBytes = HexUtil.fromHex("00C0000024");
            try {
                byte[] result2 = transmit(requestBytes);
                // The follow-up replaces the first reply only when it has at least two bytes
                // ending in SW_SUCCESS; otherwise the bare first reply is passed on.
                if (result2 != null && result2.length >= 2) {
                    RavKavLog.debug(TAG, "extraResult" + HexUtil.toHex(result2));
                    if (Arrays.equals(HexUtil.SW_SUCCESS,new byte[]{result2[result2.length - 2], result2[result2.length - 1]})) {
                        result = result2;
                    }
                }

            } catch (RemoteException e) {
                // A RemoteException here fails the whole call even though the first exchange
                // succeeded.
                RavKavLog.warnWithThrowable(TAG, e);
                return false;
            }

        }
        // Full-length copy, so slicing and output writes work on an array separate from the one
        // the wrapper returned.
        byte[] resultBytes = Arrays.copyOfRange(result, 0, result.length);
        int len = resultBytes.length;
        RavKavLog.debug(TAG, HexUtil.toHex(resultBytes));
        // Unstripped mode returns true for any reply, whatever its status.
        if (!stripStatusBytes) {
            msg = "  Received: " + HexUtil.toHex(resultBytes);
            RavKavLog.debug(TAG, msg);
            output.writeBytes(resultBytes, 0, len);
            return true;
        } else if (len > 1) {
            byte[] statusBytes = new byte[2];
            statusBytes[0] = resultBytes[len - 2];
            statusBytes[1] = resultBytes[len - 1];
            byte[] dataBytes = Arrays.copyOf(resultBytes, len - 2);
            if (Arrays.equals(HexUtil.SW_SUCCESS, statusBytes) || (allowWarningStatus && Arrays.equals(HexUtil.SW_WARNING,statusBytes))) {
                msg = "  Received: " + HexUtil.toHex(dataBytes);
                RavKavLog.debug(TAG, msg);
                output.writeBytes(dataBytes, 0, dataBytes.length);
                return true;
            }
            else {
                RavKavLog.debug(TAG, "None 0x9000 status word: " + HexUtil.toHex(resultBytes));
                output.writeBytes(statusBytes, 0, statusBytes.length);
                return false;
            }
        } else {
            return false;
        }
    }
}
