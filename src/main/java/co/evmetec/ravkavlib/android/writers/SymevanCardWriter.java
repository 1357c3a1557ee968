package co.evmetec.ravkavlib.android.writers;

import android.os.Handler;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.HandlerMessenger;
import co.evmetec.ravkavlib.android.impl.SymevanSendReceive;
import co.evmetec.ravkavlib.core.BaseWriter;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;
import co.evmetec.ravkavlib.core.RemoteInterceptor;

import com.symevan.Settings;

/**
 * Writes to a card through the Symevan Settings, building a new SymevanSendReceive per transmit.
 */
public class SymevanCardWriter extends BaseWriter {

    private final Settings settings;
    private final RemoteInterceptor log;

    public SymevanCardWriter(CalypsoAppInterface app, Settings settings, String deviceModel, Handler handler) {
        super(app, deviceModel, new HandlerMessenger(handler));
        this.settings = settings;
        this.log = new RemoteInterceptor(app);
    }

    @Override
    protected boolean transmit(byte[] bytes, GrowableByteBuffer buffer) {
        // use SymevanSendReceive class to send apdu message to card
        boolean result = new SymevanSendReceive(settings).sendReceive(bytes, buffer, true, false);
        // Logged whether or not the exchange succeeded; the third argument above is true, as in
        // the readers.
        log.intercept(bytes, buffer);
        return result;
    }
}
