/*
 * Turns messages handled on the main looper into connection and progress callbacks, so listeners
 * run on the main thread. A reset message silently clears the connected flag, and the next other
 * message sets it again and tells the connection listener true, once per reset; the listener is
 * only ever given true. Every other code is reported as progress equal to the code divided by
 * five.
 */
package co.evmetec.sdk.poswrapper.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class CardReaderHandler extends Handler {
    private ProgressCallback progressListener;
    private ConnectionCallback connectionListener;
    private boolean connected;

    public CardReaderHandler() {
        super(Looper.getMainLooper());
    }

    public void setProgressListener(ProgressCallback callback) {
        progressListener = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // -2 resets the connected state; any other value is a progress step
        if (msg.what == -2) {
            connected = false;
            return;
        }

        if (!connected) {
            connected = true;
            if (connectionListener != null)
                connectionListener.onConnectionChanged(true);
        }

        if (progressListener != null)
            progressListener.onProgress(msg.what / 5f);
    }

    public void setConnectionListener(ConnectionCallback callback) {
        connectionListener = callback;
    }
}
