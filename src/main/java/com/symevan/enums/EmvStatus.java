/*
 * An enum with two constants, OK and ERR, and no other members.
 */
package com.symevan.enums;

public enum EmvStatus {
    OK, ERR
}
