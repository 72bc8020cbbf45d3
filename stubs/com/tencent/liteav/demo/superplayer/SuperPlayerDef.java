// Stand-in for Tencent's SuperPlayer (LiteAV demo player module): player modes and states.
package com.tencent.liteav.demo.superplayer;

public final class SuperPlayerDef {
    private SuperPlayerDef() {
    }

    public enum PlayerMode { WINDOW, FULLSCREEN, FLOAT }

    public enum PlayerState { PLAYING, PAUSE, LOADING, END }
}
