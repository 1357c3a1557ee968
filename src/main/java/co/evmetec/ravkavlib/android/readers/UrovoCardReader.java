/*
 * Routes card reads through a supplied UrovoCardWrapper. Each transceive creates a new
 * UrovoSendReceive on that wrapper, passes true plus the caller's appMode, and returns whatever
 * boolean it reports.
 */
package co.evmetec.ravkavlib.android.readers;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.android.cardwrapper.UrovoCardWrapper;
import co.evmetec.ravkavlib.android.impl.UrovoSendReceive;
import co.evmetec.ravkavlib.core.CardReader;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;

import java.io.IOException;

public class UrovoCardReader extends CardReader {

    private final UrovoCardWrapper wrapper;

    public UrovoCardReader(CalypsoAppInterface app, UrovoCardWrapper wrapper) {
        super(app);
        this.wrapper = wrapper;
    }

    @Override
    protected boolean transceive(byte[] message, GrowableByteBuffer buff, boolean appMode) throws IOException {
        return new UrovoSendReceive(wrapper).sendReceive(message, buff, true, appMode);
    }
}
