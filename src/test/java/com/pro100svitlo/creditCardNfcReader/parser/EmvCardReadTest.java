package com.pro100svitlo.creditCardNfcReader.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pro100svitlo.creditCardNfcReader.model.c;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The payment-card read that the credit-card screens take from every reader: parser.a over a card's APDU answers. */
public class EmvCardReadTest {

    /** A card that answers the commands it knows (hex, by prefix) and 6A82 to the rest. */
    private static b card(Map<String, String> answers) {
        return new b() {
            @Override
            public byte[] a(byte[] apdu) {
                String command = com.pro100svitlo.creditCardNfcReader.utils.b.b(apdu);
                for (Map.Entry<String, String> e : answers.entrySet()) {
                    if (command.startsWith(e.getKey()))
                        return fromHex(e.getValue());
                }
                return fromHex("6A82");
            }

            @Override
            public boolean a() {
                return true;
            }
        };
    }

    @Test
    public void contactlessCardGivesNumberExpiryAndHolderFromTrack2AndName() throws Exception {
        Map<String, String> answers = new HashMap<>();
        answers.put("00A404000E" + ascii("2PAY.SYS.DDF01"), tlv("6F", tlv("84", ascii("2PAY.SYS.DDF01"))
                + tlv("A5", tlv("BF0C", tlv("61", tlv("4F", "A0000000031010"))))) + "9000");
        answers.put("00A4040007A0000000031010", tlv("6F", tlv("84", "A0000000031010")
                + tlv("A5", tlv("9F38", "9F66049F02069F3704"))) + "9000");
        // GET PROCESSING OPTIONS is answered only when it carries the 14 bytes the PDOL asks for
        answers.put("80A8000010830E", tlv("77", tlv("82", "2000") + tlv("94", "08010100")) + "9000");
        answers.put("00B2010C", tlv("70", tlv("57", "4761739001010010D251220112345678")
                + tlv("5F20", ascii("SMITH/JOHN"))) + "9000");

        c read = new a(card(answers), true).c();

        assertEquals("A0000000031010", read.a());
        assertEquals("4761739001010010", read.b());
        assertEquals("12", read.c());
        assertEquals("25", read.d());
        assertEquals("JOHN", read.e());
        assertEquals("SMITH", read.f());
    }

    @Test
    public void contactCardListsApplicationsInPseRecordsAndGivesNumberAndExpiryTags() throws Exception {
        Map<String, String> answers = new HashMap<>();
        answers.put("00A404000E" + ascii("1PAY.SYS.DDF01"), tlv("6F", tlv("A5", tlv("88", "01"))) + "9000");
        answers.put("00B2010C", tlv("70", tlv("61", tlv("4F", "A0000000041010"))) + "9000");
        answers.put("00A4040007A0000000041010", tlv("6F", tlv("84", "A0000000041010")) + "9000");
        // format 1: AIP then AFL (SFI 2, records 1 to 2); the 6C answer asks for the record's length
        answers.put("80A8000002830000", tlv("80", "1000" + "10010200") + "9000");
        answers.put("00B2011400", "6C0F");
        answers.put("00B201140F", tlv("70", tlv("5A", "5413330089020011")) + "9000");
        answers.put("00B20214", tlv("70", tlv("5F24", "270831")) + "9000");

        c read = new a(card(answers), false).c();

        assertEquals("A0000000041010", read.a());
        assertEquals("5413330089020011", read.b());
        assertEquals("08", read.c());
        assertEquals("27", read.d());
        assertNull(read.e());
    }

    @Test
    public void cardWithoutPaymentApplicationGivesNoApplication() throws Exception {
        assertNull(new a(card(new HashMap<>()), true).c().a());
    }

    private static String tlv(String tag, String value) {
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    private static String ascii(String s) {
        return com.pro100svitlo.creditCardNfcReader.utils.b.b(s.getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++)
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }
}
