/*
 * Builds a MediaPlayer for a raw resource, routes it to the notification stream and starts
 * preparing it asynchronously. The player returned may not be prepared yet. The prepared listener
 * set here does nothing, so a caller that must know when playback can start has to install its
 * own.
 */
package co.evmetec.sdk.ui.hoponui;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class RawAudioPlayer {
    public static MediaPlayer createPlayer(Resources res, int rawResId) throws IOException, Resources.NotFoundException {
        MediaPlayer player = new MediaPlayer();
        player.reset();
        AssetFileDescriptor afd = res.openRawResourceFd(rawResId);
        try {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } finally {
            // Closing in finally releases the descriptor whether or not setDataSource throws.
            afd.close();
        }
        player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
            }
        });
        player.prepareAsync();
        return player;
    }
}
