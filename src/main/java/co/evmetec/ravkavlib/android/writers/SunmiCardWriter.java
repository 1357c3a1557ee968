/*
 * Performs card writes through a supplied SunmiCardWrapper. Every transmit constructs a new
 * SunmiSendReceive, sends with both flags false, and hands the request and buffer to a
 * RemoteInterceptor built from the app before returning the boolean the send produced.
 */
package co.evmetec.ravkavlib.android.writers;

import android.os.Handler;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.HandlerMessenger;
import co.evmetec.ravkavlib.android.cardwrapper.SunmiCardWrapper;
import co.evmetec.ravkavlib.android.impl.SunmiSendReceive;
import co.evmetec.ravkavlib.core.BaseWriter;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;
import co.evmetec.ravkavlib.core.RemoteInterceptor;

public class SunmiCardWriter extends BaseWriter {

    private final SunmiCardWrapper wrapper;
    private final RemoteInterceptor log;

    public SunmiCardWriter(CalypsoAppInterface app, SunmiCardWrapper wrapper, String deviceModel, Handler handler) {
        super(app, deviceModel, new HandlerMessenger(handler));
        this.wrapper = wrapper;
        this.log = new RemoteInterceptor(app);
    }

    @Override
    protected boolean transmit(byte[] bytes, GrowableByteBuffer buffer) {
        boolean result = new SunmiSendReceive(wrapper).sendReceive(bytes, buffer, false, false);
        // Placed after the send so the interceptor gets the buffer as filled by the exchange; it
        // runs on failure as well as on success.
        log.intercept(bytes, buffer);
        return result;
    }
}
