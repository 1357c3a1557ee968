/*
 * Runs a command exchange between native code and settings.sendCommand on the slot from params. A
 * worker loop polls the native side for the next command, turns it into a hex string, sends it,
 * parses the reply and hands it back through setApduResult. The loop lasts while running is true
 * and stopRequested is false: cancel sets stopRequested and tells the native side to finish, and
 * stopExchange ends the exchange after a timeout or a bad reply. The volatile flags are shared
 * between the loop thread and callers, and errorCode receives timeoutCode when a reply is null or
 * rejected.
 */
package com.symevan.emv;

import android.util.Log;

import com.symevan.Settings;
import com.symevan.SwipeHandler;
import com.symevan.utils.StringUtils;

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
            System.loadLibrary("JNIEMV");
        } catch (Exception e) {
            Log.d("EMVHandler", "Load library Error!");
        }
    }

    /**
     * Orders by the low four bits of priority only; for example, 0x12 and 0x03 compare as 2
     * against 3, so 0x12 sorts first.
     */
    private class AppBean implements Comparable<EMVHandler.AppBean> {
        private String preName;
        private String appLabel;
        private String aid;
        private String fallbackName;
        private int priority;

        @Override
        public int compareTo(EMVHandler.AppBean another) {
            Integer l = new Integer(this.priority & 15);
            Integer m = new Integer(another.priority & 15);
            return l.compareTo(m);
        }

        /**
         * Returns the first non-empty of preName, appLabel and aid with its prefix; if all three
         * are null or empty it returns fallbackName unprefixed, which may be null.
         */
        @Override
        public String toString() {
            return this.preName != null && !"".equals(this.preName)?"appPreName: " + this.preName:(this.appLabel != null && !"".equals(this.appLabel)?"appLabel: " + this.appLabel:(this.aid != null && !"".equals(this.aid)?"AID: " + this.aid:this.fallbackName));
        }
    }

    /**
     * Gives two lowercase hex digits per byte for the first length bytes, for example {0x0A,
     * (byte)0xFF} with length 2 gives 0aff; null, empty data or a length past the array gives
     * null.
     */
    String bytesToHex(byte[] data, int length) {
        StringBuilder builder = new StringBuilder("");
        if(data == null || data.length <= 0 || length > data.length) {
            return null;
        }
        for(int i = 0; i < length; ++i) {
            // Masking with 255 maps a negative byte into 0..255, so 0xFF prints as ff rather than
            // ffffffff.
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
     * Tells the native side to finish before clearing running, which fails the loop's while
     * condition.
     */
    final void stopExchange() {
        finishExchangeAPDU();
        this.running = false;
    }

    final native Apdu_Send getApduCommand();

    final native void setApduResult(Apdu_Resp resp);

    /**
     * Rejects null, the three fixed prefixes and the bare reply 00; anything else goes on to
     * length parsing.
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
	 * Sets stopRequested first so the loop exits at its next check, then asks the native side to
	 * finish; running is left unchanged.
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

    /**
     * handler must be assigned before run starts, because run dereferences it at once.
     */
    static class ExchangeLoop implements Runnable {
        EMVHandler handler;

        @Override
        public void run() {
            while (this.handler.running && !this.handler.stopRequested) {
                Apdu_Send sendObj = this.handler.getApduCommand();
                String sendBuffer = null;
                // With no command pending, the loop sleeps 4 ms and polls again, ignoring
                // interruption; an all-zero header below is skipped without sleeping.
                if (sendObj == null) {
                    try {
                        Thread.sleep(4);
                    } catch (Exception e) {
                    }
                } else {
                    short dataLen = sendObj.getDataLength();
                    byte[] header = sendObj.getHeader();
                    if (header[0] == 0 && header[1] == 0 && header[2] == 0 && header[3] == 0) {
                        continue;
                    }

                    byte[] data = new byte[dataLen];
                    if (dataLen > 0) {
                        System.arraycopy(sendObj.getData(), 0, data, 0, dataLen);
                    }

                    // With data, the layout is header, one length byte, data, one expected-length
                    // byte; header 00A40400, data 3F00 and expected 0 give 00a40400023f0000. Both
                    // lengths are cast to a byte, so values above 255 do not keep their value.
                    if (dataLen > 0) {
                        sendBuffer = new StringBuilder(String.valueOf(this.handler.bytesToHex(header, 4)))
                            .append(this.handler.bytesToHex(new byte[]{(byte) dataLen}, 1))
                            .append(this.handler.bytesToHex(data, dataLen))
                            .append(this.handler.bytesToHex(new byte[]{(byte) sendObj.getExpectedLength()}, 1)).toString();
                    } else {
                        // Without data, only the header and a 00 length byte are sent, and the
                        // expected length is dropped.
                        sendBuffer = new StringBuilder(String.valueOf(this.handler.bytesToHex(header, 4)))
                            .append(this.handler.bytesToHex(new byte[]{(byte) dataLen}, 1)).toString();
                    }

                    if (this.handler.isDebug()) {
                        Log.d("EMVHandler", new StringBuilder("send => ").append(sendBuffer).toString());
                    }

                    // waitingResponse is true only during the blocking sendCommand call, so other
                    // threads can see that a reply is pending.
                    this.handler.waitingResponse = true;
                    com.symevan.Apdu_Resp respObj = new com.symevan.Apdu_Resp();
                    String response = this.handler.settings.sendCommand(this.handler.params.getSlot(), sendBuffer);
                    this.handler.waitingResponse = false;

                    // A null reply counts as a timeout, and the exchange is stopped below.
                    if (response == null) {
                        if (this.handler.isDebug()) {
                            Log.d("EMVHandler", "Response <= [null] (Timeout)");
                        }
                        this.handler.errorCode = EMVConstants.timeoutCode;
                    } else {
                        if (this.handler.isDebug()) {
                            Log.d("EMVHandler", new StringBuilder("Response <= ").append(response).toString());
                        }
                        if (this.handler.isValidResponse(response)) {
                            // two length bytes, the data, then SW1 and SW2
                            String[] respArray = response.replaceAll("..", "$0 ").trim().split(" ");
                            int respSize = respArray.length;
                            // Reads the first two tokens as a big-endian length; fewer than two
                            // tokens gives -1, which never passes the size check. For example,
                            // 00026f019000 has six tokens and length 2, and 2 + 4 = 6 passes.
                            int respDataLen = respSize < 2 ? -1
                                : 256 * Integer.parseInt(respArray[0], 16) + Integer.parseInt(respArray[1], 16);
                            if (respDataLen + 4 == respSize) {
                                // The status word receives the data length, 2 in that example, not
                                // SW1 and SW2.
                                respObj.setStatusWord((short) respDataLen);
                                if (respDataLen != 0) {
                                    try {
                                        // Offset 4 skips the two length bytes; if decoding throws,
                                        // the error is only logged and setData is skipped.
                                        respObj.setData(StringUtils.hexToBytes(response.substring(4, 4 + respDataLen * 2)));
                                    } catch (Exception e) {
                                        Log.d("EMVHandler", e.getMessage());
                                    }
                                } else {
                                    // An empty body still gets a 512-byte zero-filled buffer
                                    // rather than an empty array.
                                    respObj.setData(new byte[512]);
                                }
                                // SW1 and SW2 are the last two tokens, after the data.
                                respObj.setSw1(StringUtils.hexToBytes(respArray[respSize - 2])[0]);
                                respObj.setSw2(StringUtils.hexToBytes(respArray[respSize - 1])[0]);

                                // setApduResult takes the Apdu_Resp type of this package, so the
                                // fields are copied over from com.symevan.Apdu_Resp.
                                Apdu_Resp returnResp = new Apdu_Resp();
                                returnResp.setData(respObj.getData());
                                returnResp.setStatusWord(respObj.getStatusWord());
                                returnResp.setSw1(respObj.getSw1());
                                returnResp.setSw2(respObj.getSw2());
                                this.handler.setApduResult(returnResp);
                                // Only success continues to the next command; every other path
                                // here reaches stopExchange and break.
                                continue;
                            }
                        } else {
                            this.handler.errorCode = EMVConstants.timeoutCode;
                        }
                    }

                    this.handler.stopExchange();
                    break;
                }
            }
        }
    }
}
