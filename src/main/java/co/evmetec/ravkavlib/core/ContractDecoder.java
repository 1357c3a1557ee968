/*
 * Decodes one contract record into a RavKavContract by moving a bit cursor through the record. It
 * checks a 3-bit version, then reads a fixed header, then optional fields chosen by a 9-bit
 * presence bitmap, then typed extended records until the cursor reaches bit 232. Several extended
 * record types go into fixed-size arrays kept in descending order by swap-insertion, and slot 0 of
 * those arrays later feeds derived fields such as EttCode, Predefined and Area. Raw dates are
 * converted at the end, and computeValidityDates must run after the start date in milliseconds is
 * set, because duration end dates are offsets from it. Any RuntimeException raised during decoding
 * is rethrown as CardException.
 */
package co.evmetec.ravkavlib.core;

import co.evmetec.ravkavlib.RavKavLog;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavContract;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavObject;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Supplies a fixed status string and reset value to AbstractApduCommand; decodeContract writes no
 * field of this class, and every result goes into the RavKavContract it returns.
 */
public class ContractDecoder extends AbstractApduCommand {
    private static final String TAG = "ContractDecoder";

    @Override
    public String getStatus() {
        return "4C1D";
    }

    @Override
    public int reset() {
        return 8;
    }

    // population count of the lower 32 bits
    private int countBits(long x) {
        x = (x & 0x55555555L) + ((x & 0xAAAAAAAAL) >> 1);
        x = (x & 0x33333333L) + ((x & 0xCCCCCCCCL) >> 2);
        x = (x & 0x0F0F0F0FL) + ((x & 0xF0F0F0F0L) >> 4);
        x = (x & 0x00FF00FFL) + ((x & 0xFF00FF00L) >> 8);
        return (int) ((x & 0x0000FFFFL) + ((x & 0xFFFF0000L) >> 16));
    }

