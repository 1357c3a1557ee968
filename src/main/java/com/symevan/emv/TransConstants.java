/*
 * Declares an empty public class with no members or constants.
 */
package com.symevan.emv;

public class TransConstants {
}
