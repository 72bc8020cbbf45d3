// Stand-in for Tencent's SuperPlayer (LiteAV demo player module): a player view on android.widget.VideoView that plays a model's URL, with window/float/fullscreen
// modes and the window player's two item buttons.
package com.tencent.liteav.demo.superplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class SuperPlayerView extends FrameLayout {
    public final WindowPlayer mWindowPlayer = new WindowPlayer();
    private final VideoView videoView;
    private SuperPlayerDef.PlayerMode playerMode = SuperPlayerDef.PlayerMode.WINDOW;
    private SuperPlayerDef.PlayerState playerState = SuperPlayerDef.PlayerState.END;
    private OnSuperPlayerViewCallback callback;

    public SuperPlayerView(Context context) {
        this(context, null);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(mp -> playerState = SuperPlayerDef.PlayerState.PLAYING);
        videoView.setOnCompletionListener(mp -> playerState = SuperPlayerDef.PlayerState.END);
        videoView.setOnErrorListener((mp, what, extra) -> {
            playerState = SuperPlayerDef.PlayerState.END;
            return true;
        });
    }

    public void playWithModel(SuperPlayerModel model) {
        if (model == null || model.url == null || model.url.isEmpty()) return;
        playerState = SuperPlayerDef.PlayerState.LOADING;
        videoView.setVideoPath(model.url);
        videoView.start();
    }

    /** Plays the stream at url. */
    public void play(String url) {
        if (url == null || url.isEmpty()) return;
        playerState = SuperPlayerDef.PlayerState.LOADING;
        videoView.setVideoPath(url);
        videoView.start();
    }

    /** Stops playback and lets the player's resources go. */
    public void release() {
        videoView.stopPlayback();
        playerState = SuperPlayerDef.PlayerState.END;
    }

    public void onResume() {
        if (playerState == SuperPlayerDef.PlayerState.PAUSE) {
            videoView.start();
            playerState = SuperPlayerDef.PlayerState.PLAYING;
        }
    }

    public void onPause() {
        if (playerState == SuperPlayerDef.PlayerState.PLAYING || playerState == SuperPlayerDef.PlayerState.LOADING) {
            videoView.pause();
            playerState = SuperPlayerDef.PlayerState.PAUSE;
        }
    }

    public void resetPlayer() {
        videoView.stopPlayback();
        playerState = SuperPlayerDef.PlayerState.END;
        playerMode = SuperPlayerDef.PlayerMode.WINDOW;
    }

    public void showPlayer() {
        videoView.setVisibility(VISIBLE);
    }

    public void hidePlayer() {
        videoView.setVisibility(GONE);
    }

    public SuperPlayerDef.PlayerMode getPlayerMode() {
        return playerMode;
    }

    public SuperPlayerDef.PlayerState getPlayerState() {
        return playerState;
    }

    public void switchPlayMode(SuperPlayerDef.PlayerMode mode) {
        // Only the mode and the callbacks change here; the demo player also rearranges its views,
        // going fullscreen or into a floating window.
        if (mode == playerMode) return;
        SuperPlayerDef.PlayerMode old = playerMode;
        playerMode = mode;
        if (callback == null) return;
        if (mode == SuperPlayerDef.PlayerMode.FULLSCREEN) callback.onStartFullScreenPlay();
        else if (old == SuperPlayerDef.PlayerMode.FULLSCREEN) callback.onStopFullScreenPlay();
        if (mode == SuperPlayerDef.PlayerMode.FLOAT) callback.onStartFloatWindowPlay();
    }

    public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) {
        this.callback = callback;
    }

    /**
     * This stub calls only the first three methods; onClickFloatCloseBtn and
     * onClickSmallReturnBtn, which the demo fires from its float-window close and window-mode back
     * buttons, are never called.
     */
    public interface OnSuperPlayerViewCallback {
        void onStartFullScreenPlay();

        void onStopFullScreenPlay();

        void onStartFloatWindowPlay();

        void onClickFloatCloseBtn();

        void onClickSmallReturnBtn();
    }

    public static class WindowPlayer {
        private OnItemClickLitener itemListener;
        private OnItemClickLitener itemListener1;

        public void setOnItemClickLitener(OnItemClickLitener listener) {
            itemListener = listener;
        }

        public void setOnItemClickLitener1(OnItemClickLitener listener) {
            itemListener1 = listener;
        }

        public interface OnItemClickLitener {
            void onItemClick();
        }
    }
}
