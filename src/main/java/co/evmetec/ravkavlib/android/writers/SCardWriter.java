/*
 * Writes to a card through a given SCard. Each transmit wraps it in a new ZaldalioSendReceive with
 * both flags false, then passes the request and buffer to a RemoteInterceptor before returning the
 * send result.
 */
package co.evmetec.ravkavlib.android.writers;

import android.os.Handler;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.HandlerMessenger;
import co.evmetec.ravkavlib.android.impl.ZaldalioSendReceive;
import co.evmetec.ravkavlib.core.BaseWriter;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;
import co.evmetec.ravkavlib.core.RemoteInterceptor;

import com.zaldalio.libs.SCard;

public class SCardWriter extends BaseWriter {

    private final SCard scard;
    private final RemoteInterceptor log;

    public SCardWriter(CalypsoAppInterface app, SCard scard, String deviceModel, Handler handler) {
        super(app, deviceModel, new HandlerMessenger(handler));
        this.scard = scard;
        this.log = new RemoteInterceptor(app);
    }

    @Override
    protected boolean transmit(byte[] bytes, GrowableByteBuffer buffer) {
        boolean res = new ZaldalioSendReceive(scard).sendReceive(bytes, buffer, false, false);
        // Logging comes after the exchange, so the buffer seen here already holds its output, and
        // it happens even when sendReceive returned false.
        log.intercept(bytes, buffer);
        return res;
    }
}
