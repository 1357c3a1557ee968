/*
 * Decodes an event record into a RavKavEvent. A fixed header is read by absolute bit offsets, then
 * optional fields and a ticket block are read from a 15-byte copy of bytes 14-28 through
 * BitReader, whose byte index and remaining-bit count move after each field. The extended flag set
 * at construction selects the status string and reset value, and it is passed to every RavKavEvent
 * this class creates. Place, event code and transport mean are derived from decoded values at the
 * end.
 */
package co.evmetec.ravkavlib.core;

import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavEvent;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavObject;

public class EventDecoder extends AbstractApduCommand {
    private boolean extended;

    public EventDecoder(boolean extended) {
        this.extended = extended;
    }

    @Override
    public String getStatus() {
        if (this.extended) {
            return "EC1D";
        } else {
            return "441D";
        }
    }

    @Override
    public int reset() {
        if (this.extended) {
            return 4;
        } else {
            return 6;
        }
    }

    public RavKavObject decodeEvent(int i, byte[] recordData) throws CardException {
        final RavKavEvent event = new RavKavEvent(i, extended);

        try {
            // Header layout: version at bits 0-2, provider 3-10, contract pointer 11-14, code
            // 15-22, timestamp 23-52, interchange 53, first timestamp 54-83, eight 4-bit
            // priorities 84-115 and a 7-bit presence bitmap 116-122.
            event.EventVersionNumber = (short) readBitsAt(recordData, 0, 3);

            event.EventServiceProvider = (short) readBitsAt(recordData, 3, 8);
            event.EventContractPointer = (short) readBitsAt(recordData, 11, 4);
            event.EventCode_XY = (short) readBitsAt(recordData, 15, 8);

            long TimeDateStamp = readBitsAt(recordData,23,30);
            event.EventDateTimeStamp = toTimestamp(TimeDateStamp);

            event.EventJourneyInterchange = (short) readBitsAt(recordData, 53, 1);
            long FirstTimeDateStamp = readBitsAt(recordData, 54, 30);
            event.EventDateFirstTimeStamp = toTimestamp(FirstTimeDateStamp);

            // When all three values are zero, an empty event is returned and everything
            // decoded so far is dropped.
            if(FirstTimeDateStamp == 0 && event.EventServiceProvider == 0 && event.EventVersionNumber == 0)
                return new RavKavEvent(i, extended);

            for (int j = 0; j < 8; ++j) {
                // Priority j occupies bits 84+4j to 87+4j, so j = 7 ends at bit 115.
                event.EventBestContractPriority[j] = (byte) readBitsAt(recordData, 84 + 4 * j, 4);
            }

            byte presenceBitmap =  (byte) readBitsAt(recordData, 116, 7);

            // A 4-bit pointer above 8 (that is, 9-15) is replaced by 0.
            if (8 < event.EventContractPointer)
                event.EventContractPointer = 0;

            // The reader starts at byte 1 of the copy with 4 bits left in that byte.
            BitReader reader = new BitReader();

            // Holds bytes 14-28, so the record needs at least 29 bytes; a shorter one leads to a
            // CardException.
            final byte bitField[] = new byte[15];

            for (int j = 0; j < 15; ++j) {
                bitField[j] = recordData[j + 14];
            }

            // Optional fields are read in bitmap bit order: each present field moves the cursor
            // and shifts every later one, while absent fields consume nothing.
            if ((presenceBitmap & 0x01) != 0) {
                reader.bitCount = 16;
                event.EventPlaceStation = (int) readBits(bitField, reader.byteIndex, reader.bitOffset, reader.bitCount);
                reader.advance();
            }

            if ((presenceBitmap & 0x02) != 0) {
                reader.bitCount = 16;
                event.EventLine = (int) readBits(bitField, reader.byteIndex, reader.bitOffset, reader.bitCount);
                reader.advance();
            }

            if ((presenceBitmap & 0x04) != 0) {
                reader.bitCount = 8;
                event.EventEntryValidContracts = (short) readBits(bitField, reader.byteIndex, reader.bitOffset, reader.bitCount);
                reader.advance();
            }

            if ((presenceBitmap & 0x08) != 0) {
                reader.bitCount = 12;
                event.EventRunId = (short) readBits(bitField, reader.byteIndex, reader.bitOffset, reader.bitCount);
                reader.advance();
            }

            if ((presenceBitmap & 0x10) != 0) {
                reader.bitCount = 14;
                event.EventDevice = (short) readBits(bitField, reader.byteIndex, reader.bitOffset, reader.bitCount);
                reader.advance();
            }

            if ((presenceBitmap & 0x20) != 0) { // field is skipped
                reader.bitCount = 4;
                reader.advance();
            }

            if ((presenceBitmap & 0x40) != 0) {
                reader.bitCount = 8;
                event.EventInterchangeRights = (short )readBits(bitField, reader.byteIndex, reader.bitOffset, reader.bitCount);
                reader.advance();
            }

            // The 3-bit ticket bitmap is always read after the optional fields. Its bit 0 adds
            // route system (10 bits), fare code (8) and debit amount (16), and its bit 1 adds the
            // passenger count (5).
            reader.bitCount = 3;
            short ticketBitmap = (short)readBits(bitField, reader.byteIndex, reader.bitOffset, reader.bitCount);
            reader.advance();
            if ((ticketBitmap & 0x01) != 0) {
                reader.bitCount = 10;
                event.eventTicket.RouteSystem = (short) readBits(bitField, reader.byteIndex, reader.bitOffset, reader.bitCount);
                reader.advance();

                reader.bitCount = 8;
                event.eventTicket.FareCode = (short) readBits(bitField, reader.byteIndex, reader.bitOffset, reader.bitCount);
                reader.advance();

                reader.bitCount = 16;
                event.eventTicket.DebitAmount = (int) readBits(bitField, reader.byteIndex, reader.bitOffset, reader.bitCount);
                reader.advance();
            }

            if ((ticketBitmap & 0x02) != 0) {
                reader.bitCount = 5;
                event.EventPassengersNumber = (short) readBits(bitField, reader.byteIndex, reader.bitOffset, reader.bitCount);
                reader.advance();
            }

            // For provider 2 the place is the station minus 7000 (station 7015 gives place 15);
            // other providers use the station unchanged.
            event.EventPlace = event.EventServiceProvider == 2 ? event.EventPlaceStation - 7000 : event.EventPlaceStation;
            // The code byte splits into a low nibble for the event code and a high nibble for the
            // transport mean; for example, 0x31 gives code 1 and mean 3.
            event.EventCode = (short) (event.EventCode_XY & 0xF);
            event.EventCodeTransportMean = (short )(event.EventCode_XY >> 4);
        }
        catch (RuntimeException e) {
            throw new CardException(e);
        }

        return event;
    }

    /**
     * Tracks the read position as byteIndex plus bitOffset, the number of unread bits left in that
     * byte; bitCount is set before each read and then consumed by advance.
     */
    private class BitReader {
        public int bitCount;

        public int byteIndex = 1;
        public int bitOffset = 4;

        /**
         * Starting at byte 1 with 4 bits left, a 16-bit read moves to byte 1 + (16-4+7)/8 = 3 with
         * (4+32-16)%8 = 4 bits left, and a further 12 bits gives byte 4 with 0 left. Adding 32
         * keeps the modulo operand non-negative for reads of up to 32 bits.
         */
        public void advance()
        {
            // A read shorter than the remaining bits stays in the same byte; a read of exactly the
            // remaining bits takes the else branch and leaves 0 bits without moving to the next
            // byte.
            if (bitCount < bitOffset) {
                bitOffset -= bitCount;
            }
            else {
                byteIndex += (bitCount - bitOffset + 7) / 8;
                bitOffset = (bitOffset + 32 - bitCount) % 8;
            }
        }
    }
}
