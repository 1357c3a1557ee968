/*
 * Lets the card-reading base class talk to a card through a supplied SunmiCardWrapper. Every
 * exchange builds a fresh SunmiSendReceive on that wrapper, sends with true and the caller's
 * appMode, and returns the boolean it reports.
 */
package co.evmetec.ravkavlib.android.readers;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.android.cardwrapper.SunmiCardWrapper;
import co.evmetec.ravkavlib.android.impl.SunmiSendReceive;
import co.evmetec.ravkavlib.core.CardReader;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;

import java.io.IOException;

public class SunmiCardReader extends CardReader {

    private final SunmiCardWrapper wrapper;

    public SunmiCardReader(CalypsoAppInterface app, SunmiCardWrapper wrapper) {
        super(app);
        this.wrapper = wrapper;
    }

    @Override
    protected boolean transceive(byte[] message, GrowableByteBuffer buff, boolean appMode) throws IOException {
        return new SunmiSendReceive(wrapper).sendReceive(message, buff, true, appMode);
    }
}
