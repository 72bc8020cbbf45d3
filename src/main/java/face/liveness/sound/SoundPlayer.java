/*
 * Plays a resource once through MediaPlayer.create and releases the player when playback finishes.
 * The listener is called on completion, or at once when the context is null, resId is 0, or create
 * returns null.
 */
package face.liveness.sound;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 播放一段提示音，播完（或无法播放）时通知监听者
 */
public class SoundPlayer {
    public interface OnSoundCompleteListener {
        void onCompletion();
    }

    public static void play(Context context, int resId, OnSoundCompleteListener listener) {
        MediaPlayer player = resId == 0 || context == null ? null : MediaPlayer.create(context, resId);
        if (player == null) {
            if (listener != null) {
                listener.onCompletion();
            }
            return;
        }
        player.setOnCompletionListener(mp -> {
            mp.release();
            if (listener != null) {
                listener.onCompletion();
            }
        });
        player.start();
    }
}
