// Stand-in for the EMV card-reading library (com.pro100svitlo.creditCardNfcReader, not served): the EMV
// reader, under the name the code imports. It selects the payment directory (PPSE contactless, PSE on
// contact, else the other one), then each application it lists: SELECT AID, GET PROCESSING OPTIONS,
// READ RECORD of every record the AFL names, and takes the card number, expiry and holder from the
// BER-TLV answers (5A, 5F24, 5F20, or the track 2 / track 1 equivalents 57 and 56).
package com.pro100svitlo.creditCardNfcReader.parser;

import com.pro100svitlo.creditCardNfcReader.exception.CommunicationException;
import com.pro100svitlo.creditCardNfcReader.model.c;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class a {
    private static final byte[] PPSE = "2PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] PSE = "1PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII);

    private final b provider;
    private final boolean contactless;

    public a(b provider, boolean contactless) {
        this.provider = provider;
        this.contactless = contactless;
    }

    /** Reads the card; a() of the result is null when no payment application gave a card number. */
    public c c() throws CommunicationException {
        c card = new c();
        for (byte[] aid : listApplications()) {
            if (readApplication(aid, card))
                break;
        }
        return card;
    }

    private List<byte[]> listApplications() throws CommunicationException {
        List<byte[]> aids = new ArrayList<>();
        byte[] fci = transceive(select(contactless ? PPSE : PSE));
        // a contactless card read in contact mode (or the reverse) has only the other directory
        if (fci == null)
            fci = transceive(select(contactless ? PSE : PPSE));
        if (fci == null)
            return aids;
        // A contact card's directory lists its applications in the records of the SFI in tag 88.
        byte[] sfi = find(fci, 0x88);
        byte[] records = fci;
        if (sfi != null && sfi.length == 1) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (int record = 1; record <= 16; record++) {
                byte[] answer = transceive(readRecord(sfi[0], record));
                if (answer == null)
                    break;
                all.write(answer, 0, answer.length);
            }
            records = all.toByteArray();
        }
        collect(records, 0x4F, aids);
        return aids;
    }

    private boolean readApplication(byte[] aid, c card) throws CommunicationException {
        byte[] fci = transceive(select(aid));
        if (fci == null)
            return false;
        byte[] gpo = transceive(processingOptions(find(fci, 0x9F38)));
        if (gpo == null)
            return false;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(gpo, 0, gpo.length);
        // Format 1 (tag 80) is the AIP (2 bytes) then the AFL; format 2 (tag 77) holds the AFL in 94.
        byte[] afl = find(gpo, 0x94);
        byte[] format1 = find(gpo, 0x80);
        if (afl == null && format1 != null && format1.length > 2)
            afl = Arrays.copyOfRange(format1, 2, format1.length);
        for (int i = 0; afl != null && i + 3 < afl.length; i += 4) {
            for (int record = afl[i + 1] & 0xFF; record <= (afl[i + 2] & 0xFF); record++) {
                byte[] answer = transceive(readRecord((byte) ((afl[i] & 0xFF) >> 3), record));
                if (answer != null)
                    data.write(answer, 0, answer.length);
            }
        }
        return fill(card, aid, data.toByteArray());
    }

    private static boolean fill(c card, byte[] aid, byte[] tlv) {
        String pan = hex(find(tlv, 0x5A));
        String expiry = hex(find(tlv, 0x5F24));
        byte[] track2 = find(tlv, 0x57);
        if (track2 != null) {
            // track 2 equivalent: PAN, separator D, YYMM, service code, discretionary data
            String t2 = hex(track2);
            int sep = t2.indexOf('D');
            if (sep > 0 && t2.length() >= sep + 5) {
                if (pan == null)
                    pan = t2.substring(0, sep);
                if (expiry == null)
                    expiry = t2.substring(sep + 1, sep + 5);
            }
        }
        if (pan == null || expiry == null || expiry.length() < 4)
            return false;
        pan = pan.replaceAll("F+$", "");
        String name = ascii(find(tlv, 0x5F20));
        byte[] track1 = find(tlv, 0x56);
        if (name == null && track1 != null) {
            // track 1: B PAN ^ NAME ^ YYMM ...
            String[] fields = ascii(track1).split("\\^");
            if (fields.length > 1)
                name = fields[1];
        }
        String first = null;
        String last = null;
        if (name != null && !name.trim().isEmpty()) {
            // holder name as printed on track 1: LAST/FIRST
            String[] parts = name.split("/", 2);
            last = parts[0].trim();
            first = parts.length > 1 ? parts[1].trim() : "";
        }
        card.set(hex(aid), pan, expiry, first, last);
        return true;
    }

    /** The answer without its status word, or null unless the card answered 90 00. */
    private byte[] transceive(byte[] apdu) throws CommunicationException {
        byte[] answer = provider.a(apdu);
        if (answer != null && answer.length == 2 && answer[0] == 0x6C) {
            // wrong length: resend with the length the card gave
            apdu = Arrays.copyOf(apdu, apdu.length);
            apdu[apdu.length - 1] = answer[1];
            answer = provider.a(apdu);
        }
        if (answer != null && answer.length == 2 && answer[0] == 0x61)
            answer = provider.a(new byte[]{0x00, (byte) 0xC0, 0x00, 0x00, answer[1]});
        if (answer == null || answer.length < 2 || answer[answer.length - 2] != (byte) 0x90 || answer[answer.length - 1] != 0)
            return null;
        return Arrays.copyOf(answer, answer.length - 2);
    }

    private static byte[] select(byte[] name) {
        byte[] apdu = new byte[name.length + 6];
        apdu[1] = (byte) 0xA4;
        apdu[2] = 0x04;
        apdu[4] = (byte) name.length;
        System.arraycopy(name, 0, apdu, 5, name.length);
        return apdu;
    }

    private static byte[] readRecord(byte sfi, int record) {
        return new byte[]{0x00, (byte) 0xB2, (byte) record, (byte) ((sfi << 3) | 4), 0x00};
    }

    /** GET PROCESSING OPTIONS with the PDOL's data: zeros, except a random unpredictable number (9F37). */
    private static byte[] processingOptions(byte[] pdol) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; pdol != null && i < pdol.length; ) {
            int tagStart = i;
            i = tagEnd(pdol, i);
            if (i >= pdol.length)
                break;
            int length = pdol[i++] & 0xFF;
            boolean unpredictable = i - tagStart == 3 && pdol[tagStart] == (byte) 0x9F && pdol[tagStart + 1] == 0x37;
            for (int n = 0; n < length; n++)
                data.write(unpredictable ? (int) (Math.random() * 256) : 0);
        }
        byte[] d = data.toByteArray();
        byte[] apdu = new byte[d.length + 8];
        apdu[0] = (byte) 0x80;
        apdu[1] = (byte) 0xA8;
        apdu[4] = (byte) (d.length + 2);
        apdu[5] = (byte) 0x83;
        apdu[6] = (byte) d.length;
        System.arraycopy(d, 0, apdu, 7, d.length);
        return apdu;
    }

    /** The value of the first tag found in BER-TLV data, searching inside constructed tags. */
    static byte[] find(byte[] tlv, int tag) {
        List<byte[]> found = new ArrayList<>();
        collect(tlv, tag, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(byte[] tlv, int tag, List<byte[]> found) {
        int i = 0;
        while (i < tlv.length) {
            if (tlv[i] == 0x00 || tlv[i] == (byte) 0xFF) {
                i++; // padding between objects
                continue;
            }
            int tagStart = i;
            i = tagEnd(tlv, i);
            if (i >= tlv.length)
                return;
            int t = 0;
            for (int n = tagStart; n < i; n++)
                t = t << 8 | (tlv[n] & 0xFF);
            int length = tlv[i++] & 0xFF;
            if (length > 0x80) {
                int count = length & 0x7F;
                length = 0;
                for (int n = 0; n < count && i < tlv.length; n++)
                    length = length << 8 | (tlv[i++] & 0xFF);
            }
            if (length > tlv.length - i)
                return;
            byte[] value = Arrays.copyOfRange(tlv, i, i + length);
            if (t == tag)
                found.add(value);
            else if ((tlv[tagStart] & 0x20) != 0)
                collect(value, tag, found);
            i += length;
        }
    }

    private static int tagEnd(byte[] tlv, int i) {
        if ((tlv[i++] & 0x1F) == 0x1F) {
            while (i < tlv.length && (tlv[i] & 0x80) != 0)
                i++;
            i++;
        }
        return i;
    }

    private static String hex(byte[] bytes) {
        return bytes == null ? null : com.pro100svitlo.creditCardNfcReader.utils.b.b(bytes);
    }

    private static String ascii(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
