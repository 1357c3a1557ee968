/*
 * Describes the card-application state object shared by readers and writers: card data and
 * storage, a status value, session id, timeout, debug mode and an APDU recorder listener.
 */
package co.evmetec.ravkavlib;

import co.evmetec.ravkavlib.core.ApduRecorder;
import co.evmetec.ravkavlib.core.CardInfo;
import co.evmetec.ravkavlib.core.RavKavCardStorage;

public interface CalypsoAppInterface {

    void reset();

    void setTimeout(Integer timeoutMillisecond);

    void setListener(ApduRecorder listener);

    CardInfo getCardInfo();

    void setCardInfo(CardInfo cardInfo);

    void setDebugMode(boolean isDebugMode);

    String getSessionId();

    void setStatus(int status);

    int getStatus();

    Long getCardNumber();

    RavKavCardStorage getRavKavCardStorage();

}
