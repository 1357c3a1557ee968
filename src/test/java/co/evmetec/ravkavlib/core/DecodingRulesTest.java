/*
 * Pins the low-level decoding rules of RavKavDecoderBase: day and second counts from 1997 in UTC,
 * BCD-coded dates, big-endian bit fields, and the zero-bit authenticator that ContractDecoder
 * checks on a contract record. Each test uses fixed inputs whose expected millisecond or integer
 * results are worked out by hand.
 */
package co.evmetec.ravkavlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavContract;

import org.junit.Test;

/**
 * The card decoding rules: day and second counts from 1997, BCD dates, bit fields, the contract
 * authenticator.
 */
public class DecodingRulesTest {
    /**
     * This is 1997-01-01T00:00:00Z in epoch milliseconds, the origin of every date and time count
     * below.
     */
    private static final long JAN_1_1997 = 852076800000L;
    private final RavKavDecoderBase decoder = new RavKavDecoderBase();

    @Test
    public void datesCountFrom1997InUtc() {
        // One day after the origin is 86,400,000 ms; with the third argument the result is the
        // last millisecond of that day instead, one day later less 1.
        assertEquals(JAN_1_1997 + 86_400_000L, decoder.toTimestamp(1, true));
        assertEquals(JAN_1_1997 + 2 * 86_400_000L - 1, decoder.toTimestamp(1, true, true));
        // Without the day flag the count is in seconds: 90 gives 90,000 ms.
        assertEquals(JAN_1_1997 + 90_000L, decoder.toTimestamp(90));
    }

    @Test
    public void bcdDatesAreDecimalDigitsAndABlankDateIsNone() {
        // Each hex nibble is a decimal digit, so 0x20000328 is 2000-03-28, which is 954201600000
        // ms at UTC midnight.
        assertEquals(954201600000L, decoder.decodeDate(0x20000328L));
        assertEquals(0, decoder.decodeDate(0));
        // Month 13 is not a real date, so the result is 0, the same as a blank date.
        assertEquals(0, decoder.decodeDate(0x19801315L));
    }

    @Test
    public void bitFieldsRunAcrossBytesFromTheMostSignificantBit() {
        byte[] data = {(byte) 0b10110011, (byte) 0b01011100};
        assertEquals(0b101, decoder.readBitsAt(data, 0, 3));
        // Seven bits from bit 4 take the low nibble 0011 of the first byte and the top three bits
        // 010 of the second.
        assertEquals(0b0011010, decoder.readBitsAt(data, 4, 7));
        assertEquals(0b1011001101011100, decoder.readBitsAt(data, 0, 16));
        byte[] allOnes = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        // Thirty-two set bits come back as 0xFFFFFFFFL with no sign extension, so the result is
        // wider than an int.
        assertEquals(0xFFFFFFFFL, decoder.readBitsAt(allOnes, 0, 32));
    }

    @Test
    public void aContractIsAuthenticatedOnlyWhenItsZeroBitCountMatches() throws Exception {
        byte[] record = new byte[29];
        record[1] = 0x0F;
        record[28] = (byte) BitCounter.countZeroBits(record);
        // 220 is 28 bytes × 8 = 224 bits less the four ones of 0x0F. The byte is masked with 0xFF
        // because 220 does not fit a signed byte.
        assertEquals(220, record[28] & 0xFF);
        assertTrue(((RavKavContract) new ContractDecoder().decodeContract(1, record)).contractAuthenticated);

        // Flipping one bit in the body changes the zero count to 219, which no longer matches the
        // stored 220.
        record[5] ^= 0x10;
        assertFalse(((RavKavContract) new ContractDecoder().decodeContract(1, record)).contractAuthenticated);
    }
}
