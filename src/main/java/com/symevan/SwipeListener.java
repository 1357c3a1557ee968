/*
 * Callbacks for swipe data and errors, card detection, EMV status and print status.
 */
package com.symevan;

import com.symevan.enums.CardDetected;
import com.symevan.enums.EmvStatus;
import com.symevan.enums.PrintStatus;

public interface SwipeListener {

  void onSwipeData(SwipeEvent e);

  void onCardDetected2(CardDetected cardDetected);

  void onEmvStatus(EmvStatus status);

  void onPrintStatus(PrintStatus printStatus);

  void onSwipeError(SwipeEvent e);

}
