/*
 * A single-method interface; implementers answer through isSkipBackPress whether a back press is
 * to be skipped.
 */
package co.evmetec.sdk;

public interface SkipBackPress {
    boolean isSkipBackPress();
}
