/*
 * Connects the card-reading base class to an ACS Reader. The application selection and each later
 * exchange go through a new AcsSendReceive built around the same Reader, and the card's response
 * is written into the caller's buffer.
 */
package co.evmetec.ravkavlib.android.readers;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.android.impl.AcsSendReceive;
import co.evmetec.ravkavlib.core.CardReader;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;
import co.evmetec.ravkavlib.core.RavKavCard;

import com.acs.smartcard.Reader;

import java.io.IOException;

public class AcsCardReader extends CardReader {

    private final Reader reader;

    public AcsCardReader(CalypsoAppInterface app, Reader reader) {
        super(app);
        this.reader = reader;
    }

    /**
     * Builds the select command with RavKavCard, sends it with both flags set to true, and returns
     * sendReceive's result unchanged.
     */
    @Override
    protected boolean sendSelectApplication(GrowableByteBuffer buff) {

        byte[] selectBytes = RavKavCard.requestBytesSelectRavkavApp();
        return new AcsSendReceive(reader).sendReceive(selectBytes, buff, true, true);
    }

    @Override
    protected boolean transceive(byte[] message, GrowableByteBuffer buff, boolean appMode) throws IOException {
        // use AcsSendReceive class to send apdu message to card
        return new AcsSendReceive(reader).sendReceive(message, buff, true, appMode);
    }
}
