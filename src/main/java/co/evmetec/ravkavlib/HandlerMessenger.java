/*
 * Turns a bare message id into an Android Message via the wrapped Handler, with what set to the
 * id, and queues it for that Handler's thread.
 */
package co.evmetec.ravkavlib;

import android.os.Handler;

import co.evmetec.ravkavlib.core.MessageCallback;

public class HandlerMessenger implements MessageCallback {
    private final Handler handler;

    public HandlerMessenger(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void sendMessage(int messageId) {
        handler.sendMessage(handler.obtainMessage(messageId));
    }
}
