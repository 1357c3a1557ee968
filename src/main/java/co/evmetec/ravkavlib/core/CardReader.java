/*
 * Drives one read of a card through an abstract transport: subclasses supply transceive, and every
 * command here goes through it. readCard resets the session, runs the prepareRead hook, then
 * readAllFiles selects the application and stores the select response and card number in the
 * session's storage. It then fills a fresh RawCardData file by file before the storage decodes it.
 * Record reads build their bytes with buildReadRecordCommand and reuse one buffer per file, and a
 * failure in any step reaches the caller of readCard as RavKavReadException.
 */
package co.evmetec.ravkavlib.core;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.RavKavLog;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavCardNumber;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavRawBytes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class CardReader {

    /**
     * readCard resets this session, and all read results go into its card storage.
     */
    private CalypsoAppInterface session;

    public CardReader(CalypsoAppInterface session) {
        this.session = session;
    }

    /**
     * Takes the length byte at offset 18, capped at 8, and copies that many bytes from offset 19;
     * e.g. a length of 10 copies bytes 19 to 26. Arrays.copyOfRange pads with zeros if the
     * response ends first, and a response of 19 bytes or fewer gives null.
     */
    public static RavKavCardNumber parseCardNumber(byte[] raw) {
        RavKavCardNumber number = new RavKavCardNumber(1);
        if (raw.length > 19) {
            number.addBytes(
                    Arrays.copyOfRange(raw, 19,
                            19 + Math.min(
                                    raw[18] & 0xff
                                    , 8)));


            return number;
        }

        return null;
    }

    /**
     * Builds the fixed header 94 B2, then one record byte, then the file id bytes; recordNum 3
     * with fileId "F41D" gives the five bytes 94 B2 03 F4 1D.
     */
    public static byte[] buildReadRecordCommand(int recordNum, String fileId) {
        GrowableByteBuffer growableByteBuffer =
                new GrowableByteBuffer(256);

        growableByteBuffer.writeBytes(
                HexUtil.fromHex("94B2"),
                0, 2);

        // Only one byte is written, so the record number must fit in 0 to 255.
        growableByteBuffer.writeBytes(
                HexUtil.fromHex(String.format("%02X", recordNum)),
                0, 1);

        growableByteBuffer.writeBytes(
                HexUtil.fromHex(fileId),
                0, fileId.length() / 2);

        return growableByteBuffer.toByteArray();
    }

    /**
     * Hook run before the card files are read; does nothing by default.
     */
    protected void prepareRead() throws IOException {}

    /**
     * Subclasses send commandBytes and put the response into buffer; callers treat false as a
     * failed exchange, and the select call passes true.
     */
    protected abstract boolean transceive(byte[] commandBytes, GrowableByteBuffer buffer,
                                          boolean isSelectCommand)
            throws IOException;

    protected void readRecords(AbstractApduCommand apduCommand,
                               ArrayList<RavKavRawBytes> output) throws IOException {
        // getStatus() serves as the file id and reset() as the number of records to read.
        readRecords(apduCommand.getStatus(),
                apduCommand.reset(),
                output);
    }

    protected void readRecords(String fileId,
                               int numRecords,
                               ArrayList<RavKavRawBytes> output) throws IOException {
        GrowableByteBuffer buffer =
                new GrowableByteBuffer(256);
        // Record numbers are 1-based; a count of 0 reads nothing.
        for (int i=1; i<numRecords+1; i++) {
            buffer.reset();
            if (!readRecord(i, fileId, buffer)) {
                // Records read before the failure stay in output.
                throw new IOException();
            }
            // toByteArray takes the bytes before the shared buffer is reset for the next record.
            output.add(new RavKavRawBytes(buffer.toByteArray()));
        }
    }

    protected boolean readRecord(int recordNum,
                                 String fileId,
                                 GrowableByteBuffer buffer
    ) throws IOException {
        byte[] command = buildReadRecordCommand(recordNum, fileId);
        return transceive(command, buffer, false);
    }

    protected boolean sendSelectApplication(GrowableByteBuffer outputBuffer) {
        byte[] selectApp = RavKavCard.requestBytesSelectRavkavApp();
        RavKavLog.debug("BaseReader", "sending " + HexUtil.toHex(selectApp));

        // An IOException is swallowed and reported as false, the same as a refused select.
        try {
            return transceive(selectApp, outputBuffer, true);
        } catch (IOException ignored) { }

        return false;
    }

    public boolean isRavkav() {
        GrowableByteBuffer growableByteBuffer =
                new GrowableByteBuffer(256);
        return sendSelectApplication(growableByteBuffer);
    }

    /**
     * Performs the whole reading operation.
     * @throws RavKavReadException if the process fails.
     */
    public void readCard() throws RavKavReadException {

        // The session is reset before any read, so a failed read never mixes with data from an
        // earlier card.
        session.setDebugMode(false);
        session.reset();

        try {
            prepareRead();
            readAllFiles();
            session.getRavKavCardStorage().decode();
        } catch (CardException exception) {
            throw new RavKavReadException(exception);
        } catch (IOException ioException) {
            throw new RavKavReadException(ioException);
        }
    }

    protected void readAllFiles() throws IOException, RavKavReadException {

        RavKavLog.debug("BaseReader", "sending SelectApplication\n");
        GrowableByteBuffer growableByteBuffer =
                new GrowableByteBuffer(256);
        if (!sendSelectApplication(growableByteBuffer)) {
            throw new RavKavReadException("fail send select application");
        }

        RavKavLog.debug("BaseReader",
                "selectAppResult returned " +
                HexUtil.toHex(growableByteBuffer.toByteArray()));

        RavKavCardStorage storage = session.getRavKavCardStorage();
        // Stays null when the select response is 19 bytes or shorter.
        storage.ravkavCardNumber = parseCardNumber(growableByteBuffer.toByteArray());
        // A new RawCardData replaces any earlier one before the record lists below are filled.
        storage.raw = new RavKavCardStorage.RawCardData();
        storage.raw.selectApplication = growableByteBuffer.toByteArray();

        RavKavCardStorage.RawCardData data = storage.raw;
        RavKavLog.debug("BaseReader", "reading env");
        readRecords(new EnvironmentDecoder(), data.environment);
        RavKavLog.debug("BaseReader", "done");

        RavKavLog.debug("BaseReader", "reading counters");
        readRecords(new CounterDecoder(), data.counters);
        RavKavLog.debug("BaseReader", "done");

        RavKavLog.debug("BaseReader", "reading Contracts");
        readRecords(new ContractDecoder(), data.contracts);
        RavKavLog.debug("BaseReader", "done");

        RavKavLog.debug("BaseReader", "Reading Events");
        readRecords(new EventDecoder(false), data.events);
        RavKavLog.debug("BaseReader", "Done");

        RavKavLog.debug("BaseReader", "Reading Special Events");
        readRecords(new EventDecoder(true), data.specialEvents);
        RavKavLog.debug("BaseReader", "Done");

        RavKavLog.debug("BaseReader", "Reading Contract list");
        // The contract list file is read as its single record 1.
        readRecords("F41D",
                1,
                data.contractList);

        RavKavLog.debug("BaseReader", "Done");
    }
}
