/*
 * Carries an event's source object, integer type and string data; only the data can be read from
 * outside.
 */
package com.symevan;

public class SwipeEvent {

  public static int TYPE_TRACK = 0x02;
  public static int TYPE_ERROR = 0x06;
  private Object source;
  private int type;
  private String data;

  public SwipeEvent(Object source, int type, String data) {
    super();
    this.source = source;
    this.type = type;
    this.data = data;
  }

  public String getData() {
    return data;
  }

}
