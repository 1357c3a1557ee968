/*
 * Runs on its own thread, turning each byte read from the stream into a two-digit hex string and
 * cutting the collected parts into frames of one header byte, two length bytes, data and a
 * checksum. The data of each complete frame, as hex, goes to SppHandler.handleResponse; end of
 * stream or an IOException ends the loop.
 */
package com.symevan.bluetooth.spp;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SerialReader implements Runnable {
	
	private boolean running;
	private InputStream inputStream;
	private StringBuffer buffer;
	private List<String> hexParts;
	private SppHandler handler;

	public SerialReader(SppHandler handler, InputStream inputStream) {
		this.handler = handler;
		this.inputStream = inputStream;
		hexParts = new ArrayList<>();
		buffer = new StringBuffer();
		running = true;
	}

	public void run() {
		int size = 0;
		byte[] buf = new byte[8];
		while (running) {
			// read from InputStream
			try {
				while ((size = inputStream.read(buf)) > 0) {
					for (int i = 0; i < size; i++) {
						// Bytes are signed, so 0x80 prints as ffffff80 and keeps its last two
						// digits, while 0x05 prints as 5 and gains a leading zero.
						String hex = Integer.toHexString(buf[i]);
						if (hex.length() == 1) {
							hex = "0" + hex;
							hexParts.add(hex);
						} else if (hex.length() == 2) {
							hexParts.add(hex);
						} else {
							hex = hex.substring(hex.length() - 2, hex.length());
							hexParts.add(hex);
						}
					}
					if(hexParts.size() < 5){
						continue;
					}

					// frame: 1 byte header, 2 bytes length, data, checksum
					int length = Integer.parseInt(hexParts.get(1),16)*256+ Integer.parseInt(hexParts.get(2),16);
					// Needs length+4 parts: 02 00 03 aa bb cc 11 gives length 3, so seven parts
					// pass and aabbcc is handed on.
					if(hexParts.size() >=length+4){
						StringBuffer all = new StringBuffer();
						for (int j = 0; j < hexParts.size(); j++) {
							all.append(hexParts.get(j));
						}
						for(int k=0;k<length;k++){
							buffer.append(hexParts.get(k + 3));
						}

						if (handler.isDebug2()) {
							Log.d("BLE Reader:", buffer.toString());
						}

						handler.handleResponse(buffer.toString().trim());
						// reset
						hexParts.subList(0, length + 4).clear();
						buffer.setLength(0);
					}
				}
				if (size < 0) {
					running = false;
				}
			} catch (IOException e) {
				System.out.println("Read data fail! " + e.getMessage());
				running = false;
			}
			
			// sleep
			try {
				// Reached whenever read returns 0 or -1; on 0 the loop polls every 20 ms.
				Thread.sleep(20);
			} catch (Exception e) {
			}
		}

	}
}
