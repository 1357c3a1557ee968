/*
 * Reads the serial input without any framing. Each chunk returned by a read becomes one hex string
 * and goes whole to MposHandler.dispatchData, so a message split across reads arrives as several
 * calls. End of stream or an I/O error stops the loop, and it sleeps 5 ms between rounds.
 */
package com.symevan.mpos;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TransparentSerialReader implements Runnable {
	private List<String> pending;
	private MposHandler handler;
	private boolean running;
	private InputStream input;
	private StringBuffer buffer;

	public TransparentSerialReader(MposHandler handler, InputStream input) {
		this.handler = handler;
		this.input = input;
		pending = new ArrayList<>();
		buffer = new StringBuffer();
		running = true;
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		int i = 0;
		int length = 0;
		byte buf[] = new byte[256];

		while (isRunning()) {
			try {
				if (input != null) {
					// Keeps draining while reads return data; a read of 0 leaves this loop for the
					// pause.
					while (input != null && (length = input.read(buf)) > 0) {

						for (i = 0; i < length; i++) {
							// Each byte appends exactly two lowercase hex digits, so 0x05
							// appends "05" and -1 appends "ff".
							String value = String.format("%02x", buf[i] & 0xff);
							buffer.append(value);
						}
						if (this.handler.isDebugEnabled() && this.handler.isReady()) {
							Log.d("TTL Reader:", this.buffer.toString());
						}
						this.handler.dispatchData(this.buffer.toString().trim());
						pending.clear();
						buffer.setLength(0);
					}
					// A negative read length marks end of stream.
					if (length < 0) {
						this.running = false;
					}
				}
			} catch (IOException e) {
				System.out.println("Read data fail! " + e.getMessage());
				this.running = false;
			}

			try {
				Thread.sleep(5);
			} catch (Exception ex) {

			}
		}
	}
}
