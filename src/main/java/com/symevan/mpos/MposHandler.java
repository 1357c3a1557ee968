/*
 * Drives a serial card reader. sendAndWait frames a hex command through onMessage and the
 * SerialWriter, then polls until a reader calls dispatchData and stores a reply. dispatchData
 * compares each incoming frame with the configured commands and suffixes and fires card, print or
 * EMV status events to the swipe listeners. After the command "0204" it parses unmatched frames as
 * card data into the track, PAN, expiry and service code fields instead. The connected flag gates
 * both sending and event dispatch.
 */
package com.symevan.mpos;

import android.content.SharedPreferences;

import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.emv.EMVHandler;
import com.symevan.enums.CardDetected;
import com.symevan.enums.EmvStatus;
import com.symevan.enums.PrintStatus;
import com.symevan.utils.StringUtils;

import java.util.List;

public class MposHandler extends EMVHandler {
    private String preferenceKey;
    private SharedPreferences preferences;
    private List<SwipeListener> listeners;
    private SerialWriter writer;
    private boolean rawMode;
    private boolean connected;
    private boolean imagesEnabled;
    private boolean debugEnabled;
    private boolean busy;
    private boolean synced;
    /**
     * sendAndWait makes retries2 + 1 attempts before giving up.
     */
    private int retries2;
    private int pollInterval;
    /**
     * Per-attempt wait in seconds; sendAndWait multiplies it by 1000 and counts it down in steps
     * of pollInterval milliseconds.
     */
    private int timeoutSeconds3;
    /**
     * Set by sendAndWait for each command and read by dispatchData to choose between status events
     * and card parsing.
     */
    private boolean pollingMode;
    private String cardholderName;
    private String track1;
    private String track2;
    private String extraData;
    private String pan;
    private String expiryDate;
    private String serialNumber;
    private String serviceCode;
    /**
     * dispatchData tests these against the end of each incoming frame.
     */
    private String okSuffix, errorSuffix, lackPaperSuffix, imagesSuffix, exitSuffix;
    /**
     * dispatchData compares these with whole frames to report card insertion, removal and swipes.
     */
    private String swipedCommand, insertedCommand, removedCommand;
    private String handshakeCommand;
    /**
     * Volatile, so a reply stored by dispatchData on the reader's thread is seen by the thread
     * polling in sendAndWait.
     */
    private volatile String storedResponse;

