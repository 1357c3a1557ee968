/*
 * Builds a CreditGuard "doDeal" XML request from fields the nested builder copies in, posts it as
 * a form to the configured URL over OkHttp, and parses the XML reply into a
 * CreditCardVerifyResult. build() copies the builder's fields and creates the HTTP client.
 * execute() checks the session id and calls send(), which serializes the XML into xmlRequest,
 * wraps it with buildRequest(), runs the call and parses the body. xmlRequest is the shared state
 * between those steps, so buildRequestXml() must run before buildRequest(). Failures become
 * CardVerifyException, with errorType 2 for XML building, 1 for I/O and 3 for parsing.
 */
package co.evmetec.sdk.hoponcreditguard;

import android.util.Xml;

import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.repo.CardVerifyException;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

@SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
public class CreditGuardClient {

    // Written as the uniqueid element of every deal, because it is final and assigned in the
    // constructor and so never null.
    private final String uniqueId;
    // Sent as the requestId element; it is the same hex string as uniqueId.
    private final String requestId;
    private String sessionId;
    private String terminalNumber;
    private String cardNo;
    private String cvv;
    private String cardExpiration;
    private String url;
    // Holds the last XML built by buildRequestXml(); buildRequest() refuses to run while it is
    // null.
    private String xmlRequest;
    private String language;
    private String user;
    // In major currency units; writeDeal multiplies it by 100 for the total element.
    private Double amount;
    // Only used when transactionCode is null, choosing "Magnetic" when true and "Phone" when
    // false.
    private boolean magnetic;
    // Besides being sent in the request, the value "1001" changes how parseResponse picks the card
    // brand.
    private String version;
    // When null the deal is sent with validation "Verify"; the builder's setAutoComm() sets
    // "AutoComm".
    private String validation;
    private String dealerNumber;
    private String dealId;
    private String cardType;
    private String cardId;
    private String mid;
    private String mpiValidation;
    private String successUrl;
    private String errorUrl;
    private String cancelUrl;
    private PaymentPageConfig paymentPageConfig;
    private String transactionCode;

    // Created only by createHttpClient(), which build() calls; send() relies on it being set.
    private OkHttpClient httpClient;

    public CreditGuardClient() {
        // The request id and the unique id share one random value
        long leastSignificantBits = UUID.randomUUID().getLeastSignificantBits();
        // Long.toHexString drops leading zeros, so the id has up to 16 hex digits, and any
        // negative value gives exactly 16.
        uniqueId = Long.toHexString(leastSignificantBits);
        requestId = Long.toHexString(leastSignificantBits);
    }

    // Posts a form with two fields, the session id and the serialized XML under the name int_in,
    // to the configured URL.
    private Request buildRequest() throws CardVerifyException {
        if (sessionId == null) {
            throw new CardVerifyException("missing sessionId");
        }
        if (xmlRequest == null) {
            throw new CardVerifyException("missing mpi");
        }
        FormBody formBody = new FormBody.Builder()
                .add("sessionId", sessionId)
                .add("int_in", xmlRequest)
                .build();

        return new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
    }

