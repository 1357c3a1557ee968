package co.evmetec.ravkavlib.android.readers;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.android.impl.SymevanSendReceive;
import co.evmetec.ravkavlib.core.CardReader;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;

import com.symevan.Settings;

/**
 * Reads a card through the Symevan Settings; a new SymevanSendReceive is built per exchange and
 * appMode is passed through.
 */
public class SymevanCardReader extends CardReader {

    private final Settings settings;

    public SymevanCardReader(CalypsoAppInterface app, Settings settings) {
        super(app);
        this.settings = settings;
    }

    @Override
    protected boolean transceive(byte[] message, GrowableByteBuffer buff, boolean appMode) {

        // use SymevanSendReceive class to send apdu message to card
        return new SymevanSendReceive(settings).sendReceive(message, buff, true, appMode);
    }
}
