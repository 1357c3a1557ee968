/*
 * Static logging front end: each helper calls log, which drops the message unless enabled is true
 * and otherwise forwards it to the current LogI sink. Helpers fix the type by name (verbose 2,
 * debug 3, info 4, warn 5, error 6), and the Throwable variants append text from
 * getStackTraceString.
 */
package co.evmetec.ravkavlib;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public final class RavKavLog {
    /**
     * Shared by all callers; setLogger replaces it for every later call.
     */
    private static LogI logger = new ConsoleLogger();

    /**
     * Off by default, so every call returns 0 without output until something sets this to true.
     */
    public static boolean enabled = false;

    public static int log(int logLevel, int messageType, String tag, String message) {
        if (!enabled) {
            return 0;
        }
        return logger.println(messageType, tag, message);
    }


    public static int warnWithThrowable(String str, Throwable th){
        return log(0, 5, str, getStackTraceString(th));
    }

    public static int debugWithThrowable(String str, String message, Throwable th){
        // The message is followed by a newline and the trace; a null throwable leaves just the
        // message and a trailing newline.
        return log(0, 3, str, message+"\n"+getStackTraceString(th));
    }

    public static int warnWithStackTrace(String str, String message, Throwable th){
        return log(0, 5, str, message+"\n"+getStackTraceString(th));
    }

    public static  int debug(String tag, String message) {
        return log(0, 3, tag, message);
    }
    public static int warn(String tag, String message) {
        return log(0, 5, tag, message);
    }
    public static int info(String tag, String message) {
        return log(0, 4, tag, message);
    }
    public static int error(String tag, String message) {
        return log(0, 6, tag, message);
    }
    public static int verbose(String tag, String message) {
        return log(0, 2, tag, message);
    }
    public static String getStackTraceString(Throwable th) {
        if (th == null) {
            return "";
        }
        // Unknown-host failures are logged without a stack trace.
        for (Throwable t = th; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException) {
                return "";
            }
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        th.printStackTrace(pw);
        // Flushing makes sure all text written through pw is in sw before it is read.
        pw.flush();
        return sw.toString();
    }

    public static void setLogger(LogI logger) {
        RavKavLog.logger = logger;
    }
}
