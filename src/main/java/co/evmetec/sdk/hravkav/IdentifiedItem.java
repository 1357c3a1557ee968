/*
 * Lets an item be read back by its integer id and its name.
 */
package co.evmetec.sdk.hravkav;

public interface IdentifiedItem {
    int getId();
    String getName();
}
