/*
 * Empty subclass of SwipeHandler that adds no fields or behaviour of its own.
 */
package com.symevan.emv.nfc;

import com.symevan.SwipeHandler;

public class NFCEmvHandler extends SwipeHandler {

}
