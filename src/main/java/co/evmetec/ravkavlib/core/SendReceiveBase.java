package co.evmetec.ravkavlib.core;

/**
 * The APDU rules the device send-receive classes share.
 */
public abstract class SendReceiveBase {

    public abstract boolean sendReceive(byte[] cmdBytes, GrowableByteBuffer outputBuffer,
                                        boolean getMoreData, boolean warningAsSuccess);

    /**
     * A command carries Le when it is header + Le (5 bytes) or header + Lc + data + Le.
     */
    protected boolean hasLe(byte[] cmd) {
        return cmd.length == 5 || (cmd.length > 5 && cmd.length > 5 + (cmd[4] & 0xFF));
    }

    /**
     * Appends one Le byte; 256 is written as 00.
     */
    protected byte[] appendLe(byte[] cmd, int le) {
        byte[] out = java.util.Arrays.copyOf(cmd, cmd.length + 1);
        out[cmd.length] = (byte) (le == 256 ? 0 : le);
        return out;
    }

    /**
     * UPDATE RECORD (DC) or APPEND RECORD (E2).
     */
    protected boolean isWriteOrAppendCyclic(byte[] cmd) {
        return cmd.length > 1 && (cmd[1] == (byte) 0xDC || cmd[1] == (byte) 0xE2);
    }

    /**
     * The card answered 6C xx: wrong Le, xx is the right one.
     */
    protected boolean isWrongLengthLe(byte[] reply) {
        return reply.length == 2 && reply[0] == (byte) 0x6C;
    }

    /**
     * The reply is exactly 90 00, with the data left for GET RESPONSE.
     */
    protected boolean isSuccessWithoutPayLoad(byte[] reply) {
        return reply.length == 2 && reply[0] == (byte) 0x90 && reply[1] == 0;
    }

    /**
     * GET RESPONSE with the Le the card gave in a 6C xx reply.
     */
    protected byte[] buildReadCommand(byte[] reply) {
        return new byte[]{0x00, (byte) 0xC0, 0x00, 0x00, reply[1]};
    }
}
