/*
 * Sends card writes through a supplied TopwiseCardWrapper. Each transmit makes a new
 * TopwiseSendReceive, calls it with both flags false, and records the request and buffer in a
 * RemoteInterceptor before returning the send's boolean result.
 */
package co.evmetec.ravkavlib.android.writers;

import android.os.Handler;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.HandlerMessenger;
import co.evmetec.ravkavlib.android.cardwrapper.TopwiseCardWrapper;
import co.evmetec.ravkavlib.android.impl.TopwiseSendReceive;
import co.evmetec.ravkavlib.core.BaseWriter;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;
import co.evmetec.ravkavlib.core.RemoteInterceptor;

public class TopwiseCardWriter extends BaseWriter {

    private final TopwiseCardWrapper<?> wrapper;
    private final RemoteInterceptor log;

    public TopwiseCardWriter(CalypsoAppInterface app, TopwiseCardWrapper<?> wrapper, String deviceModel, Handler handler) {
        super(app, deviceModel, new HandlerMessenger(handler));
        this.wrapper = wrapper;
        this.log = new RemoteInterceptor(app);
    }

    @Override
    protected boolean transmit(byte[] bytes, GrowableByteBuffer buffer) {
        boolean res = new TopwiseSendReceive(wrapper).sendReceive(bytes, buffer, false, false);
        // Follows the send so the logged buffer reflects the exchange, and it is reached whether
        // sendReceive succeeded or failed.
        log.intercept(bytes, buffer);
        return res;
    }
}
