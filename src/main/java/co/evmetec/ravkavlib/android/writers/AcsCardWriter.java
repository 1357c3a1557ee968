/*
 * Performs card writes through an ACS Reader. prepare rejects a null Reader, and transmit sends
 * through a new AcsSendReceive with both flags false. The request and buffer then go to a
 * RemoteInterceptor before the send result is returned.
 */
package co.evmetec.ravkavlib.android.writers;

import android.os.Handler;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.HandlerMessenger;
import co.evmetec.ravkavlib.android.impl.AcsSendReceive;
import co.evmetec.ravkavlib.core.BaseWriter;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;
import co.evmetec.ravkavlib.core.RemoteInterceptor;

import com.acs.smartcard.Reader;

import java.io.IOException;

public class AcsCardWriter extends BaseWriter {

    private final Reader reader;
    private final RemoteInterceptor log;

    public AcsCardWriter(CalypsoAppInterface app, Reader reader, String deviceModel, Handler handler) {
        super(app, deviceModel, new HandlerMessenger(handler));
        this.reader = reader;
        this.log = new RemoteInterceptor(app);
    }

    @Override
    protected void prepare() throws IOException {
        // A null Reader is reported here as an IOException with no message.
        if (reader == null) throw new IOException();
    }

    @Override
    protected boolean transmit(byte[] bytes, GrowableByteBuffer buffer) {
        boolean res = new AcsSendReceive(reader).sendReceive(bytes, buffer, false, false);
        // Runs after sendReceive, so the interceptor sees whatever the exchange wrote into buffer;
        // it runs whether the send succeeded or not.
        log.intercept(bytes, buffer);
        return res;
    }
}
