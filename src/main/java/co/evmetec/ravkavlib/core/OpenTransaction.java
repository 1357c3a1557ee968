/*
 * Sends an open-transaction request for the current card to a remote web service and records the
 * outcome on the given CalypsoAppInterface. The URL and token are checked first; then the session
 * dump and card number are read from the app and sent through SamWsClient. The response is stored
 * with setCardInfo, and row 1 is parsed: its channel id goes to setStatus, and when that id is -1
 * the parsed pointer goes to setTimeout. The deprecated methods fix the transaction type and turn
 * RKStorageException into a false return.
 */
package co.evmetec.ravkavlib.core;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.RavKavLog;

public class OpenTransaction {

    private static final String TAG = "OpenTransaction";

    /**
     * Transaction type codes, sent unchanged in the request; callers pass one to openTransaction.
     */
    public static final int TRANSACTION_TYPE_WRITE_CONTRACT = 5;
    public static final int TRANSACTION_TYPE_CANCEL_CONTRACT = 9;
    public static final int TRANSACTION_TYPE_RENEW = 10;
    public static final int TRANSACTION_TYPE_WRITE_PROFILE_STUDENT_FLOW = 13;
	public static final int TRANSACTION_TYPE_WRITE_PROFILE_NEW = 14;
	public static final int TRANSACTION_TYPE_STORE_VALUE_FIX = 16;

    private CalypsoAppInterface calypsoAppI;

    public OpenTransaction(CalypsoAppInterface calypsoApp) {
        calypsoAppI = calypsoApp;
    }

    private void openTransactionCall(String url, String token, int transactionType) throws RemoteSamWsException, RKStorageException {
        // Clears the earlier result first, so a call that fails never leaves a previous pointer
        // visible.
        calypsoAppI.setTimeout(null);

        // A missing URL or token throws an unchecked RuntimeException, which the deprecated
        // boolean methods do not catch.
        if (url == null) {
            throw new RuntimeException("missing serviceUrl");
        }
        if (token == null || token.equals("")) {
            throw new RuntimeException("missing rk token");
        }

        // Sent as the counter argument in every request.
        int counter = -1;

        SamWsClient proxy = new SamWsClient(url);
        // Fails with RKStorageException before any network call when the app has no raw data or no
        // card number.
        String sessionId = this.calypsoAppI.getSessionId();
        if (sessionId == null) {
            RavKavLog.error(TAG, "failed get cardDump");
            throw new RKStorageException("failed get cardDump");
        }
        Long cardNumber = this.calypsoAppI.getCardNumber();
        if (cardNumber == null) {
            throw new RKStorageException("failed cardNumber");
        }

        CardInfo info = proxy.openTransaction(1, transactionType, token, counter, cardNumber, sessionId, CalypsoApp.getVersion());
        if(!info.success)	{
            RavKavLog.error(TAG, "failed to send open transaction");
            throw  new RemoteSamWsException("failed to send open transaction");
        }

        // The response is stored before it is validated, so getCardInfo still returns it when this
        // call later throws.
        calypsoAppI.setCardInfo(info);
        try {
            XmlResultParser xmlParser = new XmlResultParser();
            XmlResultParser.ParseResult inXmlResult = xmlParser.parseRow(info.response, 1);
            // The channel id is also stored before the checks, so it stays visible after a
            // failure.
            calypsoAppI.setStatus(inXmlResult.channelId);
            RavKavLog.verbose(TAG, "openTransactionCall:" + inXmlResult.toString());
            // For channel -1, a pointer of "42" is stored as 42 and a null pointer as null; a
            // non-numeric pointer throws RemoteSamWsException.
            if (inXmlResult.channelId == -1) {
				try{
					Integer inApdu = inXmlResult.inApduPtr != null ? Integer.valueOf(Integer.parseInt(inXmlResult.inApduPtr)) : null;
					calypsoAppI.setTimeout(inApdu);
				} catch(NumberFormatException nfe) {
					throw new RemoteSamWsException("failed to get result", nfe);
				}

            } else {
                // Any other channel is accepted only if fDate is present, the channel is not -2,
                // the length is non-zero and the pointer is present; otherwise the call throws.
                boolean isValid = inXmlResult.fDate != null
                        &&
                        (inXmlResult.channelId != -2 && inXmlResult.inApduLength != 0 && inXmlResult.inApduPtr != null);
                if (isValid == false) {
                    throw new RemoteSamWsException("response not valid");
                }
            }
        } catch (XmlParseException e) {
            RavKavLog.warnWithStackTrace(TAG, "openTransaction Fail", e);
            throw new RemoteSamWsException("response not valid", e);
        }
    }

    /**
     * @param sam_ws_url Sam web service url
     * @param rk_global_token Ravkav remote web service token
     * @see RemoteSamWsException
     */
	public void openTransaction(String sam_ws_url, String rk_global_token, int transactionType) throws RemoteSamWsException, RKStorageException {
        // The public entry point, which passes both checked exceptions through to the caller.
        this.openTransactionCall(sam_ws_url, rk_global_token, transactionType);
    }

    @Deprecated
    public boolean openTransaction(String sam_ws_url, String rk_global_token) throws RemoteSamWsException {
        try {
            // Storage failures become a false return, but remote failures and the
            // RuntimeExceptions still propagate.
            this.openTransactionCall(sam_ws_url, rk_global_token, OpenTransaction.TRANSACTION_TYPE_WRITE_CONTRACT);
        } catch (RKStorageException e) {
            RavKavLog.warnWithThrowable(TAG, e);
            return false;
        }

        return true;
    }

    @Deprecated
    public boolean openTransactionContractCancellation(String serviceUrl, String rkToken) throws RemoteSamWsException {
        try {
            this.openTransactionCall(serviceUrl, rkToken, OpenTransaction.TRANSACTION_TYPE_CANCEL_CONTRACT);
        } catch (RKStorageException e) {
            RavKavLog.warnWithThrowable("OpenTransaction", e);
            return false;
        }

        return true;
    }

    @Deprecated
    public boolean openTransactionPersonalization(String serviceUrl, String rkToken) throws RemoteSamWsException {
        try {
            this.openTransactionCall(serviceUrl, rkToken, OpenTransaction.TRANSACTION_TYPE_WRITE_PROFILE_STUDENT_FLOW);
        } catch (RKStorageException e) {
            RavKavLog.warnWithThrowable("OpenTransaction", e);
            return false;
        }
        return true;
    }
}
