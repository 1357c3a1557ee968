/*
 * Plain holder pairing an integer code with a text label and a version number.
 */
package co.evmetec.sdk.database.entity;

public class CodeEntry {

    public int code;
    public String label;
    public int version;
}