    /**
     * Parses a hex card report into track, PAN, service code and expiry fields, using a
     * fixed-offset, a length-prefixed or an ASCII-track layout. An unknown leading code returns
     * without the chip check; any exception clears the fields and reports MAGERR.
     */
    private void parseCardData(String rawData) {
        // Starting from empty strings means fields a layout does not fill stay empty, and the
        // later pan.equals and serviceCode.startsWith calls have a string to act on.
        clearCardData();
        try {
            if (rawData == null) {
                clearCardData();
                onCardDetected(CardDetected.MAGERR);
                return;
            }
            // In this fixed-offset layout, two digits hold the separator, digits 2 to 18 hold the
            // serial number and digits 18 to 66 hold track2.
            if (rawData.endsWith("4d414745")) {
                String separator = rawData.substring(0, 2);
                serialNumber = rawData.substring(2, 18);
                track2 = rawData.substring(18, 66);
                // Separators 06 and 07 place 112 hex digits of extra data (66 to 178) ahead of the
                // PAN length byte.
                if (separator.equals("06") || separator.equals("07")) {
                    extraData = rawData.substring(66, 178);
                    int pan_start = 178;
                    // The length byte counts bytes, so it is doubled to hex digits; "08" gives 16
                    // digits, which decode to an 8-character PAN.
                    int panSize = Integer.parseInt(rawData.substring(pan_start, pan_start + 2), 16) * 2;
                    pan_start += 2;
                    pan = StringUtils.hexToAscii(rawData.substring(pan_start, pan_start + panSize));
                    pan_start += panSize;
                    serviceCode = StringUtils.hexToAscii(rawData.substring(pan_start, pan_start + 6));
                    // Skips the 6 service-code digits (3 characters) plus one 2-digit byte, then
                    // reads 8 digits (4 characters) of expiry.
                    pan_start += 6 + 2;
                    expiryDate = StringUtils.hexToAscii(rawData.substring(pan_start, pan_start + 8));
                } else {
                    if (!separator.equals("03") && !separator.equals("02")) {
                        return;
                    }
                    int pan_beg = 66;
                    int panSize = Integer.parseInt(rawData.substring(pan_beg, pan_beg + 2), 16) * 2;
                    pan_beg += 2;
                    pan = StringUtils.hexToAscii(rawData.substring(pan_beg, pan_beg + panSize));
                    pan_beg += panSize;
                    serviceCode = StringUtils.hexToAscii(rawData.substring(pan_beg, pan_beg + 6));
                    pan_beg += 6 + 2;
                    expiryDate = StringUtils.hexToAscii(rawData.substring(pan_beg, pan_beg + 8));
                }

            } else if (rawData.endsWith("4d414752")) {
                String separator = rawData.substring(0, 2);
                int pan_beg, panSize;
                if (separator.equals("06") || separator.equals("07")) {
                    int trackSize, extraStart, extraSize, extraEnd, pan_start;
                    // Unlike the PAN length, this length counts hex digits and is used without
                    // doubling.
                    trackSize = Integer.parseInt(rawData.substring(2, 4), 16);
                    track2 = rawData.substring(4, 4 + trackSize);
                    // an odd field length shifts the next length byte by one digit
                    if (trackSize % 2 == 0) {
                        // Example: a track length of 0x25 = 37 ends track2 at digit 41, so the odd
                        // branch reads the extra length at digits 42 to 44 and extra data starts
                        // at 44.
                        extraStart = 4 + trackSize + 2;
                        extraSize = Integer.parseInt(rawData.substring(4 + trackSize, extraStart), 16);
                    } else {
                        extraStart = 4 + trackSize + 3;
                        extraSize = Integer.parseInt(rawData.substring(4 + trackSize + 1, extraStart), 16);
                    }
                    extraEnd = extraStart + extraSize;
                    extraData = rawData.substring(extraStart, extraEnd);
                    // The same one-digit shift applies after extra data of odd length before the
                    // PAN length byte.
                    if (extraSize % 2 == 0) {
                        pan_start = extraEnd + 2;
                        panSize = Integer.parseInt(rawData.substring(extraEnd, pan_start), 16) * 2;
                    } else {
                        pan_start = extraEnd + 3;
                        panSize = Integer.parseInt(rawData.substring(extraEnd + 1, pan_start), 16) * 2;
                    }
                    pan = StringUtils.hexToAscii(rawData.substring(pan_start, pan_start + panSize));
                    // The service code follows the PAN directly, and the expiry starts after one
                    // further byte.
                    serviceCode = StringUtils.hexToAscii(rawData.substring(pan_start + panSize, pan_start + panSize + 6));
                    expiryDate = StringUtils.hexToAscii(rawData.substring(pan_start + panSize + 6 + 2, pan_start + panSize + 6 + 2 + 8));

                } else {
                    if (!separator.equals("03") && !separator.equals("02")) {
                        return;
                    }
                    // This layout carries no extra data, so the PAN length byte follows track2
                    // directly.
                    track2 = rawData.substring(4, 4 + Integer.parseInt(rawData.substring(2, 4), 16));
                    if (Integer.parseInt(rawData.substring(2, 4), 16) % 2 == 0) {
                        // Example: a length of "26" (38 digits) is even, so the PAN length sits at
                        // digits 42 to 44 and the PAN starts at 44.
                        panSize = Integer.parseInt(rawData.substring(4 + track2.length(), 6 + track2.length()), 16) * 2;
                        pan = StringUtils.hexToAscii(rawData.substring(6 + track2.length(), 6 + track2.length() + panSize));
                        serviceCode = StringUtils.hexToAscii(rawData.substring(6 + track2.length() + panSize, 12 + track2.length() + panSize));
                        expiryDate = StringUtils.hexToAscii(rawData.substring(14 + track2.length() + panSize, 22 + track2.length() + panSize));
                    } else {
                        // An odd track length pushes the PAN length byte one digit later, to 5 +
                        // length through 7 + length.
                        pan_beg = 7 + track2.length();
                        panSize = Integer.parseInt(rawData.substring(5 + track2.length(), pan_beg), 16) * 2;
                        pan = StringUtils.hexToAscii(rawData.substring(pan_beg, pan_beg + panSize));
                        serviceCode = StringUtils.hexToAscii(rawData.substring(pan_beg + panSize, pan_beg + panSize + 6));
                        expiryDate = StringUtils.hexToAscii(rawData.substring(pan_beg + panSize + 6 + 2, pan_beg + panSize + 6 + 2 + 8));
                    }
                }

            } else if (rawData.startsWith("01") || rawData.startsWith("02") || rawData.startsWith("03") || rawData.startsWith("04")
                    || rawData.startsWith("05") || rawData.startsWith("06") || rawData.startsWith("07")) {
                if (!rawData.endsWith("4d414745") && !rawData.endsWith("4d414752")) {
                    int expstart, tk1start = 0, tk1end = 0;
                    int tk2start = tk1start;
                    // In the ASCII-track layout the whole report is decoded to text and then
                    // scanned for track sentinels: "B" opens track1, "?" closes it and "^"
                    // separates the PAN from the name.
                    rawData = StringUtils.hexToAscii(rawData);
                    expstart = rawData.indexOf("B");
                    if (expstart >= 0) {
                        tk1start = expstart;
                        tk1end = rawData.indexOf("?");
                        int tk2end = rawData.indexOf("^");
                        track1 = rawData.substring(tk1start, tk1end);
                        pan = rawData.substring(tk1start + 1, tk2end);
                        expstart = rawData.indexOf("^", tk2end + 1);
                        // The name and expiry are set only when the second caret leaves at least
                        // four characters after it, which is exactly what the 4-character expiry
                        // substring needs.
                        if (expstart > 0 && expstart < rawData.length() - 4) {
                            cardholderName = rawData.substring(tk2end + 1, expstart);
                            expiryDate = rawData.substring(expstart + 1, expstart + 4 + 1);
                        }
                    }
                    // Track2 is the first ";" at or after track1's end, or after the start of the
                    // text when there is no track1, unless that ";" begins ";99".
                    tk1start = rawData.indexOf(";", tk1end);
                    expstart = rawData.indexOf(";99");
                    if (tk1start >= 0 && tk1start != expstart) {
                        tk2start = tk1start;
                        tk1start = rawData.indexOf("?", tk2start);
                        track2 = rawData.substring(tk2start + 1, tk1start);
                        // With no track1, the PAN runs from the start of track2 up to the first
                        // "=" in the decoded text.
                        if (pan.equals("")) {
                            pan = rawData.substring(tk2start + 1, rawData.indexOf("="));
                        }
                    }
                    if (expstart >= 0) {
                        // Extra data runs from the "99" after the semicolon up to, but not
                        // including, the character just before the last "?".
                        tk1start = rawData.lastIndexOf("?") - 1;
                        extraData = rawData.substring(expstart + 1, tk1start);
                    }
                    // Track2 values override any expiry read from track1; in "...=2512101..." the
                    // expiry is "2512" and the service code is "101".
                    if (!track2.equals("") && track2 != null && track2.contains("=")) {
                        expstart = track2.indexOf("=") + 1;
                        expiryDate = track2.substring(expstart, expstart + 4);
                        serviceCode = track2.substring(expstart + 4, expstart + 4 + 3);
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
            // Reached only after one of the three layouts has filled the fields.
            notifyIccChip();
        } catch (Exception e) {
            clearCardData();
            onCardDetected(CardDetected.MAGERR);
        }
    }

    /**
     * A service code starting with 2 or 6, such as "201", fires ICCHIP; any other code, the empty
     * one included, fires nothing.
     */
    private void notifyIccChip() {
        if (!serviceCode.startsWith("2") && !serviceCode.startsWith("6")) {
            return;
        }
        onCardDetected(CardDetected.ICCHIP);
    }

    public boolean isRawMode() {
        return rawMode;
    }

    public boolean isImagesEnabled() {
        return imagesEnabled;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Does nothing when the handler is already connected. Otherwise it marks it connected and
     * tells each listener through onSwipeError, using a track-type event that carries a text
     * message.
     */
    final void connect() {
        if(this.isReady()) {
            return;
        }

        this.setConnected(true);

        for (SwipeListener l : listeners) {
            l.onSwipeError(new SwipeEvent(this, SwipeEvent.TYPE_TRACK, "Device is connected!"));
        }
    }

    private void clearCardData() {
        cardholderName = "";
        track1 = "";
        track2 = "";
        extraData = "";
        pan = "";
        expiryDate = "";
        serviceCode = "";
        serialNumber = "";
    }


    /**
     * Returns null at once if a call is already in progress, or on any attempt that finds the
     * handler disconnected. Each attempt clears the stored reply, sends cmd and then sleeps in
     * steps of pollInterval until a reply arrives, the connection drops or timeoutSeconds3 seconds
     * pass; with a timeout of 5 and an interval of 50 that is at most 100 sleeps. In raw mode it
     * returns null without waiting.
     */
    @Override
    public String sendAndWait(String cmd) {
        if (busy) {
            return null;
        }
        busy = true;
        for (int i = retries2 + 1; i > 0; i--) {
            if (!isReady()) {
                busy = false;
                return null;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            // Clearing first means only data dispatched after this point can end the wait.
            storeResponse(null);

            // Only "0204" makes dispatchData parse unmatched replies as card data.
            if (cmd.equals("0204")) {
                pollingMode = true;
            } else {
                pollingMode = false;
            }

            onMessage(cmd);
            if (rawMode) {
                busy = false;
                return null;
            }
            for (int j = 0; isReady() && getStoredResponse() == null && j < timeoutSeconds3 * 1000; j += pollInterval) {
                try {
                    Thread.sleep(pollInterval);
                } catch (InterruptedException e) {
                }
            }
            if (getStoredResponse() != null) {
                break;
            }
        }
        // Yields the last stored reply, or null when every attempt timed out.
        busy = false;
        return getStoredResponse();
    }

    public void setConnected(boolean value) {
        connected = value;
    }

    @Override
    public boolean isReady() {
        return connected;
    }

    /**
     * Forwards the event to each listener's onCardDetected2.
     */
    @Override
    public void onCardDetected(CardDetected cardDetected) {
        for (SwipeListener l : listeners) {
            l.onCardDetected2(cardDetected);
        }
    }

    /**
     * Outside raw mode it sends 02, then the payload length in bytes as two big-endian bytes, then
     * the payload, then an XOR checksum. For "0204" the frame is "00020204", the checksum is
     * 00^02^02^04 = 04, and the result is "020002020404". Nothing is sent when the handler is
     * disconnected or has no writer.
     */
    @Override
    public void onMessage(String cmd) {
        if (!isReady() || writer == null) {
            return;
        }
        if (!this.isRawMode()) {
            cmd = cmd.replaceAll(" ", "");
            // length header and payload; the checksum covers these, not the leading 02
            String frame = StringUtils.bytesToHex(new byte[]{(byte) (cmd.length() / 2 / 256)}) + StringUtils.bytesToHex(new byte[]{(byte) (cmd.length() / 2 % 256)}) + cmd;
            String temp2 = "02" + frame;

            int checkNum = 0;
            // Steps over the frame's hex pairs (the payload plus 4 header digits), seeding the
            // checksum with the first byte and XOR-ing in the rest.
            for (int i = 0; i < cmd.length() + 4; i = i + 2) {
                if (i == 0) {
                    checkNum = Integer.parseInt(frame.substring(i, i + 2), 16);
                } else {
                    checkNum = checkNum ^ Integer.parseInt(frame.substring(i, i + 2), 16);
                }
            }

            String cmd2;
            // toHexString gives a single digit for values below 16, so a 0 is prefixed to keep the
            // checksum two digits long.
            if (Integer.toHexString(checkNum).length() != 1) {
                cmd2 = temp2.toString() + Integer.toHexString(checkNum);
            } else {
                cmd2 = temp2.toString() + "0" + Integer.toHexString(checkNum);
            }
            writer.send(cmd2);
        } else {
            // Raw mode only strips the spaces and sends the command without a header or checksum.
            cmd = cmd.replaceAll(" ", "");
            writer.send(cmd);
        }
    }

    public void setSynced(boolean b) {
        this.synced = b;
    }

    /**
     * Every frame is stored as the reply before any check, and a handshake frame marks the handler
     * synced, even when it is disconnected. The checks then run in order: exact card commands, the
     * exit, images and lack-paper suffixes, then the OK and error suffixes. Unmatched frames go to
     * onSwipeData as error-type events, or to parseCardData while in polling mode.
     */
    public void dispatchData(String data) {

        if (data.equals(handshakeCommand)) {
            this.setSynced(true);
        }
        storeResponse(data);
        if (!isReady()) {
            return;
        }
        if (data.equals(insertedCommand)) {
            for (SwipeListener l : listeners) {
                l.onCardDetected2(CardDetected.INSERTED);
            }
        } else if (data.equals(removedCommand)) {
            // A removed card calls cancel whenever isRunning reports true, before the listeners
            // hear REMOVED.
            if (this.isRunning()) {
                this.cancel();
            }
            for (SwipeListener l : listeners) {
                l.onCardDetected2(CardDetected.REMOVED);
            }
        } else if (data.equals(swipedCommand)) {
            for (SwipeListener l : listeners) {
                l.onCardDetected2(CardDetected.SWIPED);
            }
        } else if (data.endsWith(exitSuffix)) {
            this.setSynced(true);
            for (SwipeListener l : listeners) {
                l.onPrintStatus(PrintStatus.EXIT);
            }
        } else if (data.endsWith(imagesSuffix) && !this.isImagesEnabled()) {
            for (SwipeListener l : listeners) {
                l.onPrintStatus(PrintStatus.IMAGES);
            }
        } else if (data.endsWith(lackPaperSuffix)) {
            for (SwipeListener l : listeners) {
                l.onPrintStatus(PrintStatus.LACK_PAPER);
            }
        } else {
            if (!pollingMode) {
                if (data.endsWith(okSuffix)) {
                    for (SwipeListener l : listeners) {
                        l.onEmvStatus(EmvStatus.OK);
                    }
                } else if (data.endsWith(errorSuffix)) {
                    for (SwipeListener l : listeners) {
                        l.onEmvStatus(EmvStatus.ERR);
                    }
                } else {
                    for (SwipeListener l : listeners) {
                        l.onSwipeData(new SwipeEvent(this, SwipeEvent.TYPE_ERROR, data));
                    }

                }
            } else {
                parseCardData(data);
            }
        }

    }

    /**
     * The response, card data included, is kept in memory only, so it ends with the process.
     */
    public String getStoredResponse() {
        return storedResponse;
    }

    public void storeResponse(String value) {
        storedResponse = value;
    }

    /**
     * Waits 100 ms, then connects the handler, which must be set before run. An interruption skips
     * the connect.
     */
    static class DelayedConnect implements Runnable {
        MposHandler handler;

        @Override
        public void run() {
            try {
                Thread.sleep(100);
                handler.connect();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
