/*
 * Reads a card over Android NFC. The Tag is wrapped once at construction, prepareRead connects
 * that wrapper, and each exchange sends through a new NfcTagSendReceive on the same wrapper.
 */
package co.evmetec.ravkavlib.android.readers;

import android.nfc.Tag;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.android.cardwrapper.NfcTagWrapper;
import co.evmetec.ravkavlib.android.impl.NfcTagSendReceive;
import co.evmetec.ravkavlib.core.CardReader;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;

import java.io.IOException;

public class NfcCardReader extends CardReader {

    private final NfcTagWrapper wrapper;

    public NfcCardReader(CalypsoAppInterface app, Tag tag) {
        super(app);
        this.wrapper = new NfcTagWrapper(tag);
    }

    /**
     * An IOException thrown by connect propagates out of prepareRead to its caller.
     */
    @Override
    protected void prepareRead() throws IOException {
        wrapper.connect();
    }

    @Override
    protected boolean transceive(byte[] message, GrowableByteBuffer buff, boolean appMode) throws IOException {
        return new NfcTagSendReceive(wrapper).sendReceive(message, buff, true, appMode);
    }
}
