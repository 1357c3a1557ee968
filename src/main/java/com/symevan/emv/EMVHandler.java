package com.symevan.emv;

import android.util.Log;

import com.symevan.Settings;
import com.symevan.SwipeHandler;

public class EMVHandler extends SwipeHandler {
	private boolean debug;
    int errorCode;
    EMVParam params;
    Settings settings;
    volatile boolean running;
    volatile boolean stopRequested;
    volatile boolean waitingResponse;

    static {
        try {
            // The native methods of this class can only be called once this library is loaded.
            System.loadLibrary("JNIEMV");
        } catch (Exception e) {
            Log.d("EMVHandler", "Load library Error!");
        }
    }

    private class AppBean implements Comparable<EMVHandler.AppBean> {
        private String preName;
        private String appLabel;
        private String aid;
        private String fallbackName;
        private int priority;

        /**
         * Only the low four bits of priority count; for example 0x21 and 0x01 both give 1 and
         * compare equal.
         */
        @Override
        public int compareTo(EMVHandler.AppBean another) {
            Integer l = new Integer(this.priority & 15);
            Integer m = new Integer(another.priority & 15);
            return l.compareTo(m);
        }

        /**
         * Uses the first non-empty value of preName, appLabel and aid, else fallbackName, which
         * may be null.
         */
        @Override
        public String toString() {
            return this.preName != null && !"".equals(this.preName)?"appPreName: " + this.preName:(this.appLabel != null && !"".equals(this.appLabel)?"appLabel: " + this.appLabel:(this.aid != null && !"".equals(this.aid)?"AID: " + this.aid:this.fallbackName));
        }
    }

    /**
     * Lowercase hex, two characters per byte; for example {0x0A, 0xFF} with length 2 gives "0aff".
     */
    String bytesToHex(byte[] data, int length) {
        StringBuilder builder = new StringBuilder("");
        // Returns null for a null or empty array, or when length is greater than the array.
        if(data == null || data.length <= 0 || length > data.length) {
            return null;
        }
        for(int i = 0; i < length; ++i) {
            int value = data[i] & 255;
            String HEX = Integer.toHexString(value);
            if(HEX.length() < 2) {
                builder.append(0);
            }

            builder.append(HEX);
        }

        return builder.toString();
    }

    private native void finishExchangeAPDU();

    /**
     * The native exchange is finished first, and running is then cleared so the exchange loop
     * stops.
     */
    final void stopExchange() {
        finishExchangeAPDU();
        this.running = false;
    }

    final native Apdu_Send getApduCommand();

    final native void setApduResult(Apdu_Resp resp);

    /**
     * The prefix checks are case-sensitive; the text "00" on its own is also rejected.
     */
    final boolean isValidResponse(String response) {
        if(response == null) {
            return false;
        } else if(response.startsWith("ff3f00000000")) {
            return false;
        } else if(response.startsWith("323f00000000")) {
            return false;
        } else if(response.startsWith("333f00000000")) {
            return false;
        } else {
            return !response.equals("00");
        }
    }

	/**
	 * Only sets the flag the loop checks at the top of each pass; running stays true.
	 */
	public void cancel() {
	    this.stopRequested = true;
	    this.finishExchangeAPDU();
    }

    public boolean isRunning() {
        return this.running;
    }

    public boolean isDebug() {
        return debug;
    }

}
