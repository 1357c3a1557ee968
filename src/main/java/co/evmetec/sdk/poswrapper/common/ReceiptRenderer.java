/*
 * Turns three kinds of receipt model into printable bitmaps of a given paper width, and runs print
 * jobs off the calling thread. Each render overload follows one pattern: a centered heading, then
 * one row per present value, mostly labeled by a getter on the same model and joined as "label
 * value", then a centered closing line. ReceiptCanvas then builds the bitmap with its default
 * footer and no divider. The order of the add calls is the printed order from top to bottom.
 */
package co.evmetec.sdk.poswrapper.common;

import android.graphics.Bitmap;
import android.graphics.Paint;

import co.evmetec.sdk.ReceiptConfig;
import co.evmetec.sdk.ReceiptData;
import co.evmetec.sdk.RequestConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ReceiptRenderer {

    /** Runs one print job on a thread of its own, which ends after the job. */
    protected static void runJob(Runnable job) {
        // execute and then shutdown lets the queued job finish and the thread exit afterwards; the
        // call returns at once, so callers get no result and never see exceptions thrown by the
        // job.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(job);
        executor.shutdown();
    }

    /**
     * requestConfig must be non-null; each optional row is skipped when the value it checks is
     * null.
     */
    public Bitmap render(RequestConfig requestConfig, int paperWidth) {
        ReceiptCanvas canvas = new ReceiptCanvas(paperWidth);

        // The heading is centered explicitly, bypassing TextLine's Hebrew auto-alignment.
        if (requestConfig.getClientId() != null) {
            canvas.addLine(new ReceiptCanvas.TextLine(requestConfig.getClientId(), Paint.Align.CENTER));
        }

        if (requestConfig.appName != null) { canvas.addKeyValueLine(requestConfig.getServerName(), requestConfig.appName); }
        if (requestConfig.appId != null) { canvas.addKeyValueLine(requestConfig.getClientSecret(), requestConfig.appId); }
        if (requestConfig.environment != null) { canvas.addKeyValueLine(requestConfig.getEnvironmentLabel(), requestConfig.environment); }
        if (requestConfig.appVersion != null) { canvas.addKeyValueLine(requestConfig.getCurrency(), requestConfig.appVersion); }
        if (requestConfig.token != null) { canvas.addLine(requestConfig.token); }
        if (requestConfig.timezone != null) { canvas.addLine(requestConfig.timezone); }
        // Debug mode adds an unlabeled row taken from getCountry.
        if (requestConfig.isDebugMode()) { canvas.addLine(requestConfig.getCountry()); }
        // Always added; because addKeyValueLine concatenates strings, a null apiKey or label
        // prints as the text null.
        canvas.addKeyValueLine(requestConfig.getServerUrl(), requestConfig.apiKey);
        if (requestConfig.locale != null) { canvas.addLine(requestConfig.locale); }
        // Example: headers {"A", null} print one row and {null, "B"} print none, since the second
        // header is only read after the first one is printed.
        if (requestConfig.headers != null && requestConfig.headers.length > 0 && requestConfig.headers[0] != null) {
            canvas.addKeyValueLine(requestConfig.getBaseUrlAlt(), requestConfig.headers[0]);
            if (requestConfig.headers.length > 1 && requestConfig.headers[1] != null) {
                canvas.addKeyValueLine(requestConfig.getOrgLabel(), requestConfig.headers[1]);
            }
        }
        if (requestConfig.secret != null) { canvas.addLine(requestConfig.secret); }
        if (requestConfig.region != null) { canvas.addKeyValueLine(requestConfig.getPartner(), requestConfig.region); }
        if (requestConfig.channel != null) { canvas.addKeyValueLine(requestConfig.getToken(), requestConfig.channel); }
        if (requestConfig.clientType != null) { canvas.addKeyValueLine(requestConfig.getRefreshToken(), requestConfig.clientType); }
        if (requestConfig.retryCount != null) { canvas.addKeyValueLine(requestConfig.getCacheKey(), requestConfig.retryCount); }
        if (requestConfig.partner != null) { canvas.addKeyValueLine(requestConfig.getDeviceToken(), requestConfig.partner); }
        if (requestConfig.deviceId != null) { canvas.addKeyValueLine(requestConfig.getOrg(), requestConfig.deviceId); }
        // Checks the getter rather than the retryCount field above, and converts its value with
        // String.valueOf.
        if (requestConfig.getRetryCount() != null) { canvas.addKeyValueLine(requestConfig.getRetryCountLabel(), String.valueOf(requestConfig.getRetryCount())); }
        if (requestConfig.build != null) { canvas.addKeyValueLine(requestConfig.getPushToken(), requestConfig.build); }
        if (requestConfig.sessionId != null) { canvas.addKeyValueLine(requestConfig.getAuthToken(), requestConfig.sessionId); }
        if (requestConfig.getWebsiteUrl() != null) {
            canvas.addLine(new ReceiptCanvas.TextLine(requestConfig.getWebsiteUrl(), Paint.Align.CENTER));
        }

        // Bitmap height follows the wrapped row count, so long values wrap onto extra rows instead
        // of being cut.
        return canvas.buildBitmap();
    }

    /**
     * Same pattern for ReceiptConfig; isShowTotals controls two rows, one after the address row
     * and one after the extra row.
     */
    public Bitmap render(ReceiptConfig receiptConfig, int paperWidth) {
        ReceiptCanvas canvas = new ReceiptCanvas(paperWidth);

        if (receiptConfig.getCashLabel() != null) {
            canvas.addLine(new ReceiptCanvas.TextLine(receiptConfig.getCashLabel(), Paint.Align.CENTER));
        }

        if (receiptConfig.name != null) { canvas.addKeyValueLine(receiptConfig.getTerminalLabel(), receiptConfig.name); }
        if (receiptConfig.address != null) { canvas.addKeyValueLine(receiptConfig.getDateLabel(), receiptConfig.address); }
        if (receiptConfig.isShowTotals()) { canvas.addLine(receiptConfig.getCashLabelValue()); }
        if (receiptConfig.phone != null) { canvas.addKeyValueLine(receiptConfig.getCreditLabel(), receiptConfig.phone); }
        if (receiptConfig.terminal != null) { canvas.addLine(receiptConfig.terminal); }
        if (receiptConfig.footer != null) { canvas.addLine(receiptConfig.footer); }
        if (receiptConfig.extra != null) { canvas.addKeyValueLine(receiptConfig.getTransactionIdLabel(), receiptConfig.extra); }
        if (receiptConfig.isShowTotals()) { canvas.addKeyValueLine(receiptConfig.getPaidInCashLabel(), receiptConfig.contact); }
        // Both paid-in rows print contact; this one is gated by phone, the one above by
        // isShowTotals.
        if (receiptConfig.phone != null) { canvas.addKeyValueLine(receiptConfig.getPaidInCreditLabel(), receiptConfig.contact); }
        if (receiptConfig.getWebsite() != null) {
            canvas.addLine(new ReceiptCanvas.TextLine(receiptConfig.getWebsite(), Paint.Align.CENTER));
        }

        return canvas.buildBitmap();
    }

    /**
     * Same pattern for ReceiptData; date gates both the charge-credit row and the paid-in-credit
     * row, and the latter prints contact.
     */
    public Bitmap render(ReceiptData receiptData, int paperWidth) {
        ReceiptCanvas canvas = new ReceiptCanvas(paperWidth);

        if (receiptData.getReceiptTitle() != null) {
            canvas.addLine(new ReceiptCanvas.TextLine(receiptData.getReceiptTitle(), Paint.Align.CENTER));
        }

        if (receiptData.name != null) { canvas.addKeyValueLine(receiptData.getPosNameTitle(), receiptData.name); }
        if (receiptData.address != null) { canvas.addKeyValueLine(receiptData.getDateTitle(), receiptData.address); }
        if (receiptData.date != null) { canvas.addKeyValueLine(receiptData.getChargeCreditLabel(), receiptData.date); }
        if (receiptData.terminal != null) { canvas.addLine(receiptData.terminal); }
        if (receiptData.footer != null) { canvas.addKeyValueLine(receiptData.getTransactionIdTitle(), receiptData.footer); }
        if (receiptData.date != null) { canvas.addKeyValueLine(receiptData.getPaidInCreditLabel(), receiptData.contact); }
        if (receiptData.getDefaultOwner() != null) {
            canvas.addLine(new ReceiptCanvas.TextLine(receiptData.getDefaultOwner(), Paint.Align.CENTER));
        }

        return canvas.buildBitmap();
    }
}
