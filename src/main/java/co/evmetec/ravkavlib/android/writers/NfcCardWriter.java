/*
 * Writes to a card over Android NFC. The Tag is wrapped at construction, and prepare connects the
 * wrapper and sets its timeout. Each transmit sends through a new NfcTagSendReceive with both
 * flags false and then passes the exchange to a RemoteInterceptor.
 */
package co.evmetec.ravkavlib.android.writers;

import android.nfc.Tag;
import android.os.Handler;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.HandlerMessenger;
import co.evmetec.ravkavlib.android.cardwrapper.NfcTagWrapper;
import co.evmetec.ravkavlib.android.impl.NfcTagSendReceive;
import co.evmetec.ravkavlib.core.BaseWriter;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;
import co.evmetec.ravkavlib.core.RemoteInterceptor;

import java.io.IOException;

public class NfcCardWriter extends BaseWriter {

    private final NfcTagWrapper wrapper;
    private final RemoteInterceptor log;

    public NfcCardWriter(CalypsoAppInterface app, Tag tag, String deviceModel, Handler handler) {
        super(app, deviceModel, new HandlerMessenger(handler));
        this.wrapper = new NfcTagWrapper(tag);
        this.log = new RemoteInterceptor(app);
    }

    @Override
    protected void prepare() throws IOException {
        wrapper.connect();
        // 10 * 1000 gives 10000. It is set only after connect has returned without throwing.
        wrapper.setTimeout(10 * 1000);
    }

    @Override
    protected boolean transmit(byte[] bytes, GrowableByteBuffer buffer) {
        boolean res = new NfcTagSendReceive(wrapper).sendReceive(bytes, buffer, false, false);
        // Logs after the send, whatever its outcome, so the interceptor receives the request
        // together with the buffer as the exchange left it.
        log.intercept(bytes, buffer);
        return res;
    }
}
