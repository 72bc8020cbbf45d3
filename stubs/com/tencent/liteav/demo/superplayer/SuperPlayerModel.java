// Stand-in for Tencent's SuperPlayer (LiteAV demo player module): what to play.
package com.tencent.liteav.demo.superplayer;

public class SuperPlayerModel {
    public String url = "";
    public String title = "";
}
