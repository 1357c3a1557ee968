/*
 * Lets the card-reading base class exchange messages through a supplied PaxCardWrapper. Each
 * transceive builds a new PaxSendReceive on that wrapper, passes true as the third argument and
 * appMode unchanged, and returns its result as is.
 */
package co.evmetec.ravkavlib.android.readers;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.android.cardwrapper.PaxCardWrapper;
import co.evmetec.ravkavlib.android.impl.PaxSendReceive;
import co.evmetec.ravkavlib.core.CardReader;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;

import java.io.IOException;

public class PaxCardReader extends CardReader {

    private final PaxCardWrapper<?> wrapper;

    public PaxCardReader(CalypsoAppInterface app, PaxCardWrapper<?> wrapper) {
        super(app);
        this.wrapper = wrapper;
    }

    @Override
    protected boolean transceive(byte[] message, GrowableByteBuffer buff, boolean appMode) throws IOException {
        return new PaxSendReceive(wrapper).sendReceive(message, buff, true, appMode);
    }
}
