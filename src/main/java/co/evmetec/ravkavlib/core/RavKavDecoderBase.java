/*
 * Helpers for record decoders: they pull big-endian bit fields out of record bytes and turn stored
 * counts or digit-coded values into epoch milliseconds in UTC. readBitsAt maps an absolute bit
 * offset onto readBits through readBitsFromByte, and the shorter toTimestamp overloads pass false
 * for the flags they omit.
 */
package co.evmetec.ravkavlib.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RavKavDecoderBase {

    public RavKavDecoderBase() {}

    protected long toTimestamp(long data) {
        return toTimestamp(data, false);
    }

    protected long toTimestamp(long data, boolean asDays) {
        return toTimestamp(data, asDays, false);
    }

    /**
     * data counts seconds, or whole days when asDays, after the calendar base set below; e.g.
     * asDays with data 2 adds 172,800,000 ms. endOfDay moves the base to 23:59:59.999, so a day
     * count points at the last moment of that day.
     */
    protected long toTimestamp(long data, boolean asDays, boolean endOfDay) {
        long dataMultiplier = 1000;
        if (asDays) {
            dataMultiplier = dataMultiplier * 60 * 60 * 24;
        }

        long dataAsMillis = data * dataMultiplier;
        // Every date and time field is set below, so nothing of the current time from getInstance
        // stays in the result.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.YEAR, 1997);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        if (endOfDay) {
            // add almost one day
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
        } else {
            // set to start of day
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }

        return calendar.getTime().getTime() + dataAsMillis;
    }

    /**
     * Bits count from the most significant bit of byte 0: startBit 10 is byte 1, bit index 7 - 2 =
     * 5.
     */
    protected long readBitsAt(byte[] data, int startBit, int nbits) {
        int byteNum = startBit / 8;
        int firstBitNum = 7 - (startBit % 8);
        return readBitsFromByte(data, byteNum, firstBitNum, nbits);
    }

    /**
     * firstBitNum is the position in the start byte, 7 for its top bit down to 0; nbits are read
     * across bytes and returned right-aligned. Reading stops at byte 29 or at the array end,
     * returning the bits gathered so far. Example: byte 0xB4 with firstBitNum 5 and nbits 4 masks
     * to 0x34, six bits, then shifts right by 2 to give 0x0D.
     */
    public long readBits(byte[] data, int byteNum,
                            int firstBitNum, int nbits) {

        int bitsToReadInCurrByte = firstBitNum+1;
        long firstByteMask = 0xffL >> (8-bitsToReadInCurrByte);
        int maskRadius = 8;
        if (byteNum >= 29) {
            return 0;
        }

        long store = 0;
        try {
            byte b = data[byteNum];
            store = (int)((b & 0xff) & firstByteMask);
            byteNum++;
        } catch (ArrayIndexOutOfBoundsException aiofbe) {
            return store;
        }

        int bitsLeft = nbits - bitsToReadInCurrByte;
        if (bitsLeft < 0) {
            // partial bit set first byte
            return store >> (-bitsLeft);
        }

        try {
            while (bitsLeft > 7 &&
                    byteNum < 29) {

                store = (store << maskRadius) |
                        ((int) (data[byteNum] & 0xff));
                bitsLeft -= maskRadius;
                byteNum += 1;
            }

            // catch the left ones
            if (bitsLeft > 0 &&
                    byteNum < 29) {

                // Takes the top bitsLeft bits of the next byte; e.g. 3 bits of 0xC0 give 0b110.
                store = (store << bitsLeft) |
                        ((int) (data[byteNum] & 0xff)
                                >> (maskRadius - bitsLeft));
            }
        } catch (ArrayIndexOutOfBoundsException ignored) { }

        return store;
    }

    /**
     * Reads the four bytes of value as eight hex digits and parses them strictly as yyyyMMdd in
     * UTC; a digit outside 0-9 or an impossible date yields 0.
     */
    protected long decodeDate(long value) {

        byte[] val = new byte[4];
        for (int i=0; i<4; i++) {
            int mask =  ( 0xFF000000 >> (8 * i) );
            int shift = (
                    3 - i
            ) * 8;
            int masked_val = (int)( ( mask & value) >> shift);
            val[i] = (byte)masked_val;
        }

        String strTime = HexUtil.toHex(val);
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        simpleDateFormat.setLenient(false);
        Date myDate;
        try {
            myDate = simpleDateFormat.parse(strTime);
            if (myDate != null) {
                return myDate.getTime();
            }
        } catch (ParseException ignored) { }

        return 0;
    }

    protected long readBitsFromByte(byte[] data, int byteNum,
                                    int firstBitNum, int nbits) {
        return readBits(data, byteNum, firstBitNum, nbits);
    }
}