    /**
     * recordNumber is only handed to the RavKavContract constructors; the result is always a fresh
     * object, either filled in or blank when the version is not 0.
     */
    public RavKavObject decodeContract (int recordNumber, byte recordData[]) throws CardException{
        RavKavContract contractObj = new RavKavContract(recordNumber);

        try {
            // Bits 0-2 hold the version, and the cursor for the rest of the header starts right
            // after them at bit 3.
            contractObj.ContractVersion_Number = (short) readBitsAt(recordData, 0, 3);

            // unsupported contract version; return an empty contract
            if (contractObj.ContractVersion_Number != 0) {
                return new RavKavContract(recordNumber);
            }

            // чтение кода аутентификации
            int contractAuthenticatorBitsNum = 224;

            // The stored authenticator is the byte at bits 224-231; BitCounter.countZeroBits is
            // given the whole array, so that byte is itself part of what gets counted.
            int recordContractAuthenticator = (int) readBitsAt(recordData, contractAuthenticatorBitsNum, 8);

            int calculatedContractAuthenticator = BitCounter.countZeroBits(recordData);

            // сверка
            if (recordContractAuthenticator != calculatedContractAuthenticator) {
                // A mismatch is only logged: decoding carries on and the contract is still
                // returned, with contractAuthenticated never set to true.
                RavKavLog.debug(TAG, String.format(Locale.ENGLISH, "recordContractAuthenticator(%d) != calculatedContractAuthenticator(%d)", recordContractAuthenticator, calculatedContractAuthenticator));
            } else {
                contractObj.contractAuthenticated = true;
            }

            // The fixed header from bit 3 is 70 bits long (14+8+2+3+6+14+12+10+1), so the 9-bit
            // presence bitmap occupies bits 73-81 and optional fields start at bit 82.
            int bitPosition = 3;

            // The start date is stored as the bitwise complement of the date; it is inverted back
            // within 14 bits just before conversion at the end of the method.
            contractObj.contractValidityStartDateDateReverse = (int) readBitsAt(recordData, bitPosition, 14); // Contract Valid From
            bitPosition += 14;

            contractObj.ContractProvider = (short) readBitsAt(recordData, bitPosition, 8); // Contract Provider
            bitPosition += 8;

            contractObj.ContractTariffUsage = (short) readBitsAt(recordData, bitPosition, 2);
            bitPosition += 2;

            contractObj.ContractTariffCounter = (short) readBitsAt(recordData, bitPosition, 3); // Contract Tariff Counter
            bitPosition += 3;

            contractObj.ContractTariff = (short) readBitsAt(recordData, bitPosition, 6); // Contract Tariff
            bitPosition += 6;

            // Holds the raw 14-bit sale date only until the extended records are read; it is then
            // replaced by its timestamp.
            contractObj.ContractSaleDate = readBitsAt(recordData, bitPosition, 14); // Contract Sale Date
            bitPosition += 14;

            contractObj.ContractSaleDevice = (int) readBitsAt(recordData, bitPosition, 12); // Contract Sale Device
            bitPosition += 12;

            contractObj.ContractSaleNumberDaily = (int) readBitsAt(recordData, bitPosition, 10); // ContractSaleNumberDaily
            bitPosition += 10;

            contractObj.ContractJourneyInterchanges = (short) readBitsAt(recordData, bitPosition, 1); // Contract Journey Interchanges
            bitPosition += 1;

            int presenceBitmap = (int) readBitsAt(recordData, bitPosition, 9); // Presence Bitmap
            bitPosition += 9;

            // Optional fields follow in bitmap bit order, so each present field shifts every later
            // one, and a cleared bit consumes no bits; for example, bitmap 0x009 reads the 5-bit
            // restrict time code at bit 82 and the 14-bit end date at bit 87.
            if ((presenceBitmap & 0x01) != 0) // presence bit 0 = 1?
            {
                contractObj.ContractRestirctTimeCode = (short) readBitsAt(recordData, bitPosition, 5); // Contract Restrict Time Code
                bitPosition += 5;
            } else { // presence bit 0 = 0
                contractObj.ContractRestirctTimeCode = 0; // Contract Restrict Time Code
            }


            if ((presenceBitmap & 0x02) != 0) // presence bit 1 = 1?
            {
                contractObj.ContractRestirctCode = (short) readBitsAt(recordData, bitPosition, 5); // Contract Restrict Code
                bitPosition += 5;
            } else { // presence bit 1 = 0
                contractObj.ContractRestirctCode = 0; // Contract Restrict Code
            }

            if ((presenceBitmap & 0x04) != 0) // Presence bit 2 = 1?
            {
                contractObj.ContractRestirctDuration = (short) readBitsAt(recordData, bitPosition, 6); // Contract Restrict Duration
                bitPosition += 6;
            } else { // presence bit 2 = 0
                contractObj.ContractRestirctDuration = 0; // Contract Restrict Duration
            }

            // Unlike the zero-filled fields around it, a cleared bit leaves
            // contractValidityEndDateDateCompact untouched, and computeValidityDates converts it
            // only when it is non-null.
            if ((presenceBitmap & 0x08) != 0) // presence bit 3 = 1?
            {
                contractObj.contractValidityEndDateDateCompact = (int) readBitsAt(recordData, bitPosition, 14);
                bitPosition += 14;
            }

            if ((presenceBitmap & 0x10) != 0) // presence bit 4 = 1?
            {
                // The same rule holds for the 8-bit duration: computeValidityDates applies it only
                // when it is non-null.
                contractObj.contractValidityDuration = (int) readBitsAt(recordData, bitPosition, 8);
                bitPosition += 8;
            }


            if ((presenceBitmap & 0x20) != 0) // presence bit 5 = 1?
            {
                contractObj.ContractPeriodJourneys = (short) readBitsAt(recordData, bitPosition, 8); // Contract Period Journeys
                bitPosition += 8;
            } else { // presence bit 5 = 0
                contractObj.ContractPeriodJourneys = 0; // Contract Period Journeys
            }

            if ((presenceBitmap & 0x40) != 0) // Presence bit 6 = 1?
            {
                contractObj.contractCustomerProfile = (short) readBitsAt(recordData, bitPosition, 6);
                bitPosition += 6;
            }

            if ((presenceBitmap & 0x80) != 0) // presence bit 7 = 1?
            {
                contractObj.ContractPassengersNumber = (short) readBitsAt(recordData, bitPosition, 5);
                bitPosition += 5;
            } else { // presence bit 7 = 0
                contractObj.ContractPassengersNumber = 0; // Contract Passengers Number
            }

            if ((presenceBitmap & 0x100) != 0) // presence bit 8 = 1?
            {
                contractObj.ContractUserInfo = readBitsAt(recordData, bitPosition, 32);
                bitPosition += 32;
            } else { // presence bit 8 = 0
                contractObj.ContractUserInfo = 0;
            }

            // Counts every type 1 record seen, including those past the end of Valid_Fare_Codes;
            // for those records the value goes only into Extended_Valid_Fare_Codes.
            int validFareCodeIndex = 0;

            // Each extended record is a 4-bit type followed by a payload specific to that type;
            // the 232-bit bound is tested only before a type is read, never inside a payload.
            while (bitPosition < 232) {
                short recordType = (short) readBitsAt(recordData, bitPosition, 4); // ContractExtendedFields[i].recordType
                bitPosition += 4;

                if (recordType != 14) { // a not type 14 record?
                    switch (recordType) {
                        // type 0 record?
                        case 0x00:
                            long Extended_Valid_Zone_Union_Bitmask = readBitsAt(recordData, bitPosition, 22);
                            bitPosition += 22;
                            // Only the low 12 bits of the 22-bit union count toward
                            // Contract_Spatial_Span (a low part of 0x005 adds 2), while the full
                            // 22-bit value is what gets stored.
                            long Extended_Valid_Zone_Union_Bitmask_Area = (Extended_Valid_Zone_Union_Bitmask & 0xFFF);
                            contractObj.Contract_Spatial_Span += countBits(Extended_Valid_Zone_Union_Bitmask_Area);

                            // keep the zones sorted in descending order
                            long zoneTemp = Extended_Valid_Zone_Union_Bitmask;
                            // Swap-insertion walks down the six slots: a larger carried value
                            // swaps into the slot and the displaced value is carried on until the
                            // first empty (zero) slot takes it. For example, [9,4,0,...] plus 6
                            // gives [9,6,4,0,...]. When all six slots are full, whatever is still
                            // carried past the end is dropped.
                            for (int i = 0; i < 6; i++) {
                                if (contractObj.Extended_Valid_Zones[i] == 0) {
                                    contractObj.Extended_Valid_Zones[i] = zoneTemp;
                                    break;
                                }
                                if (contractObj.Extended_Valid_Zones[i] < zoneTemp) {
                                    long tempZone = contractObj.Extended_Valid_Zones[i];
                                    contractObj.Extended_Valid_Zones[i] = zoneTemp;
                                    zoneTemp = tempZone;
                                }
                            }

                            break;

                        // type 1 record?
                        case 0x01:
                            long Extended_Valid_Fare_Code = readBitsAt(recordData, bitPosition, 18);
                            bitPosition += 18;

                            // Only the low 8 bits of the 18-bit code go into Valid_Fare_Codes, and
                            // the length check stops writes beyond its end.
                            if (contractObj.Valid_Fare_Codes.length > validFareCodeIndex) {
                                contractObj.Valid_Fare_Codes[validFareCodeIndex] = (int) Extended_Valid_Fare_Code & 0xFF;
                            }
                            validFareCodeIndex++;

                            // Uses the same descending swap-insertion over six slots as the zones;
                            // Area is later taken from slot 0, which holds the largest code.
                            long fareCodeTemp = Extended_Valid_Fare_Code;
                            for (int i = 0; i < 6; i++) {
                                if (contractObj.Extended_Valid_Fare_Codes[i] == 0) {
                                    contractObj.Extended_Valid_Fare_Codes[i] = fareCodeTemp;
                                    break;
                                }
                                if (contractObj.Extended_Valid_Fare_Codes[i] < fareCodeTemp) {
                                    long tempFareCode2 = contractObj.Extended_Valid_Fare_Codes[i];
                                    contractObj.Extended_Valid_Fare_Codes[i] = fareCodeTemp;
                                    fareCodeTemp = tempFareCode2;
                                }
                            }

                            break;


                        // type 2 record?
                        case 0x02:
                            // Every listed line consumes 16 bits whether or not one of the eight
                            // ValidLines slots is free, so the cursor stays aligned; lines keep
                            // their arrival order rather than being sorted.
                            short number_of_valid_lines = (short) readBitsAt(recordData, bitPosition, 4);
                            bitPosition += 4;

                            for (int i = 0; i < number_of_valid_lines; i++) {
                                long Extended_Valid_Line = readBitsAt(recordData, bitPosition, 16);
                                bitPosition += 16;

                                for (int j = 0; j < 8; j++) {
                                    if (contractObj.ValidLines[j] == 0) {
                                        contractObj.ValidLines[j] = (int) Extended_Valid_Line;
                                        break;
                                    }
                                }
                            }

                            break;

                        // type 3 record?
                        case 0x03:
                            // The 32 bits split into a 16-bit high part and two bytes; for
                            // example, 0x00120304 gives Ride(0x12, 3, 4), start station 3 and end
                            // station 4.
                            long Extended_Valid_Ride = readBitsAt(recordData, bitPosition, 32);
                            bitPosition += 32;
                            contractObj.ride = new RavKavContract.Ride(
                                    (int) ((Extended_Valid_Ride >>> 16) & 0xFFFF),
                                    (int) ((Extended_Valid_Ride >>> 8) & 0xFF),
                                    (int) (Extended_Valid_Ride & 0xFF));

                            contractObj.ContractValidity_StartStation = (int) ((Extended_Valid_Ride >>> 8) & 0xFF);
                            contractObj.ContractValidity_EndStation = (int) (Extended_Valid_Ride & 0xFF);

                            // Rides keep arrival order in the first free one of four slots, and a
                            // ride that finds no free slot is not stored.
                            for (int i = 0; i < 4;
                                ++i) {
                                if (contractObj.Extended_Valid_Rides[i] == 0) {
                                    contractObj.Extended_Valid_Rides[i] = Extended_Valid_Ride;
                                    break;
                                }
                            }

                            break;

                        // type 4 record?
                        case 0x04:
                            long Extended_Valid_Org_Dest = readBitsAt(recordData, bitPosition, 32);
                            bitPosition += 32;
                            long Extended_RunType_Id = readBitsAt(recordData, bitPosition, 4);
                            bitPosition += 4;

                            // Sorted descending by the 32-bit value like the zones, with the run
                            // type carried in a parallel array so that each pair stays together;
                            // at most three pairs are kept.
                            long temp3 = Extended_Valid_Org_Dest;
                            long temp4 = Extended_RunType_Id;
                            for (int i = 0; i < 3;
                                ++i) {
                                if (contractObj.Extended_Valid_Ride_And_RunType__Line_Org_Dest[i] == 0) {
                                    contractObj.Extended_Valid_Ride_And_RunType__Line_Org_Dest[i] = temp3;
                                    contractObj.Extended_Valid_Ride_And_RunType__RunType[i] = (short) temp4;
                                    break;
                                }
                                if (contractObj.Extended_Valid_Ride_And_RunType__Line_Org_Dest[i] < temp3) {
                                    long tempOrgDest = contractObj.Extended_Valid_Ride_And_RunType__Line_Org_Dest[i];
                                    contractObj.Extended_Valid_Ride_And_RunType__Line_Org_Dest[i] = temp3;
                                    temp3 = tempOrgDest;

                                    short tempRunType = contractObj.Extended_Valid_Ride_And_RunType__RunType[i];
                                    contractObj.Extended_Valid_Ride_And_RunType__RunType[i] = (short) temp4;
                                    temp4 = tempRunType;
                                }
                            }

                            break;

                        // type 5 record?
                        case 0x05:
                            long Extended_Valid_Org_Dest2 = readBitsAt(recordData, bitPosition, 32);
                            bitPosition += 32;

                            long runId = readBitsAt(recordData, bitPosition, 4);
                            bitPosition += 4;

                            // Same descending insertion as type 4, with the run id swapped in
                            // parallel so it stays with its 32-bit value; at most three pairs are
                            // kept.
                            long temp1 = Extended_Valid_Org_Dest2;
                            for (int i = 0; i < 3;
                                ++i) {
                                if (contractObj.Extended_Valid_Ride_And_RunID__Line_Org_Dest[i] == 0) {
                                    contractObj.Extended_Valid_Ride_And_RunID__Line_Org_Dest[i] = temp1;
                                    contractObj.Extended_Valid_Ride_And_RunID__RunId[i] = (int) runId;
                                    break;
                                }
                                if (contractObj.Extended_Valid_Ride_And_RunID__Line_Org_Dest[i] < temp1) {
                                    long tempOrgDest2 = contractObj.Extended_Valid_Ride_And_RunID__Line_Org_Dest[i];
                                    contractObj.Extended_Valid_Ride_And_RunID__Line_Org_Dest[i] = temp1;
                                    temp1 = tempOrgDest2;

                                    long tempRunId = contractObj.Extended_Valid_Ride_And_RunID__RunId[i];
                                    contractObj.Extended_Valid_Ride_And_RunID__RunId[i] = (int) runId;
                                    runId = tempRunId;
                                }
                            }

                            break;

                        // type 6 record?
                        case 0x06:
                            // Two slots are used: a record arriving while slot 0 is empty goes to
                            // slot 0, and a later one goes to slot 1 unless the test below first
                            // moves slot 0 into slot 1.
                            int activeRunEntryIndex = 0;

                            // one more boarding record is already saved?
                            if (contractObj.Extended_Ride_Run_And_Seat__Line[0] != 0) {
                                activeRunEntryIndex = 1; // switch to the second boarding record
                            }

                            long Extended_Valid_Line_LinesRunSeat = readBitsAt(recordData, bitPosition, 16);
                            bitPosition += 16;

                            long Extended_ValOrgDest_RunId_LinesRunSeat = readBitsAt(recordData, bitPosition, 28);
                            bitPosition += 28;

                            // a new boarding found later than the active boarding?
                            if ((activeRunEntryIndex == 1 && Extended_Valid_Line_LinesRunSeat > contractObj.Extended_Ride_Run_And_Seat__Line[0]) ||
                                (Extended_Valid_Line_LinesRunSeat == contractObj.Extended_Ride_Run_And_Seat__Line[0] && contractObj.Extended_Ride_Run_And_Seat__Run_ID[0] > (Extended_ValOrgDest_RunId_LinesRunSeat & 0xFFF)))

                            {
                                // move the boarding in slot 0 to slot 1
                                // and save the new boarding in slot 0
                                contractObj.Extended_Ride_Run_And_Seat__Line[1] = contractObj.Extended_Ride_Run_And_Seat__Line[0];
                                contractObj.Extended_Ride_Run_And_Seat__Origin[1] = contractObj.Extended_Ride_Run_And_Seat__Origin[0];
                                contractObj.Extended_Ride_Run_And_Seat__Destination[1] = contractObj.Extended_Ride_Run_And_Seat__Destination[0];
                                contractObj.Extended_Ride_Run_And_Seat__Run_ID[1] = contractObj.Extended_Ride_Run_And_Seat__Run_ID[0];
                                contractObj.Extended_Ride_Run_And_Seat__Coach[1] = contractObj.Extended_Ride_Run_And_Seat__Coach[0];
                                contractObj.Extended_Ride_Run_And_Seat__Seat[1] = contractObj.Extended_Ride_Run_And_Seat__Seat[0];

                                // Points the writes below back at slot 0, whose old contents were
                                // just copied to slot 1.
                                activeRunEntryIndex = 0;
                            }

                            contractObj.Extended_Ride_Run_And_Seat__Line[activeRunEntryIndex] = (int) Extended_Valid_Line_LinesRunSeat;
                            contractObj.Extended_Ride_Run_And_Seat__Origin[activeRunEntryIndex] = (short) (Extended_ValOrgDest_RunId_LinesRunSeat >> 20);
                            contractObj.Extended_Ride_Run_And_Seat__Destination[activeRunEntryIndex] = (Extended_ValOrgDest_RunId_LinesRunSeat >> 12) & 0xFF;
                            contractObj.Extended_Ride_Run_And_Seat__Run_ID[activeRunEntryIndex] = Extended_ValOrgDest_RunId_LinesRunSeat & 0xFFF;
                            // Any type 6 record marks the contract valid here and now and sets the
                            // end station from its destination, replacing a value set by a type 3
                            // record read earlier in the loop.
                            contractObj.ContractValid_Here_And_Now = 1;
                            contractObj.ContractValidity_EndStation = (int) ((Extended_ValOrgDest_RunId_LinesRunSeat >> 12) & 0xFF);


                            // The coach is the top 4 of the 11 bits and the seat is the low 7; for
                            // example, 0x283 gives coach 5 and seat 3.
                            long Extended_Coach_Seat = readBitsAt(recordData, bitPosition, 11);
                            bitPosition += 11;

                            contractObj.Extended_Ride_Run_And_Seat__Coach[activeRunEntryIndex] = (short) (Extended_Coach_Seat >> 7);
                            contractObj.Extended_Ride_Run_And_Seat__Seat[activeRunEntryIndex] = (short) (Extended_Coach_Seat & 0x7F);

                            break;

                        // type 7 record?
                        case 0x07:
                            // Both 22-bit bounds are read only to advance the cursor, and nothing
                            // is stored.
                            long Extended_Date_Range_From = readBitsAt(recordData, bitPosition, 22);
                            bitPosition += 22;

                            long Extended_Date_Range_To = readBitsAt(recordData, bitPosition, 22);
                            bitPosition += 22;

                            break;

                        // type 8 record?
                        case 0x08:
                            short parkingDataLength1 = (short) readBitsAt(recordData, bitPosition, 6);
                            bitPosition += 6;
                            contractObj.Extended_ParkingDataLength1 = parkingDataLength1;

                            // The payload size is the 6-bit length plus 12 bits; the payload value
                            // is discarded and only the length is kept on the contract.
                            long parkingDataBits1 = readBitsAt(recordData, bitPosition, parkingDataLength1 + 6 * 2);
                            bitPosition += parkingDataLength1 + 6 * 2;

                            break;


                        // type 9 record?
                        case 0x09:
                            long Contract_Id = readBitsAt(recordData, bitPosition, 14);
                            bitPosition += 14;

                            // The top 3 of the 14 bits go to ContractEtt (0x1805 gives 3); the
                            // full ids are kept in descending order in up to 12 slots by the same
                            // swap-insertion as the zones.
                            contractObj.ContractEtt = (short) (Contract_Id >> 11);

                            long idTemp2 = Contract_Id;
                            for (int i = 0; i < 12;
                                ++i) {
                                if (contractObj.SpatialContractId[i] == 0) {
                                    contractObj.SpatialContractId[i] = (int) idTemp2;
                                    break;
                                }
                                if (contractObj.SpatialContractId[i] < idTemp2) {
                                    int tempId = contractObj.SpatialContractId[i];
                                    contractObj.SpatialContractId[i] = (int) idTemp2;
                                    idTemp2 = tempId;
                                }
                            }

                            break;


                        // type 10 record?
                        case 0x0a:
                            short duties_num = (short) readBitsAt(recordData, bitPosition, 4);
                            bitPosition += 4;

                            // Each listed duty is 10 bits and is skipped without being stored.
                            for (; duties_num > 0; --duties_num) {
                                long Extended_Duty = readBitsAt(recordData, bitPosition, 10);
                                bitPosition += 10;
                            }

                            break;

                        // type 11 record?
                        case 0x0b:

                            // Consumes 10+3+8 bits, and none of the values is stored.
                            long Extended_MinimalDepartureTime = readBitsAt(recordData, bitPosition, 10);
                            bitPosition += 10;

                            long Extended_ValidTrains = readBitsAt(recordData, bitPosition, 3);
                            bitPosition += 3;

                            readBitsAt(recordData, bitPosition, 8);
                            bitPosition += 8;

                            break;


                        // type 12, 13, 15 and unknown records are skipped
                        default:
                            // These types consume no payload, so the next 4 bits are read as the
                            // following record type.
                            break;
                    }
                } else { // ContractExtendedFields[i].recordType == 0x0e
                    // Type 14 has the same layout as type 8 (a 6-bit length, then length plus 12
                    // bits), but its length is not stored.
                    short parkingDataLength2 = (short) readBitsAt(recordData, bitPosition, 6);
                    bitPosition += 6;
                    int paylodLength2 = parkingDataLength2 + 6 * 2;

                    long parkingDataBits2 = readBitsAt(recordData, bitPosition, paylodLength2);
                    bitPosition += paylodLength2;
                }

                // With a presence bitmap of exactly 0xF, the loop stops after the first extended
                // record wherever the cursor is.
                if (presenceBitmap == 0xF) {
                    break;
                }
            }

            // The ticket type follows the 3-bit tariff counter. 0 gives 2, 3 gives 3, and 1 or 2
            // give 4 when period journeys are present and 1 otherwise. 4-7 give 1 and also clear
            // the ContractValid_Here_And_Now flag that type 6 records set.
            switch (contractObj.ContractTariffCounter) {
                case 0:
                    contractObj.Contract_Ticket_Type = 2;
                    break;
                case 1:
                case 2:
                    if (contractObj.ContractPeriodJourneys != 0) {
                        contractObj.Contract_Ticket_Type = 4;
                    } else {
                        contractObj.Contract_Ticket_Type = 1;
                    }
                    break;
                case 3:
                    contractObj.Contract_Ticket_Type = 3;
                    break;
                default:
                    contractObj.ContractValid_Here_And_Now = 0;
                    contractObj.Contract_Ticket_Type = 1;
                    break;
            }

            // получение обратной даты
            int notStartDateDate = (~contractObj.contractValidityStartDateDateReverse) & 0x3FFF;

            // Predefined and EttCode both come from the largest type 9 id, held in slot 0; for
            // example, id 0x1805 with tariff 5 gives Predefined 5 and EttCode 53.
            contractObj.Predefined = contractObj.SpatialContractId[0] & 0x7FF; // 11 bit

            contractObj.EttCode = contractObj.ContractTariff * 10 + (contractObj.SpatialContractId[0] >> 11);
            // Area is the part of the largest type 1 fare code above its low 8 bits; for example,
            // 0x10305 gives 0x103.
            contractObj.Area = contractObj.Extended_Valid_Fare_Codes[0] >> 8;

            // Converts the start date after it has been un-complemented; for example, a stored
            // 0x3FF0 becomes 15 before conversion.
            contractObj.contractValidityStartDateMs = toTimestamp(notStartDateDate, true);

            // From here on ContractSaleDate holds the converted timestamp instead of the raw
            // 14-bit value.
            contractObj.ContractSaleDate = toTimestamp(contractObj.ContractSaleDate, true);

            // Must come after the start-date assignment above, because every duration unit
            // computes the end date from contractValidityStartDateMs.
            computeValidityDates(contractObj);
        } catch (RuntimeException e) {
            // Any RuntimeException raised while decoding, such as an out-of-range array index,
            // reaches callers wrapped in a CardException.
            throw new CardException(e);
        }

        return contractObj;
    }

