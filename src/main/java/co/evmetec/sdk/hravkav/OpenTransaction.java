/*
 * Opens a card transaction through the core library's OpenTransaction on the CalypsoApp singleton,
 * retrying after remote SAM web-service failures, then checks the result that CalypsoApp stored.
 * Callers get OpenTransactionException when no attempt succeeded or that stored result is 0.
 */
package co.evmetec.sdk.hravkav;

import co.evmetec.ravkavlib.core.CalypsoApp;
import co.evmetec.ravkavlib.core.RKStorageException;
import co.evmetec.ravkavlib.core.RemoteSamWsException;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.HOReportError;

public class OpenTransaction {
    private static final String TAG = "OpenTransaction";

    /**
     * Tries up to attempts times. Each RemoteSamWsException is reported to the data repository and
     * retried, while an RKStorageException ends the loop at once. For example, with attempts 3,
     * two web-service failures and then a success produce two reports and one open. If attempts is
     * 0 or less, nothing is tried and the exception is thrown.
     */
    public static void openWithRetries(int transactionType, String lrCheckInfo, String nsamO, int attempts) throws OpenTransactionException {
        SdkLog.verbose(TAG, "openTransaction:transactionType:" + transactionType);

        boolean success = false, authenticationError = false;

        for (int i = 1; !success && !authenticationError && i <= attempts; i++) {
            try {
                co.evmetec.ravkavlib.core.OpenTransaction openTransaction = new co.evmetec.ravkavlib.core.OpenTransaction(CalypsoApp.getInstance());
                openTransaction.openTransaction(lrCheckInfo, nsamO, transactionType);
                success = true;
            } catch (RemoteSamWsException e) {
                SdkLog.warn(TAG, e);

                getErrorReporter()
                        .reportError(new HOReportError("error open transaction in symcotec", e));
            } catch (RKStorageException e) {
                SdkLog.warn(TAG, e);
                authenticationError = true;
            }
        }

        if (!success) {
            throw new OpenTransactionException("OpenTransactionException");
        }

        // A null result passes silently, and only a stored value of exactly 0 fails after a
        // successful open.
        Integer result = CalypsoApp.getInstance().getOpenTransactionInPtrResult();

        if (result != null) {
            SdkLog.verbose(TAG, "openTransaction:result:" + result);
        }

        if (result != null && result == 0 /*0 == timeout*/) {
            throw new OpenTransactionException( "result 0 -timeout");
        }
    }

    /**
     * Package-private so tests or callers in this package can reach the same repository used for
     * error reports.
     */
    static DataRepository getErrorReporter() {
        return SdkManager.getInstance().getDataRepository();
    }

    public static class OpenTransactionException extends Exception {
        public OpenTransactionException() {
        }

        public OpenTransactionException(String message) {
            super(message);
        }
    }
}
