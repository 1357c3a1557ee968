/*
 * Simulates the POS wrapper; the factory picks it on other devices when the chat flag is on.
 * Printing-related calls only log, and the other operations do nothing. Lifecycle events create
 * and release a MediaPlayer for the error sound. The single-argument searchMagCard replays a fixed
 * script of one failed read followed by one card.
 */
package co.evmetec.sdk.poswrapper.topwise;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Pair;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import co.evmetec.sdk.R;
import co.evmetec.sdk.ReceiptConfig;
import co.evmetec.sdk.ReceiptData;
import co.evmetec.sdk.RequestConfig;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.poswrapper.common.CardData;
import co.evmetec.sdk.poswrapper.common.CardDataCallback;
import co.evmetec.sdk.ui.common.HOCrashManager;
import co.evmetec.sdk.ui.hoponui.RawAudioPlayer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class BluePOSWrapperMock extends BluePOSWrapperAbs {

    /**
     * Bound to the constructing thread's looper. It runs the scripted card events.
     */
    private final Handler handler = new Handler();

    /**
     * Held weakly so the wrapper does not keep the context alive. onCreate needs it to still be
     * present.
     */
    private final WeakReference<Context> contextRef;

    /**
     * Null until ON_CREATE loads the sound and after ON_DESTROY, so every playback checks it.
     */
    private MediaPlayer mediaPlayer;

    public BluePOSWrapperMock(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Nulling the player after release makes any scripted event still pending skip playback.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void blueDestroy() {
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void blueOnResume() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void onCreate() {
        final Context context = contextRef.get();
        try {
            // A load failure is logged and reported, and the mock then runs silently.
            mediaPlayer = RawAudioPlayer.createPlayer(context.getResources(), R.raw.rk_error_bip);
        } catch (IOException e) {
            SdkLog.warn(TAG, e);
            HOCrashManager.getInstance().logException(e);
        }
    }

    @Override
    public void onFullReceipt(RequestConfig requestConfig) {
        SdkLog.info(TAG, "printReceipt");
    }

    @Override
    public void onExtrasDone(List<Pair<String, String>> extras) {
        SdkLog.info(TAG, "printPairs");
    }

    @Override
    public void stopSearch() {
    }

    @Override
    public void searchMagCard(CardDataCallback callback, boolean once) {

    }

    @Override
    public void setCardStateListener(StateListener listener) {

    }

    @Override
    public void onCompactReceipt(ReceiptData receiptData) {

    }

    @Override
    public void onShortReceipt(ReceiptConfig receiptConfig) {

    }

    @Override
    public void onFullReceiptWithExtras(RequestConfig requestConfig, List<Pair<String, String>> extras) {
    }

    @Override
    public void installApp(String filename) {

    }

    @Override
    public void onExtras(List<Pair<String, String>> extras) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onCardDetected(int type) {

    }

    @Override
    public void searchMagCard(CardDataCallback callback) {
        handler.postDelayed(() -> {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            callback.onCardData(null);
        }, 1000);
        handler.postDelayed(() -> {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            CardData cardData = new CardData("5105105105105100", "19", "11");
            cardData.cardholderName = "unknown";
            callback.onCardData(cardData);
        }, 8000);
    }

    @Override
    public void onCompactReceiptDone(ReceiptData data) {

    }

    @Override
    public void stopDetection() {

    }

    public static final String TAG = "BluePOSWrapperMock";
}
