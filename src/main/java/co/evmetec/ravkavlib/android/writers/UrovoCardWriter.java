/*
 * Sends card writes through a supplied UrovoCardWrapper. A new UrovoSendReceive is created for
 * each transmit and called with both flags false. The request and buffer then go to a
 * RemoteInterceptor, and the send's result is returned unchanged.
 */
package co.evmetec.ravkavlib.android.writers;

import android.os.Handler;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.HandlerMessenger;
import co.evmetec.ravkavlib.android.cardwrapper.UrovoCardWrapper;
import co.evmetec.ravkavlib.android.impl.UrovoSendReceive;
import co.evmetec.ravkavlib.core.BaseWriter;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;
import co.evmetec.ravkavlib.core.RemoteInterceptor;

public class UrovoCardWriter extends BaseWriter {

    private final UrovoCardWrapper wrapper;
    private final RemoteInterceptor log;

    public UrovoCardWriter(CalypsoAppInterface app, UrovoCardWrapper wrapper, String deviceModel, Handler handler) {
        super(app, deviceModel, new HandlerMessenger(handler));
        this.wrapper = wrapper;
        this.log = new RemoteInterceptor(app);
    }

    @Override
    protected boolean transmit(byte[] bytes, GrowableByteBuffer buffer) {
        boolean result = new UrovoSendReceive(wrapper).sendReceive(bytes, buffer, false, false);
        // Called after the exchange so the interceptor sees the buffer as sendReceive left it; the
        // result has no effect on whether logging happens.
        log.intercept(bytes, buffer);
        return result;
    }
}
