/*
 * Each public call names a service path and its form fields; post encodes them, sends them to url
 * plus path and reads the whole answer as text. success is true only for HTTP 200, other codes
 * keep the error body, and network failures become RemoteSamWsException. Only the base url is
 * kept, so one client serves a whole relay loop.
 */
package co.evmetec.ravkavlib.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Client of the remote SAM / card-write service. Each call is a form POST whose answer is the
 * service's XML (ROW ChannelID, FDate, inApduLength, inApduPtr).
 */
public class SamWsClient {
    /**
     * Joined to each path by plain concatenation.
     */
    private final String url;

    public SamWsClient(String url) {
        this.url = url;
    }

    /**
     * Opens a write channel for the card whose records are hexDump.
     */
    public CardInfo openTransaction(int requestType, int transactionType, String token, int counter,
                                    Long cardNumber, String hexDump, String version) throws RemoteSamWsException {
        // A null cardNumber is sent as the text "null" through String.valueOf.
        return post("/OpenTransaction", "requestType", String.valueOf(requestType),
                "transactionType", String.valueOf(transactionType), "token", token,
                "counter", String.valueOf(counter), "cardNumber", String.valueOf(cardNumber),
                "cardDump", hexDump, "version", version);
    }

    /**
     * Sends the card's reply to the last APDU of a channel; the answer holds the next APDU.
     */
    public CardInfo relay(int channelId, String cardReply) throws RemoteSamWsException {
        return post("/Relay", "channelId", String.valueOf(channelId), "cardReply", cardReply);
    }

    private CardInfo post(String path, String... params) throws RemoteSamWsException {
        try {
            StringBuilder body = new StringBuilder();
            // params are name, value pairs: relay(3, "9000") gives channelId=3&cardReply=9000.
            for (int i = 0; i < params.length; i += 2) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Passing either timeout throws an IOException, which ends in the catch below.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // The error stream can be null, giving an empty answer.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] chunk = new byte[4096];
                    for (int n; (n = stream.read(chunk)) > 0; ) {
                        response.write(chunk, 0, n);
                    }
                }
            }
            // Any other code, 201 or 404 alike, gives success false with its body kept.
            return new CardInfo(code == 200, response.toString("UTF-8"));
        } catch (IOException e) {
            // The message names the base url but not the path; the cause is kept.
            throw new RemoteSamWsException("card-write service unreachable: " + url, e);
        }
    }
}
