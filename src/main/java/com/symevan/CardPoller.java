/*
 * Polls the reader every 100 ms while the shared polling flag is set, trying three reads in a
 * fixed order and reporting the first that returns something as the detected card type before
 * clearing the flag; settings must be assigned before run.
 */
package com.symevan;

import com.symevan.enums.CardDetected;
import com.symevan.utils.HCBoolean;

class CardPoller implements Runnable {

  Settings settings;

  @Override
  public void run() {
    while (settings.polling) {
      try {
        if (HCBoolean.isEmpty(settings.readWithRetry())) {
          if (HCBoolean.isEmpty(settings.readVersion())) {
            if (!HCBoolean.isEmpty(settings.readStatus())) {
              settings.polling = false;
              settings.handler.onCardDetected(CardDetected.NFC_M1);
            }
          } else {
            settings.polling = false;
            settings.handler.onCardDetected(CardDetected.NFC_TYPEB);
          }
        } else {
          settings.polling = false;
          settings.handler.onCardDetected(CardDetected.NFC_TYPEA);
        }
        Thread.sleep(100);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

}