    /**
     * Вычисление даты окончания действия контракта
     * @param contract RavKavContract
     */
    public void computeValidityDates(RavKavContract contract){
        // The compact end date is converted first, and a non-null duration below then overwrites
        // the same field, so a duration takes precedence over an explicit end date.
        if (contract.contractValidityEndDateDateCompact != null) {
            contract.contractValidityEndDateOrDurationEndDateInMs = toTimestamp(contract.contractValidityEndDateDateCompact, true, true);
        }

        if (contract.contractValidityDuration != null) {

            // The duration byte packs a 6-bit value in its low bits and a 2-bit unit above it; for
            // example, 0x4C splits into units 1 (weeks) and value 12.
            int value = contract.contractValidityDuration & 0x3F;
            int units = contract.contractValidityDuration >> 6;

            Long value1;
            switch (units) {
                case 0:    // months
                    Calendar startDate = Calendar.getInstance();
                    startDate.setTime(new Date(contract.contractValidityStartDateMs));

                    long newYear = startDate.get(Calendar.YEAR);
                    long newMonth = startDate.get(Calendar.MONTH) + 1; // + 1 потому что Calendar.MONTH считает с нуля
                    long newDay = startDate.get(Calendar.DAY_OF_MONTH);

                    // Adds the value to the calendar month of the start date and carries one year
                    // past December; for example, 15 November plus 3 gives 15 February of the
                    // following year.
                    newMonth += value;
                    if (newMonth > 12) {
                        newMonth -= 12;
                        ++newYear;
                    }

                    // Starts from the current time, but every field from year down to millisecond
                    // is then overwritten, so the result is local midnight of the computed day.
                    Calendar endCalendar = Calendar.getInstance();
                    endCalendar.setTime(new Date());
                    endCalendar.set(Calendar.YEAR, (int) newYear);
                    endCalendar.set(Calendar.MONTH, (int) newMonth - 1);
                    endCalendar.set(Calendar.DAY_OF_MONTH, (int) newDay);
                    endCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    endCalendar.set(Calendar.MINUTE, 0);
                    endCalendar.set(Calendar.SECOND, 0);
                    endCalendar.set(Calendar.MILLISECOND, 0);

                    value1 = endCalendar.getTimeInMillis();
                 break;

                case 1: // weeks
                    // The end falls one second before the full span ends. value is at most 63, so
                    // value*7*86400 stays within int range before the multiply by 1000L. For
                    // example, value 12 gives start plus 7,257,599,000 ms.
                    value1 = contract.contractValidityStartDateMs + ((value * 7 * 86400) - 1) * 1000L;
                 break;

                case 2: // days
                    // The same one-second-short span counted in whole days; for example, value 30
                    // gives start plus 2,591,999,000 ms.
                    value1 = contract.contractValidityStartDateMs + ((value * 86400) - 1) * 1000L;
                    break;

                case 3:    // half hours
                    // Half-hour units; for example, value 4 gives start plus 7,199,000 ms, one
                    // second short of two hours.
                    value1 = contract.contractValidityStartDateMs + ((value * 1800) - 1) * 1000L;
                 break;

                default:
                    // Reached only when units fall outside 0-3, which an 8-bit duration from
                    // decodeContract cannot produce; the end date then stays as set from the
                    // compact date, if any.
                    return;
            }

            contract.contractValidityEndDateOrDurationEndDateInMs = value1;
        }
    }
}
