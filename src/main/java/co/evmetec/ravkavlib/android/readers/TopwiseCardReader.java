/*
 * Routes the reading base class's exchanges through a supplied TopwiseCardWrapper. A new
 * TopwiseSendReceive is built for each message and called with true and the given appMode, and its
 * boolean result is returned; transceive declares no IOException.
 */
package co.evmetec.ravkavlib.android.readers;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.android.cardwrapper.TopwiseCardWrapper;
import co.evmetec.ravkavlib.android.impl.TopwiseSendReceive;
import co.evmetec.ravkavlib.core.CardReader;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;

public class TopwiseCardReader extends CardReader {

    private final TopwiseCardWrapper<?> wrapper;

    public TopwiseCardReader(CalypsoAppInterface app, TopwiseCardWrapper<?> wrapper) {
        super(app);
        this.wrapper = wrapper;
    }

    @Override
    protected boolean transceive(byte[] message, GrowableByteBuffer buff, boolean appMode) {
        return new TopwiseSendReceive(wrapper).sendReceive(message, buff, true, appMode);
    }
}
