package com.symevan.bluetooth.spp;

import com.symevan.utils.StringUtils;

import java.io.OutputStream;

/**
 * Writes hex commands as bytes to the Bluetooth serial link; errors are printed, not thrown.
 */
public class SerialWriter {
	private OutputStream output;

	public SerialWriter(OutputStream output) {
		this.output = output;
	}

	public void write(String cmd) {
		try {
			output.write(StringUtils.hexToBytes(cmd));
			output.flush();
		} catch (Exception e) {
			System.out.println("Write data fail! " + e.getMessage());
		}
	}
}
