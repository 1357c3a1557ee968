package com.symevan.fingerprint;

import android.util.Log;

import com.symevan.utils.StringUtils;
import com.zcs.SmartPosJni;

public class FingerprintWriter {

	FingerprintHandler handler;
	String tag;

	/**
	 * Accessor used by CommandSender; in this form it returns null for every writer.
	 */
	static SmartPosJni getSmartPosJni(FingerprintWriter writer) {
		return null;
	}

	static class CommandSender implements Runnable {
		private String commands[];
		private boolean stopped = false;
		FingerprintWriter writer;

		@Override
		public void run() {
			String cmds;
			byte data[];
			try {
				// Only the first command is sent; an empty array does nothing and logs nothing.
				if (commands.length > 0) {
					cmds = commands[0];
					if (writer.handler.isDebugEnabled()) {
						Log.d(writer.tag, (new StringBuilder()).append("sdkFingerSend cmd=").append(cmds).toString());
					}
					data = StringUtils.hexToBytes(cmds);
					FingerprintWriter.getSmartPosJni(writer);
					int length = data.length;
					// no native sender is available, so this always ends in the failure path below
					throw null;
				}
			} catch (Exception e) {
				// Every exception, including one from hex conversion, is printed and swallowed, so run
				// never throws one.
				System.out.println((new StringBuilder()).append("Write data fail! ").append(e.getMessage()).toString());
			}
		}

	}
}
