/*
 * Holds a read-only integer value and a public mark field.
 */
package co.evmetec.sdk.database.entity;

public class ValueHolder {

    private int value;

    public int mark;

    public int getValue() {
        return this.value;
    }
}
