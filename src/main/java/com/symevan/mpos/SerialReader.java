/*
 * Reads the serial input in a loop, turns each byte into two hex digits and cuts framed messages
 * out of them. Each frame is 02, two length bytes, the payload and one trailing byte, and only the
 * payload goes to MposHandler.dispatchData. A payload containing a marker switches to image mode,
 * where raw pairs are gathered and later split into equal-length frames. End of stream or an I/O
 * error stops the loop, and it pauses 5 ms between rounds.
 */
package com.symevan.mpos;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SerialReader implements Runnable {
	private List<String> pending;
	private List<String> accumulated;
	private MposHandler handler;
	private boolean running;
	private InputStream input;
	private StringBuffer buffer;

	public SerialReader(MposHandler handler, InputStream input) {
		this.handler = handler;
		this.input = input;
		pending = new ArrayList<>();
		accumulated = new ArrayList<>();
		buffer = new StringBuffer();
		running = true;
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		int i = 0;
		int v = 0;
		int length = 0;
		boolean receiveImage = false;
		byte buf[] = new byte[1024];

		while (isRunning()) {
			try {
				// keeps reading without the pause below while a frame is still incomplete
				while (true) {
					if (input != null) {
						if ((length = input.read(buf)) > 0) {
							for (i = 0; i < length; i++) {
								// toHexString of a negative byte yields eight digits, for example
								// "ffffff80" for -128, so only the last two are kept.
								String value = Integer.toHexString(buf[i]);
								if (value.length() == 1) {
									pending.add("0" + value);
								} else if (value.length() == 2) {
									pending.add(value);
								} else {
									pending.add(value.substring(value.length() - 2, value.length()));
								}
								// Outside image mode, data whose first pair is not 02 is dropped
								// together with the rest of this read.
								if(!pending.get(0).equals("02") && !receiveImage){
									pending.clear();
									break;
								}
							}
							v = pending.size();
							if (v < 5) {
								continue;
							}
							if (!receiveImage) {
								// k is the payload length in bytes from the big-endian header, and
								// a whole frame needs k + 4 pairs; for the header 00 02, k is 2
								// and 6 pairs are needed.
								int k = (Integer.parseInt(pending.get(1), 16) * 256) + Integer.parseInt(pending.get(2), 16);
								if (v < k + 4) {
									continue;
								}
								for (int j = 0; j < k; j++) {
									buffer.append(pending.get(j + 3));
								}
								if(buffer.toString().contains("ef01ffffffff02")){
									receiveImage = true;
									accumulated.clear();
									accumulated.addAll(pending);
								} else {
									if (handler.isDebugEnabled()) {
										if(handler.isReady()){
											Log.d("TTL Reader:", buffer.toString());
										}
									}
									handler.dispatchData(buffer.toString().trim());
								}
								if (receiveImage) {
									pending.clear();
								} else {
									// Removes only the consumed frame, so bytes that follow it
									// stay for the next pass.
									pending.subList(0, k + 4).clear();
								}
								buffer.setLength(0);
								continue;
							}
							// In image mode, read pairs are added without any frame checks.
							accumulated.addAll(pending);
							// Image data is split only once at least 41184 bytes are held.
							if (accumulated.size() < 41184) {
								pending.clear();
								buffer.setLength(0);
								continue;
							}
							pending.clear();
							buffer.setLength(0);
						}
						if (length < 0) {
							running = false;
						}
					}

					if (receiveImage) {
						v = accumulated.size();
						if (v > 0) {
							length = Integer.parseInt(accumulated.get(1), 16) * 256 + Integer.parseInt(accumulated.get(2), 16);
							// Every image frame is taken to have the first frame's length; a
							// 128-byte payload gives 132 pairs per frame, so 41184 pairs hold 312
							// frames, and any leftover pairs are dropped by the clear.
							int k = v / (length + 4);
							for (i = 0; i < k; i++) {
								for (int j = 0; j < length; j++) {
									buffer.append(accumulated.get(j + 3 + i * (length + 4)));
								}
								if (handler.isDebugEnabled()) {
									if(handler.isReady()){
										Log.d("TTL Reader:", buffer.toString());
									}
								}

								handler.dispatchData(buffer.toString().trim());
								buffer.setLength(0);
							}
							accumulated.clear();
						}

						receiveImage = false;
					}
					// Ends the round so that the 5 ms pause runs before the next read.
					break;
				}
			} catch (IOException e) {
				System.out.println("Read data fail! " + e.getMessage());
				running = false;
			}

			try {
				Thread.sleep(5);
			} catch (Exception ex) {
			}
		}
	}
}
