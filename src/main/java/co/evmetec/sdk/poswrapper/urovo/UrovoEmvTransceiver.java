/*
 * Sends each request handed to a(byte[]) to the card through the wrapper's apduTransmit, which
 * fills a 256-byte buffer. The count that apduTransmit returns is then used to copy the response
 * out of that buffer. A count that does not fit the buffer becomes a CommunicationException, and
 * only byte counts are logged.
 */
package co.evmetec.sdk.poswrapper.urovo;

import co.evmetec.ravkavlib.android.cardwrapper.UrovoCardWrapper;
import co.evmetec.sdk.SdkLog;

import com.pro100svitlo.creditCardNfcReader.exception.CommunicationException;

public class UrovoEmvTransceiver implements com.pro100svitlo.creditCardNfcReader.parser.b {
    private final UrovoCardWrapper cardWrapper;
    private boolean aborted;

    public UrovoEmvTransceiver(final UrovoCardWrapper cardWrapper) {
        this.cardWrapper = cardWrapper;
    }

    @Override
    public byte[] a(final byte[] request) throws CommunicationException {
        // Once aborted is set, this returns null without calling the card wrapper.
        if (aborted) {
            SdkLog.warn("UrovoPOSWrapperEMVProvider", "aborting transceive");
            return null;
        }

        // Only lengths are logged, card data stays out of the log
        SdkLog.warn("UrovoPOSWrapperEMVProvider", "request: "
                + request.length + " bytes");

        // trimResponse copies only as many bytes as apduTransmit reports: a count of 18 gives an
        // 18-byte array.
        final byte[] responseBuffer = new byte[256];
        final byte[] responseLength = new byte[2];
        final byte[] result = trimResponse(responseBuffer, cardWrapper.apduTransmit(request, responseBuffer, responseLength));
        // A negative count or one above 256 makes trimResponse return null, which is raised as an
        // exception instead of being returned.
        if (result == null) {
            throw new CommunicationException("result == null");
        }
        SdkLog.warn("UrovoPOSWrapperEMVProvider", "resp: "
                + result.length + " bytes");
        return result;
    }

    private byte[] trimResponse(final byte[] buffer, final int length) {
        if (length < 0 || length > buffer.length) {
            return null;
        }
        byte[] response = new byte[length];
        System.arraycopy(buffer, 0, response, 0, length);
        return response;
    }

    @Override
    public boolean a() {
        // Always false.
        return false;
    }
}
