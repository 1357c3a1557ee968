/*
 * Connects an ApduChannel to the card reader library's transceive interface. Each command is
 * logged, forwarded to the channel, and its response is logged and returned. Once abort() is
 * called, later commands return null without reaching the channel. A RemoteException from the
 * channel is rethrown as CommunicationException.
 */
package co.evmetec.sdk.poswrapper.topwise;

import android.os.RemoteException;

import co.evmetec.sdk.SdkLog;

import com.pro100svitlo.creditCardNfcReader.exception.CommunicationException;

public class ApduTransceiver implements com.pro100svitlo.creditCardNfcReader.parser.b {

    private ApduChannel apduChannel;
    /**
     * Set by abort() and only cleared by the constructor, so a transceiver stays aborted for the
     * rest of its life.
     */
    private boolean aborted;

    public ApduTransceiver(ApduChannel apduChannel) {
        this.apduChannel = apduChannel;
        aborted = false;
    }

    public void abort() {
        SdkLog.debug(TAG, "abort");
        aborted = true;
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public byte[] a(byte[] data) throws CommunicationException {
        // Returning null instead of throwing lets the caller see an empty response once aborted.
        if (aborted) {
            SdkLog.debug(TAG, "aborting transceive");
            return null;
        }
        SdkLog.debug(TAG, "request: " + com.pro100svitlo.creditCardNfcReader.utils.b.b(data));
        byte[] resp;
        try {
            resp = apduChannel.apduComm(data);
        } catch (RemoteException e) {
            // Only the message of the remote failure is carried over, not the exception itself as
            // a cause.
            throw new CommunicationException(e.getMessage());
        }
        SdkLog.debug(TAG, "resp: " + com.pro100svitlo.creditCardNfcReader.utils.b.b(resp));
        return resp;
    }

    private static final String TAG = "BluePOSWrapperEMVPro";
}
