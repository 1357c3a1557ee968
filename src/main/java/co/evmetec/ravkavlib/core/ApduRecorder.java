package co.evmetec.ravkavlib.core;

import java.util.ArrayList;

/**
 * Records APDU payloads of successful card commands.
 * <p>
 * This class is used by RemoteInterceptor
 * to collect the payloads written during a secure session.
 */
public class ApduRecorder {
    /**
     * One recorded command: a type tag, a record index, and the payload array exactly as passed
     * in.
     */
    public static class Entry {
        public byte[] payload;
        public int index;
        public int type;

        public Entry(int type, int index, byte[] payload) {
            this.type = type;
            this.index = index;
            this.payload = payload;
        }
    }

    /**
     * Entries keep insertion order. A repeated command is added again, not merged.
     */
    public ArrayList<Entry> entries = new ArrayList<>();

    /**
     * Records an indexed write command.
     * <p>
     * Type 0
     * @param recordIndex the record index
     * @param payload the command payload
     */
    public void addIndexedWrite(int recordIndex, byte[] payload) {
        entries.add(new Entry(0, recordIndex, payload));
    }

    /**
     * Records a single write command.
     * <p>
     * Type 5
     * @param payload the command payload
     */
    public void addSingleWrite(byte[] payload) {
        // Single-record commands store index 1.
        entries.add(new Entry(5, 1, payload));
    }

    /**
     * Records an indexed read command.
     * <p>
     * Type 3
     * @param recordIndex the record index
     * @param payload the command payload
     */
    public void addIndexedRead(int recordIndex, byte[] payload) {
        entries.add(new Entry(3, recordIndex, payload));
    }

    /**
     * Records a single read command.
     * <p>
     * Type 4
     * @param payload the command payload
     */
    public void addSingleRead(byte[] payload) {
        entries.add(new Entry(4, 1, payload));
    }

    /**
     * Records a list read command.
     * <p>
     * Type 1
     * @param payload the command payload
     */
    public void addListRead(byte[] payload) {
        entries.add(new Entry(1, 1, payload));
    }

    /**
     * Records a list write command.
     * <p>
     * Type 2
     * @param payload the command payload
     */
    public void addListWrite(byte[] payload) {
        // List writes store index 0, unlike list reads, which store 1.
        entries.add(new Entry(2, 0, payload));
    }
}
