package co.evmetec.ravkavlib.core;

import java.util.Arrays;

/**
 * A byte buffer that grows as bytes are written; the card readers collect replies in it.
 */
public class GrowableByteBuffer {
    private byte[] bytes;
    private int length;

    public GrowableByteBuffer(int capacity) {
        bytes = new byte[Math.max(capacity, 1)];
    }

    public void writeBytes(byte[] source, int offset, int count) {
        ensureCapacity(length + count);
        System.arraycopy(source, offset, bytes, length, count);
        length += count;
    }

    public void writeByte(int value) {
        ensureCapacity(length + 1);
        bytes[length++] = (byte) value;
    }

    private void ensureCapacity(int needed) {
        if (needed > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(needed, bytes.length * 2));
        }
    }

    /**
     * A copy of the bytes written so far.
     */
    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, length);
    }

    public void reset() {
        length = 0;
    }

    public int length() {
        return length;
    }
}
