/*
 * An enum of three constants, EXIT, IMAGES and LACK_PAPER, without fields.
 */
package com.symevan.enums;

public enum PrintStatus {
    EXIT, IMAGES, LACK_PAPER
}
