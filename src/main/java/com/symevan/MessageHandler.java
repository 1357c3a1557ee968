/*
 * Shows a rolling, newest-first log in a TextView, where each message becomes a timestamped line
 * placed above at most maxLines earlier lines.
 */
package com.symevan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class MessageHandler extends Handler {

  private static DateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm:ss");
  private StringBuffer log;
  private int maxLines;
  private TextView textView;

  public MessageHandler(TextView textView, int maxLines) {
    // Bound to the main looper, so handleMessage runs on the thread that may touch the TextView.
    super(Looper.getMainLooper());
    this.textView = textView;
    this.maxLines = maxLines;
    log = new StringBuffer();
  }

  @Override
  public void handleMessage(Message msg) {
    Date curDate = new Date();
    log.append(dateFormat.format(curDate)).append(":");
    log.append(msg.obj);
    String oldMessage = textView.getText().toString();
    if (oldMessage != null && !"".equals(oldMessage)) {
      String[] split = oldMessage.split("\r\n");
      if (split != null) {
        // Keeps only the first maxLines old lines: with maxLines 3 and five lines shown, the view
        // ends with the new line plus three old ones.
        for (int lineNum = 0; lineNum < maxLines && lineNum < split.length; lineNum++) {
          log.append("\r\n");
          log.append(split[lineNum]);
        }
      }
    }
    textView.setText(log.toString());
    log.setLength(0);
  }
}
