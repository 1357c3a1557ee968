/*
 * Stand-in for the app's servers (not the real services): the payment gateway relay (CreditGuard
 * doDeal) and the card-write (SAM) relay, each in its plainest working form. README: "The stand-in
 * server".
 */
package standin;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

final class Relays {
    private static final AtomicInteger TRANSACTIONS = new AtomicInteger(1000);
    private static final AtomicInteger CHANNELS = new AtomicInteger(1);
    /** Open card-write channels: channel id → the top-up token that opened it. */
    private static final Map<Integer, String> CHANNELS_OPEN = new ConcurrentHashMap<>();
    /** The first APDU a channel sends to the card: SELECT of the Rav-Kav application "1TIC.ICA". */
    static final String SELECT_RAVKAV = "00A4040008315449432E494341";

    private Relays() {
    }

    /**
     * CreditGuard relay: a form POST with sessionId and int_in (an ashrait doDeal request). Approves
     * with a card token made from the card number (or the card token sent instead of one); declines
     * an expired card with result 036. The reply is written without whitespace between elements,
     * as CreditGuardClient.parseResponse reads the text after each start tag.
     */
    static StandInServer.Reply creditGuard(StandInServer.Request request) {
        String xml = request.params.get("int_in");
        if (xml == null || request.params.get("sessionId") == null) {
            return deal(null, "400", "Missing sessionId or int_in", "");
        }
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return deal(null, "400", "Bad request XML", "");
        }
        String cardNo = tag(doc, "cardNo");
        String cardId = tag(doc, "cardId");
        String expiration = tag(doc, "cardExpiration");
        if (cardNo != null && cardNo.contains("=")) {
            // magnetic track 2: <pan>=<YYMM>...
            String afterSeparator = cardNo.substring(cardNo.indexOf('=') + 1);
            if (expiration == null && afterSeparator.length() >= 4) {
                expiration = afterSeparator.substring(2, 4) + afterSeparator.substring(0, 2);
            }
            cardNo = cardNo.substring(0, cardNo.indexOf('='));
        }
        String digits = cardNo == null ? null : cardNo.replaceAll("\\D", "");
        if ((digits == null || digits.length() < 8) && cardId == null) {
            return deal(doc, "033", "Invalid card number", "");
        }
        if (expiration != null && expiration.matches("\\d{4}")) {
            YearMonth expires = YearMonth.of(2000 + Integer.parseInt(expiration.substring(2)), Integer.parseInt(expiration.substring(0, 2)));
            if (expires.isBefore(YearMonth.now())) {
                return deal(doc, "036", "Expired card", "");
            }
        }
        String token = digits != null ? cardToken(digits) : cardId;
        String last4 = token.substring(Math.max(0, token.length() - 4));
        String first6 = digits != null ? digits.substring(0, 6) : "000000";
        String brand = first6.startsWith("4") ? "Visa" : first6.startsWith("5") ? "Mastercard" : "Isracard";
        String card = "<cardId>" + token + "</cardId><cardBin>" + first6 + "</cardBin><cardMask>" + first6 + "******" + last4
                + "</cardMask><cardExpiration>" + (expiration == null ? "" : expiration) + "</cardExpiration><cardType code=\"0\">Local</cardType>"
                + "<creditCompany>" + brand + "</creditCompany><cardBrand>" + brand + "</cardBrand><cardAcquirer>" + brand + "</cardAcquirer>"
                + "<total>" + escape(tag(doc, "total")) + "</total>";
        return deal(doc, "000", "Permitted transaction", card);
    }

    /** The token keeps the last four digits and replaces each other digit d with 9 - d. */
    static String cardToken(String digits) {
        StringBuilder token = new StringBuilder("1");
        for (int i = 0; i < digits.length() - 4; i++) {
            token.append(9 - (digits.charAt(i) - '0'));
        }
        return token.append(digits.substring(digits.length() - 4)).toString();
    }

    private static StandInServer.Reply deal(Document doc, String result, String message, String cardPart) {
        String requestId = doc == null ? "" : escape(tag(doc, "requestId"));
        String terminal = doc == null ? "" : escape(tag(doc, "terminalNumber"));
        return StandInServer.Reply.xml("<ashrait><response><command>doDeal</command><dateTime>"
                + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) + "</dateTime><requestId>" + requestId
                + "</requestId><tranId>" + TRANSACTIONS.incrementAndGet() + "</tranId><result>" + result + "</result><message>" + message
                + "</message><userMessage>" + message + "</userMessage><version>2000</version><doDeal><status>" + result
                + "</status><terminalNumber>" + terminal + "</terminalNumber>" + cardPart + "</doDeal></response></ashrait>");
    }

    private static String tag(Document doc, String name) {
        NodeList nodes = doc.getElementsByTagName(name);
        String text = nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
        return text.isEmpty() ? null : text;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Card-write relay, as SamWsClient calls it (form POSTs under cardWriteAddress). OpenTransaction
     * with a top-up token the backend issued opens a channel: the reply is one ROW (ChannelID, FDate,
     * inApduLength, inApduPtr) carrying the APDU to send to the card (the Rav-Kav SELECT). Relay with
     * that channelId and the card's reply (cardReply, hex) ends it: ChannelID -1 and the result code
     * in inApduPtr, 9000 when the card answered 9000, else 1. An unknown token gets ChannelID -1 with
     * result 0 (the code OpenTransaction reads as a timeout).
     */
    static StandInServer.Reply cardWrite(StandInServer.Request request, Backend backend) {
        if (request.path.endsWith("/OpenTransaction")) {
            String token = request.params.get("token");
            if (token == null || !backend.isTopupToken(token)) {
                StandInServer.log("card write refused: unknown top-up token " + token);
                return row(-1, "0");
            }
            int id = CHANNELS.incrementAndGet();
            CHANNELS_OPEN.put(id, token);
            StandInServer.log("card write channel " + id + " opened for " + token);
            return row(id, SELECT_RAVKAV);
        }
        if (request.path.endsWith("/Relay") && request.params.get("channelId") != null) {
            String token = CHANNELS_OPEN.remove(Integer.parseInt(request.params.get("channelId")));
            String cardReply = request.params.get("cardReply");
            boolean ok = token != null && cardReply != null && cardReply.toUpperCase().endsWith("9000");
            StandInServer.log("card write channel " + request.params.get("channelId") + " ended, card replied " + cardReply);
            return row(-1, ok ? "9000" : "1");
        }
        return new StandInServer.Reply(404, "text/plain", "no such card-write call".getBytes(StandardCharsets.UTF_8));
    }

    private static StandInServer.Reply row(int channelId, String apdu) {
        return StandInServer.Reply.xml("<Rows><ROW ChannelID=\"" + channelId + "\" FDate=\""
                + LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + "\" inApduLength=\""
                + (channelId == -1 ? apdu.length() : apdu.length() / 2) + "\" inApduPtr=\"" + apdu + "\"/></Rows>");
    }
}
