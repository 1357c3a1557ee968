package co.evmetec.sdk;

import android.util.Log;

/**
 * A facade class to provide a simple to use and enable/disable logging support a single switch
 */
public class SdkLog {
    /**
     * The master switch
     */
    public static boolean enabled;

    /**
     * (String tag, String message)
     * <p/>
     * Send a VERBOSE log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static int verbose(String tag, String message) {
        // enabled defaults to false, so nothing is logged until a caller turns it on; while it is
        // off, every method returns 0 without calling Log.
        if (!enabled) return 0;
        // Passes back the count Log returns, which is the number of bytes written.
        return Log.v(tag, message);
    }

    /**
     * (String tag, String message, Throwable tr)
     *
     * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static int verbose(String tag, String msg, Throwable tr) {
        if (!enabled) return 0;
        return Log.v(tag, msg, tr);
    }

    /**
     * (String tag, String message)
     *
     * @param tag
     * @param message
     * @see #verbose(String, String)
     */
    public static int debug(String tag, String message) {
        // The switch applies to every level. Debug output is dropped along with all the rest when
        // logging is off.
        if (!enabled) return 0;
        return Log.d(tag, message);
    }

    /**
     * (String tag, String message, Throwable tr)
     *
     * @param tag
     * @param msg
     * @param tr
     * @see #verbose(String, String, Throwable)
     */
    public static int debug(String tag, String msg, Throwable tr) {
        if (!enabled) return 0;
        return Log.d(tag, msg, tr);
    }

    /**
     * (String tag, String message)
     * <p/>
     * Send an INFO log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static int info(String tag, String message) {
        if (!enabled) return 0;
        return Log.i(tag, message);
    }

    /**
     * (String tag, String message, Throwable tr)
     *
     * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static int info(String tag, String msg, Throwable tr) {
        if (!enabled) return 0;
        return Log.i(tag, msg, tr);
    }

    /**
     * (String tag, String message)
     * <p/>
     * Send a WARN log message
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static int warn(String tag, String message) {
        if (!enabled) return 0;
        return Log.w(tag, message);
    }

    /**
     * (String tag, String message, Throwable tr)
     *
     * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static int warn(String tag, String msg, Throwable tr) {
        if (!enabled) return 0;
        return Log.w(tag, msg, tr);
    }

    /**
     * Logs only the throwable's stack trace, with no message text.
     */
    public static int warn(String tag, Throwable tr) {
        if (!enabled) return 0;
        return Log.w(tag, tr);
    }

    /**
     * (String tag, String message)
     * <p/>
     * Send an ERROR log message
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static int error(String tag, String message) {
        // Errors are suppressed as well when the switch is off; no level bypasses it.
        if (!enabled) return 0;
        return Log.e(tag, message);
    }

    /**
     * (String tag, String message, Throwable tr)
     *
     * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static int error(String tag, String msg, Throwable tr) {
        if (!enabled) return 0;
        return Log.e(tag, msg, tr);
    }

    /**
     * Logs only the throwable's stack trace, with no message text.
     */
    public static int debug(String tag, Throwable tr) {
        if (!enabled) return 0;
        return Log.d(tag, "", tr);
    }

    /**
     * Logs only the throwable's stack trace, with no message text.
     */
    public static int error(String tag, Throwable tr) {
        if (!enabled) return 0;
        return Log.e(tag, "", tr);
    }
}
