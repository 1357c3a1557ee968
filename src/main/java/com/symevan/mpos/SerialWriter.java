/*
 * Writes hex command strings to the device's output stream as bytes. When debug is on it logs each
 * command without its first two digits. A null command only flushes, and write errors are printed
 * rather than thrown.
 */
package com.symevan.mpos;

import android.util.Log;

import com.symevan.utils.StringUtils;

import java.io.OutputStream;

public class SerialWriter {
	private OutputStream output;
	private MposHandler handler;

	public SerialWriter(MposHandler handler, OutputStream output) {
		this.handler = handler;
		this.output = output;
	}
	
	public void send(String cmd){
		if(handler.isDebugEnabled()){
			Log.d("TTL SerialWriter", "Command ==>"+(cmd == null || cmd.length() < 2 ? cmd : cmd.substring(2)));
		}
		try {
			if(cmd != null){
				byte[] temp = StringUtils.hexToBytes(cmd);
				output.write(temp);
			}
			output.flush();
		} catch (Exception e) {
			System.out.println("Write data fail! " + e.getMessage());
		} 
	}
}
