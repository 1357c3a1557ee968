package co.evmetec.ravkavlib.core;

/**
 * Common APDU status words (SW1 SW2) used in RavKav communication.
 */
public class StatusWords {
    /** Success: 90 00 */
    public static final byte[] SW_SUCCESS = new byte[]{(byte) 0x90, (byte) 0x00};

    /** Warning, selected file invalidated: 62 83 (a select accepted in app-select mode) */
    public static final byte[] SW_WARNING = new byte[]{(byte) 0x62, (byte) 0x83};

    /** No precise diagnosis: 6F 00 */
    public static final byte[] SW_NO_DIAGNOSIS = new byte[]{(byte) 0x6F, (byte) 0x00};

    /** Instruction not supported: 6D 00 */
    public static final byte[] SW_INS_NOT_SUPPORTED = new byte[]{(byte) 0x6D, (byte) 0x00};
}