    // Writes the fixed envelope ashrait/request with command doDeal and mayBeDuplicate 0, then
    // lets writeDeal add the deal body. Each call replaces xmlRequest with the new XML.
    public void buildRequestXml() throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startTag("", "ashrait");
        serializer.startTag("", "request");
        serializer.startTag("", "command");
        serializer.text("doDeal");
        serializer.endTag("", "command");
        serializer.startTag("", "requestId");
        serializer.text(requestId);
        serializer.endTag("", "requestId");
        serializer.startTag("", "version");
        serializer.text(version);
        serializer.endTag("", "version");
        serializer.startTag("", "language");
        serializer.text(language);
        serializer.endTag("", "language");
        serializer.startTag("", "mayBeDuplicate");
        serializer.text("0");
        serializer.endTag("", "mayBeDuplicate");
        this.writeDeal(serializer);
        serializer.endTag("", "request");
        serializer.endTag("", "ashrait");
        serializer.endDocument();
        this.xmlRequest = writer.toString();
    }

    // Rejects a missing session id with a RuntimeException before any XML is built; buildRequest
    // repeats the check with a CardVerifyException.
    public CreditCardVerifyResult execute() throws Exception {
        CreditCardVerifyResult resp;
        if (sessionId == null) {
            throw new RuntimeException("credential not set");
        }
        resp = send();
        return resp;
    }

    // A failure while building the XML is reported as errorType 2 before any network call.
    public CreditCardVerifyResult send() throws Exception {
        try {
            buildRequestXml();
        } catch (IOException e) {
            CardVerifyException throwable = new CardVerifyException(e);
            throwable.errorType = 2;
            throw throwable;
        }
        SdkLog.info("VerifyCardRequest", "creditGuardService request");
        Call call = httpClient.newCall(buildRequest());
        // try-with-resources closes the response whether parsing succeeds or throws.
        try (Response response = call.execute()) {
            if (response.isSuccessful() && response.body() != null) {
                CreditCardVerifyResult result = parseResponse(response.body().charStream());
                if (result == null) {
                    throw new CardVerifyException();
                }
                // Any non-zero result code, including the -1 that parseResponse sets for a
                // non-numeric result, is thrown together with the parsed result.
                if (result.resultCode != 0) {
                    throw new CardVerifyException(result);
                }
                return result;
            } else {
                throw new CardVerifyException();
            }
        } catch (IOException e) {
            CardVerifyException throwable = new CardVerifyException(e);
            throwable.errorType = 1;
            throw throwable;
        } catch (XmlPullParserException e) {
            CardVerifyException throwable = new CardVerifyException(e);
            throwable.errorType = 3;
            throw throwable;
        }
    }

    private void createHttpClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only the request and response lines, so the form body with card data is not
        // logged.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    // Uses a pull parser over the whole reply and copies the text of known element names into a
    // new result. Returns that result even when none of the elements is present, leaving its
    // fields at their defaults.
    public CreditCardVerifyResult parseResponse(Reader reader) throws XmlPullParserException, IOException {
        // Parses the XML doDeal response
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlParser = factory.newPullParser();

        xmlParser.setInput(reader);
        int eventType = xmlParser.getEventType();

        String currentTag = "";
        String cardBrand = null;
        String cardAcquirer = null;

        CreditCardVerifyResult ret = new CreditCardVerifyResult();
        // Elements are matched by name alone, at any depth, and each TEXT event overwrites the
        // field for the tag that is still open. A later element with the same name therefore
        // replaces an earlier value.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    currentTag = xmlParser.getName();
                    break;
                case XmlPullParser.END_TAG:
                    // Clearing the tag on END_TAG keeps whitespace that follows a closing element
                    // from being written into that element's field.
                    currentTag = "";
                    break;
                case XmlPullParser.TEXT:
                    String text = xmlParser.getText();
                    if ("result".equals(currentTag)) {
                        if (text != null) {
                            try {
                                // For example "000" gives resultCode 0 and resultCodeText "000".
                                ret.resultCode = Integer.parseInt(text);
                                ret.resultCodeText = text;

                            } catch (NumberFormatException e) {
                                // resultCodeText keeps any earlier value here, and the -1 makes
                                // send() throw.
                                ret.resultCode = -1;
                            }
                        }

                    } else if ("cardId".equals(currentTag)) {
                        ret.cardId = text;

                    } else if ("cardMask".equals(currentTag)) {
                        ret.cardMask = text;
                    } else if ("cardBrand".equals(currentTag)) {
                        cardBrand = text;
                    } else if ("cardAcquirer".equals(currentTag)) {
                        cardAcquirer = text;
                    } else if ("userMessage".equals(currentTag)) {
                        ret.userMessage = text;
                    } else if ("extendedUserMessage".equals(currentTag)) {
                        ret.extendedUserMessage = text;
                    } else if ("tranId".equals(currentTag)) {
                        ret.tranId = text;
                    } else if ("cardType".equals(currentTag)) {
                        ret.cardType = text;
                    } else if ("creditCompany".equals(currentTag)) {
                        ret.creditCompany = text;
                    } else if ("mpiHostedPageUrl".equals(currentTag)) {
                        ret.mpiHostedPageUrl = text;
                    }

                    break;
            }
            eventType = xmlParser.next();
        }

        // For example, with version "1001", a brand of "Amex" and an acquirer of "Isracard", the
        // result's brand becomes "Isracard". With any other version the brand is copied as is,
        // even when null.
        if ("1001".equals(version)) {
            // For version 1001, unrecognized brands fall back to the acquirer
            if ("Isracard".equals(cardBrand) || "Mastercard".equals(cardBrand) || "Visa".equals(cardBrand)) {
                ret.cardBrand = cardBrand;
            } else {
                ret.cardBrand = cardAcquirer;
            }
        } else {
            ret.cardBrand = cardBrand;
        }

        return ret;
    }

    // Each URL element is written only when its field is non-null, in the order success, error,
    // cancel.
    private void writeUrls(XmlSerializer serializer) throws IOException {
        if (successUrl != null) {
            serializer.startTag("", "successUrl");
            serializer.text(successUrl);
            serializer.endTag("", "successUrl");
        }
        if (errorUrl != null) {
            serializer.startTag("", "errorUrl");
            serializer.text(errorUrl);
            serializer.endTag("", "errorUrl");
        }
        if (cancelUrl != null) {
            serializer.startTag("", "cancelUrl");
            serializer.text(cancelUrl);
            serializer.endTag("", "cancelUrl");
        }
    }

    // Writes the deal elements in a fixed order. Optional elements are left out when their field
    // is null, while terminalNumber, transactionCode, transactionType, total, creditType,
    // validation, currency and uniqueid are always written. The constants Debit, RegularCredit and
    // ILS are fixed.
    private void writeDeal(XmlSerializer serializer) throws IOException {
        serializer.startTag("", "doDeal");
        serializer.startTag("", "terminalNumber");
        serializer.text(terminalNumber);
        serializer.endTag("", "terminalNumber");
        if (cardId != null) {
            serializer.startTag("", "cardId");
            serializer.text(cardId);
            serializer.endTag("", "cardId");
        }
        serializer.startTag("", "transactionCode");
        if (transactionCode != null) {
            serializer.text(transactionCode);
        } else {
            serializer.text(magnetic ? "Magnetic" : "Phone");
        }
        serializer.endTag("", "transactionCode");
        serializer.startTag("", "transactionType");
        serializer.text("Debit");
        serializer.endTag("", "transactionType");
        // Total in minor units; 50 when no amount is set
        serializer.startTag("", "total");
        if (amount != null) {
            // Math.round absorbs floating error. For example, 12.34 * 100 is 1233.9999999999998,
            // which rounds to 1234, and 12.345 gives 1234.5, which rounds up to 1235.
            serializer.text(Long.toString(Math.round(amount * 100)));
        } else {
            serializer.text("50");
        }
        serializer.endTag("", "total");

        serializer.startTag("", "creditType");
        serializer.text("RegularCredit");
        serializer.endTag("", "creditType");
        if (cardNo != null) {
            serializer.startTag("", "cardNo");
            serializer.text(cardNo);
            serializer.endTag("", "cardNo");
        }

        if (cvv != null) {
            serializer.startTag("", "cvv");
            serializer.text(cvv);
            serializer.endTag("", "cvv");
        }
        if (dealerNumber != null) {
            serializer.startTag("", "dealerNumber");
            serializer.text(dealerNumber);
            serializer.endTag("", "dealerNumber");
        }
        if (cardExpiration != null) {
            serializer.startTag("", "cardExpiration");
            serializer.text(cardExpiration);
            serializer.endTag("", "cardExpiration");
        }
        serializer.startTag("", "validation");
        if (validation != null) {
            serializer.text(validation);
        } else {
            serializer.text("Verify");
        }
        serializer.endTag("", "validation");
        serializer.startTag("", "currency");
        serializer.text("ILS");
        serializer.endTag("", "currency");
        // The user field is cut to at most 19 characters
        if ((user != null) && (user.length() > 0)) {
            serializer.startTag("", "user");
            // For example, a 25-character user sends its first 19 characters, and an empty string
            // leaves the element out.
            serializer.text(user.substring(0, Math.min(19, user.length())));
            serializer.endTag("", "user");
        }
        if (dealId != null) {
            // The deal id is sent under the element name "id".
            serializer.startTag("", "id");
            serializer.text(dealId);
            serializer.endTag("", "id");
        }
        if (cardType != null) {
            serializer.startTag("", "cardType");
            serializer.text(cardType);
            serializer.endTag("", "cardType");
        }
        if (mid != null) {
            serializer.startTag("", "mid");
            serializer.text(mid);
            serializer.endTag("", "mid");
        }
        if (uniqueId != null) {
            serializer.startTag("", "uniqueid");
            serializer.text(uniqueId);
            serializer.endTag("", "uniqueid");
        }
        if (mpiValidation != null) {
            serializer.startTag("", "mpiValidation");
            serializer.text(mpiValidation);
            serializer.endTag("", "mpiValidation");
        }
        writeUrls(serializer);
        if (paymentPageConfig != null) {
            writePaymentPage(serializer);
        }
        serializer.endTag("", "doDeal");
    }

    // Serializes the whole config to JSON with Gson and writes it as the text of ppsJSONConfig
    // inside paymentPageData.
    private void writePaymentPage(XmlSerializer serializer) throws IOException {
        serializer.startTag("", "paymentPageData");
        {
            serializer.startTag("", "ppsJSONConfig");
            {
                serializer.text((new Gson()).toJson(paymentPageConfig));
            }
            serializer.endTag("", "ppsJSONConfig");
        }
        serializer.endTag("", "paymentPageData");
    }

    // Collects settings by chained setters and hands them to a new client in build(); fields it
    // has no setter for stay null.
    public static class CreditGuardRequestBuilder {
        private String sessionId;
        private String terminalNumber;
        private String cardNo;
        private String cvv;
        private String cardExpiration;
        private String language;
        private String user;
        private Double amount;
        private boolean magnetic;
        private String url;
        private String version;
        private String validation;
        private String dealerNumber;
        private String dealId;
        private String cardType;
        private String cardId;
        private String mid;
        private String mpiValidation;
        private String successUrl;
        private String errorUrl;
        private String cancelUrl;
        private PaymentPageConfig paymentPageConfig;
        private String transactionCode;

        public CreditGuardRequestBuilder setMagnetic(boolean magnetic) {
            this.magnetic = magnetic;
            return this;
        }

        public CreditGuardRequestBuilder setCardNo(String cardNo) {
            this.cardNo = cardNo;
            return this;
        }

        public CreditGuardRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public CreditGuardRequestBuilder setCvv(String cvv) {
            this.cvv = cvv;
            return this;
        }

        public CreditGuardRequestBuilder setDealerNumber(String dealerNumber) {
            this.dealerNumber = dealerNumber;
            return this;
        }

        public CreditGuardRequestBuilder setCardExpiration(String cardExpiration) {
            this.cardExpiration = cardExpiration;
            return this;
        }

        public CreditGuardRequestBuilder setDealId(String dealId) {
            this.dealId = dealId;
            return this;
        }

        public CreditGuardRequestBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public CreditGuardRequestBuilder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public CreditGuardRequestBuilder setTerminalNumber(String terminalNumber) {
            this.terminalNumber = terminalNumber;
            return this;
        }

        public CreditGuardRequestBuilder setVersion(String version) {
            this.version = version;
            return this;
        }

        public CreditGuardRequestBuilder setUser(String user) {
            this.user = user;
            return this;
        }


        /**
         * Replaces the default "Verify" validation that writeDeal would otherwise send.
         */
        public CreditGuardRequestBuilder setAutoComm() {
            this.validation = "AutoComm";
            return this;
        }

        public CreditGuardRequestBuilder setAmount(Double amount) {
            this.amount = amount;
            return this;
        }

        /**
         * Each call yields a client with its own random request id and its own HTTP client, which
         * has BASIC logging and a 60-second read timeout.
         */
        public CreditGuardClient build() {
            CreditGuardClient r = new CreditGuardClient();

            r.terminalNumber = terminalNumber;
            r.sessionId = sessionId;
            r.cardNo = cardNo;
            r.cvv = cvv;
            r.cardExpiration = cardExpiration;
            r.language = language;
            r.magnetic = magnetic;
            r.url = url;
            r.user = user;
            r.dealerNumber = dealerNumber;
            r.version = version;
            r.dealId = dealId;
            r.validation = validation;
            r.amount = amount;
            r.cardType = cardType;
            r.cardId = cardId;
            r.mid = mid;
            r.mpiValidation = mpiValidation;
            r.successUrl = successUrl;
            r.errorUrl = errorUrl;
            r.cancelUrl = cancelUrl;
            r.paymentPageConfig = paymentPageConfig;
            r.transactionCode = transactionCode;
            r.createHttpClient();

            return r;
        }
    }
}
