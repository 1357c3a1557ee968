package co.evmetec.ravkavlib.android.readers;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.android.impl.ZaldalioSendReceive;
import co.evmetec.ravkavlib.core.CardReader;
import co.evmetec.ravkavlib.core.GrowableByteBuffer;

import com.zaldalio.libs.SCard;

/**
 * Reads a card through the given SCard; each exchange builds its own ZaldalioSendReceive and
 * passes appMode through unchanged.
 */
public class SCardReader extends CardReader {

    private final SCard scard;

    public SCardReader(CalypsoAppInterface app, SCard scard) {
        super(app);
        this.scard = scard;
    }

    @Override
    protected boolean transceive(byte[] message, GrowableByteBuffer buff, boolean appMode) {
        return new ZaldalioSendReceive(scard).sendReceive(message, buff, true, appMode);
    }
}
