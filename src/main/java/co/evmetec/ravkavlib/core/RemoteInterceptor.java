/*
 * Watches each APDU command sent to the card together with its reply and records the payloads of
 * commands that succeed in an ApduRecorder during a secure session. intercept splits the command
 * into class, instruction, parameters and payload, and marks the call active only when the reply
 * ends in the success status 90 00. It then dispatches class 0x94 commands by instruction. A
 * successful authenticate (0x8A) starts a new recorder, later successful writes add entries to it,
 * and a successful close session (0x8E) hands the recorder to the channel as its listener and
 * drops the local reference. The parsed fields are shared state that every call overwrites.
 */
package co.evmetec.ravkavlib.core;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.RavKavLog;

import java.util.Arrays;

/**
 * Intercepts and analyzes APDU commands.
 * <p>
 * This class inspects APDU command/response pairs during card transactions
 * and records the payloads of successful writes using ApduRecorder.
 */
public class RemoteInterceptor {
    private CalypsoAppInterface channel;
    private ApduRecorder recorder;
    /**
     * Holds the data bytes of the last command that carried them. The record methods store this
     * array in the recorder entries.
     */
    private byte[] payload;
    private byte cla;
    private byte ins;
    private byte p1;
    private byte p2;
    /**
     * Copied from p1, which is a signed byte, so p1 values of 0x80 and above give a negative
     * index.
     */
    private int recordIndex;
    
    /**
     * Reset to false at the start of every intercept call and set only on a 90 00 reply, so the
     * record methods store nothing for failed commands.
     */
    private boolean active;

    public RemoteInterceptor(CalypsoAppInterface obj) {
        channel = obj;
    }

    /**
     * Each record method needs both a successful current command and a recorder started by an
     * earlier authenticate. If either is missing, the call is ignored without any message.
     */
    private void recordSingleWrite() {
        if (active && recorder != null) {
            recorder.addSingleWrite(payload);
        }
    }

    private void recordSingleRead() {
        if (active && recorder != null) {
            recorder.addSingleRead(payload);
        }
    }

    private void recordListRead() {
        if (active && recorder != null) {
            recorder.addListRead(payload);
        }
    }

    private void recordListWrite() {
        if (active && recorder != null) {
            recorder.addListWrite(payload);
        }
    }

    private void recordIndexedWrite(int recordIndex) {
        if (active && recorder != null) {
            recorder.addIndexedWrite(recordIndex, payload);
        }
    }

    private void recordIndexedRead(int recordIndex) {
        if (active && recorder != null) {
            recorder.addIndexedRead(recordIndex, payload);
        }
    }

    /**
     * The channel receives the recorder before the reference is cleared, so the channel keeps the
     * recorded entries and later writes cannot reach them. A new authenticate is needed for the
     * next session.
     */
    private void applyPending() {
        String msg = "\tapplyPending %s";
        if (active && recorder != null) {
            channel.setListener(recorder);
            msg = String.format(msg, "success");
            clearPending();
        } else {
            msg = String.format(msg, "fail");
        }
        RavKavLog.debug("RavKavRemoteInterceptor", msg);
    }

    private void clearPending() {
        recorder = null;
    }

    private void interceptWriteEvent() {
        RavKavLog.debug("RavKavRemoteInterceptor", "\tinterceptWriteEvent");
        recordListWrite();
    }

    private void interceptCloseSession() {
        RavKavLog.debug("RavKavRemoteInterceptor", "\tintercept Close Secure Session");
        applyPending();
    }

    private void interceptRavkav() {
        RavKavLog.verbose("RavKavRemoteInterceptor", "\tinterceptRavkav");
        // Instructions not listed here fall through with no action.
        switch (ins) {
            case (byte) 0x04 :
                interceptBlock();
                break;
            case (byte) 0xA4 :
                interceptSelect();
                break;
            case (byte) 0xB2 :
                interceptRead();
                break;
            case (byte) 0xDC :
                interceptWrite();
                break;
            case (byte) 0xE2 :
                interceptWriteEvent();
                break;
            case (byte) 0x8E :
                interceptCloseSession();
                break;
            case (byte) 0x8A :
                interceptAuthenticate();
                break;
        }
    }

    private void interceptAuthenticate() {
        RavKavLog.verbose("RavKavRemoteInterceptor", "\tinterceptAuth");
        // A failed authenticate leaves any existing recorder in place.
        if (active) {
            recorder = new ApduRecorder();
        }
    }

    private void interceptBlock() {
        RavKavLog.verbose("RavKavRemoteInterceptor", "\tinterceptBlock");
    }

