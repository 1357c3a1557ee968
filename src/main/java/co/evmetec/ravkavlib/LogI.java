/*
 * Logging sink taking a numeric type, tag and message; RavKavLog returns whatever the sink
 * returns.
 */
package co.evmetec.ravkavlib;

public interface LogI {
    int println(int type, String tag, String message);
}
