/*
 * Wraps a record's raw bytes in a GrowableByteBuffer created with capacity 29 and filled from the
 * given array; copy() builds a new wrapper from toByteArray().
 */
package co.evmetec.ravkavlib.core.rav_kav_objects;

import co.evmetec.ravkavlib.core.GrowableByteBuffer;

public class RavKavRawBytes {
	private final static int capacity = 29;
	private final GrowableByteBuffer rawBytes;

	public RavKavRawBytes(byte[] bytes) {
		this.rawBytes = new GrowableByteBuffer(capacity);
		// A null array throws NullPointerException here when its length is read.
		this.rawBytes.writeBytes(bytes, 0, bytes.length);
	}
	
	public RavKavRawBytes copy() {
		return new RavKavRawBytes(rawBytes.toByteArray());
	}
	
	/**
	 * Returns the held buffer itself, so writes through it change this object; copy() gives a
	 * wrapper with its own buffer.
	 */
	public GrowableByteBuffer getBytes() {
		return rawBytes;
	}
}
