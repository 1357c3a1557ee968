/*
 * Bridges the ravkavlib LogI interface to SdkLog by mapping each Android log priority to the
 * SdkLog call of the same level.
 */
package co.evmetec.sdk;

import android.util.Log;

import co.evmetec.ravkavlib.LogI;

public class LogAdapter implements LogI {
    @Override
    public int println(int priority, String tag, String msg) {
        switch (priority) {
            case Log.DEBUG:
                return SdkLog.debug(tag, msg);
            case Log.INFO:
                return SdkLog.info(tag, msg);

            case Log.WARN:
                return SdkLog.warn(tag, msg);
            case Log.ERROR:
                return SdkLog.error(tag, msg);
            // Every other priority, such as VERBOSE or ASSERT, is logged at verbose level.
            default:
                return SdkLog.verbose(tag, msg);
        }
    }
}
