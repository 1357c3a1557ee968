/*
 * Prints each entry to standard output as "type tag message" and always returns 0.
 */
package co.evmetec.ravkavlib;

public class ConsoleLogger implements LogI {

    @Override
    public int println(int type, String tag, String message) {
        System.out.println(type + " " + tag + " " + message);
        return 0;
    }
}
