/*
 * Runnable that reports one fixed result and label to the settings' handler.
 */
package com.symevan;

class ResultSender implements Runnable {

  Settings settings;

  @Override
  public void run() {
    settings.handler.onResult("1b72", "type_80");
  }


}
