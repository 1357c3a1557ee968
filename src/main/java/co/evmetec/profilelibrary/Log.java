/*
 * Wraps android.util.Log so that every level stays silent until enableLog is set to true. Each
 * method then forwards its arguments unchanged and returns the platform's result. When disabled,
 * it returns 0 without calling the platform logger. Message strings are still built by callers
 * either way.
 */
package co.evmetec.profilelibrary;

public class Log {
    /**
     * Shared by all threads without synchronization, so a change made on one thread is not
     * guaranteed to be seen at once on others.
     */
    public static boolean enableLog = false;

    /**
     * When enabled, returns the number of bytes android.util.Log reports as written. When
     * disabled, returns 0.
     */
    public static int v(String tag, String msg) {
        if (!enableLog)
            return 0;
        return android.util.Log.v(tag, msg);
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (!enableLog)
            return 0;
        return android.util.Log.v(tag, msg, tr);
    }

    public static int d(String tag, String msg) {
        if (!enableLog)
            return 0;
        return android.util.Log.d(tag, msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (!enableLog)
            return 0;
        return android.util.Log.d(tag, msg, tr);
    }

    public static int i(String tag, String msg) {
        if (!enableLog)
            return 0;
        return android.util.Log.i(tag, msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (!enableLog)
            return 0;
        return android.util.Log.i(tag, msg, tr);
    }

    public static int w(String tag, String msg) {
        if (!enableLog)
            return 0;
        return android.util.Log.w(tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (!enableLog)
            return 0;
        return android.util.Log.w(tag, msg, tr);
    }


    /**
     * Logs the throwable under the tag with no separate message.
     */
    public static int w(String tag, Throwable tr) {
        if (!enableLog)
            return 0;
        return android.util.Log.w(tag, tr);
    }

    public static int e(String tag, String msg) {
        if (!enableLog)
            return 0;
        return android.util.Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (!enableLog)
            return 0;
        return android.util.Log.e(tag, msg, tr);
    }
}
