/*
 * Hex-string prefixes that Settings puts at the front of transmitted commands.
 */
package com.symevan;

public final class Constants {

  public static String PREFIX_CARD_TYPE = "0101";
  public static String PREFIX_RESULT = "0154";
  public static String PREFIX_DATA = "0D01";
  public static String PREFIX_STATUS = "1101";

}