    private void interceptSelect() {
        String msg;
        RavKavLog.verbose("RavKavRemoteInterceptor", "\tinterceptSelect");
        switch (p1) {
            case 0x04 :
                msg = "\t\tinterceptSelectApplication";
                break;
            case 0x02 :
                msg = "\t\tinterceptSelectBlock";
                break;
            default :
                return;
        }
        RavKavLog.verbose("RavKavRemoteInterceptor", msg);
    }

    private void interceptRead() {
        String msg;
        RavKavLog.verbose("RavKavRemoteInterceptor", "\tinterceptRead");
        switch (p2) {
            case 0x4c :
                msg = "\t\tread contract command at index" + recordIndex;
                break;
            case 0x44 :
                msg = "\t\tread event command at index" + recordIndex;
                break;
            case 0x3C :
                msg = "\t\tread environment command";
                break;
            // Case labels are compared with a signed byte, so 0xCC has to be written as -0x34. A
            // literal 0xCC does not fit in a byte and would not compile as a case here.
            case -0x34 : //0xCC
                msg = "\t\tread counters command";
                break;
            default :
                return;
        }
        RavKavLog.verbose("RavKavRemoteInterceptor", msg);
    }


    private void interceptWrite() {
        // p2 selects the file being written. For example, apdu 94 DC 03 4C with a 90 00 reply
        // reaches recordIndexedWrite(3), which adds an entry of type 0 with index 3.
        switch (p2) {
            case 0x3C :
                RavKavLog.debug("RavKavRemoteInterceptor", "\twrite environment command");
                recordListRead();
                break;
            case 0x4c :
                RavKavLog.debug("RavKavRemoteInterceptor", "\twrite contract command at:" + recordIndex);
                recordIndexedWrite(recordIndex);
                break;
            case -0x0c : //0xF4
                RavKavLog.debug("RavKavRemoteInterceptor", "\twrite contractList command");
                recordSingleWrite();
                break;
            case -0x14 : //0xEC
                RavKavLog.debug("RavKavRemoteInterceptor", "\twrite specialEvent command at:" + recordIndex);
                recordIndexedRead(recordIndex);
                break;
            case -0x34 : //0xCC
                RavKavLog.debug("RavKavRemoteInterceptor", "\twrite counters command");
                recordSingleRead();
                break;
            default :
                RavKavLog.verbose("RavKavRemoteInterceptor", "\twrite command at:" + recordIndex);
        }
    }

    /**
     * Inspects an APDU command together with its reply.
     *
     * @param apdu  the APDU command bytes
     * @param reply the reply buffer
     */
    public void intercept(byte[] apdu, GrowableByteBuffer reply) {
        RavKavLog.verbose("RavKavRemoteInterceptor", "intercept start");
        active = false;
        // Fewer than five bytes means there is no full header with a length byte, so nothing is
        // parsed.
        if (apdu == null || apdu.length < 5) {
            RavKavLog.verbose("RavKavRemoteInterceptor", "\tnot imperceptible");
            return;
        }
        cla = apdu[0];
        ins = apdu[1];
        p1 = apdu[2];
        recordIndex = p1;
        p2 = apdu[3];
        if (apdu.length > 5) {
            // apdu[4] is the data length and is read unsigned. The payload is copied only when
            // that many bytes follow the header: a length of 0x1D (29) needs at least 34 bytes in
            // total.
            int bytes = apdu[4] & 0xFF;
            if (bytes <= apdu.length - 5) {
                payload = Arrays.copyOfRange(apdu, 5, 5 + bytes);
                RavKavLog.verbose("RavKavRemoteInterceptor", "\tpayload:" + HexUtil.toHex(payload));
            }
        }
        // Only the last two reply bytes, the status word, decide success; any data before them is
        // ignored.
        if (reply != null && reply.length() >= 2) {
            byte[] replyArray = reply.toByteArray();
            byte[] status = new byte[] {
                    replyArray[replyArray.length - 2 ],
                    replyArray[replyArray.length - 1 ]	
            };
            if (java.util.Arrays.equals(StatusWords.SW_SUCCESS, status)) {
                active = true;
                RavKavLog.verbose("RavKavRemoteInterceptor", "\tintercept:apdu:result:success");
            }
        }
        // Class 0x94 is the only class routed by instruction. For any other class, only a select
        // (0xA4) is looked at, and it is only logged.
        if (this.cla == (byte) 0x94) {
            interceptRavkav();
        } else {
            RavKavLog.verbose("RavKavRemoteInterceptor", "\tgeneric command");
            if (this.ins == (byte) 0xA4) {
                interceptSelect();
            }
        }
        RavKavLog.verbose("RavKavRemoteInterceptor", "intercept end");
    }
}
