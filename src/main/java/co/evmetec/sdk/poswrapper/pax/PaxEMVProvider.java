/*
 * Forwards each raw command from the card-reading library to PaxCardWrapper.isoCommand and returns
 * the card's reply unchanged. It logs the request and the response around the call. When the
 * aborted flag is set, it returns null without logging the request or sending anything.
 */
package co.evmetec.sdk.poswrapper.pax;

import co.evmetec.ravkavlib.android.cardwrapper.PaxCardWrapper;
import co.evmetec.sdk.SdkLog;

import com.pro100svitlo.creditCardNfcReader.exception.CommunicationException;

public class PaxEMVProvider implements com.pro100svitlo.creditCardNfcReader.parser.b {
    private static final String TAG="PaxPOSEMVProvider";
    private final PaxCardWrapper<?> cardWrapper;
    /**
     * While true, every a(byte[]) call returns null instead of reaching the card; it starts false.
     */
    private boolean aborted;

    /**
     * use PaxCardWrapper.isoCommand
     */
    public PaxEMVProvider(PaxCardWrapper<?> cardWrapper) {
        this.cardWrapper = cardWrapper;
    }


    @Override
    public byte[] a(byte[] bytes) throws CommunicationException {
        // Checked before any logging or I/O, so an aborted exchange never touches the card.
        if (aborted) {
            SdkLog.debug(TAG, "aborting transceive");
            return null;
        }
        SdkLog.debug(TAG, "request: " + com.pro100svitlo.creditCardNfcReader.utils.b.b(bytes));
        // Whatever isoCommand returns, including null, is logged and passed straight back to the
        // caller.
        byte[] result = cardWrapper.isoCommand(bytes);
        SdkLog.debug(TAG, "resp: " + com.pro100svitlo.creditCardNfcReader.utils.b.b(result));
        return result;
    }

    @Override
    public boolean a() {
        return false;
    }

}
