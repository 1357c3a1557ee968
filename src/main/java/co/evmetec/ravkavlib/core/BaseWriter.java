package co.evmetec.ravkavlib.core;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.RavKavLog;

import java.io.IOException;

/**
 * Writes a card by relaying the remote card-write service's APDUs to it. The transaction is
 * opened first (OpenTransaction), which leaves the service's first ROW in the CalypsoApp's card
 * info and its channel in the status. Each ROW's inApduPtr is the next APDU (hex) for the card;
 * the card's reply goes back to the service (SamWsClient.relay on serviceId) until a ROW with
 * ChannelID -1 ends the relay, its inApduPtr holding the result (9000 / 9001 ok, 9009 blocked).
 * Any failure on the way gives 4. Progress steps go to the callback: 0, one per APDU (at most 7),
 * and -1 at the end.
 */
public abstract class BaseWriter {
    private static final String TAG = "BaseWriter";
    private static final int RESULT_ERROR = 4;

    private final CalypsoAppInterface app;
    private final String serviceId;
    private final MessageCallback callback;

    public BaseWriter(CalypsoAppInterface app, String serviceId, MessageCallback callback) {
        this.app = app;
        this.serviceId = serviceId;
        this.callback = callback;
    }

    /**
     * Hook run before the card is selected; does nothing by default.
     */
    protected void prepare() throws IOException {}

    protected abstract boolean transmit(byte[] bytes, GrowableByteBuffer buffer);

    public int writeUsingWebService() throws RavKavSelectApplicationException {
        int step = 0;
        callback.sendMessage(step);
        try {
            prepare();
            selectApplication();
            CardInfo cardInfo = app.getCardInfo();
            if (cardInfo == null || cardInfo.response == null) {
                RavKavLog.warn(TAG, "no open transaction");
                return RESULT_ERROR;
            }
            XmlResultParser parser = new XmlResultParser();
            XmlResultParser.ParseResult row = parser.parseRow(cardInfo.response, 1);
            SamWsClient client = new SamWsClient(serviceId);
            while (row.channelId != -1) {
                GrowableByteBuffer reply = new GrowableByteBuffer(256);
                if (row.inApduPtr == null || !transmit(co.evmetec.sdk.HexUtil.fromHexLenient(row.inApduPtr), reply)) {
                    return RESULT_ERROR;
                }
                callback.sendMessage(Math.min(++step, 7));
                CardInfo next = client.relay(app.getStatus(), HexUtil.toHex(reply.toByteArray()));
                if (!next.success) {
                    return RESULT_ERROR;
                }
                row = parser.parseRow(next.response, 1);
            }
            return Integer.parseInt(row.inApduPtr);
        } catch (IOException | XmlParseException | RemoteSamWsException | NumberFormatException e) {
            RavKavLog.warnWithThrowable(TAG, e);
            return RESULT_ERROR;
        } finally {
            callback.sendMessage(-1);
        }
    }

    /**
     * Selects the Rav-Kav application: 9000 when the card answers, 4 when it does not.
     */
    public int testAuth() {
        try {
            prepare();
            selectApplication();
            return 9000;
        } catch (IOException | RavKavSelectApplicationException e) {
            RavKavLog.warnWithThrowable(TAG, e);
            return RESULT_ERROR;
        }
    }

    private void selectApplication() throws RavKavSelectApplicationException {
        GrowableByteBuffer reply = new GrowableByteBuffer(256);
        if (!transmit(RavKavCard.requestBytesSelectRavkavApp(), reply) || reply.length() < 2) {
            throw new RavKavSelectApplicationException("no answer to select application");
        }
        byte[] bytes = reply.toByteArray();
        byte[] status = {bytes[bytes.length - 2], bytes[bytes.length - 1]};
        if (!java.util.Arrays.equals(HexUtil.SW_SUCCESS, status) && !java.util.Arrays.equals(HexUtil.SW_WARNING, status)) {
            throw new RavKavSelectApplicationException("select application refused: " + HexUtil.toHex(status));
        }
    }
}
