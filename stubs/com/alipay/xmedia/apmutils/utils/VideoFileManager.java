// Stand-in for mPaaS xmedia (com.alipay.xmedia): where a video of a local id is stored (the app cache dir).
package com.alipay.xmedia.apmutils.utils;

import android.content.Context;

import com.alipay.xmedia.common.biz.utils.AppUtils;

import java.io.File;

public final class VideoFileManager {
    private static final VideoFileManager INSTANCE = new VideoFileManager();

    public static VideoFileManager getInstance() {
        return INSTANCE;
    }

    public String generateVideoPath(String id) {
        Context context = AppUtils.getApplicationContext();
        File dir = new File(context == null ? new File(System.getProperty("java.io.tmpdir")) : context.getCacheDir(), "video");
        dir.mkdirs();
        return new File(dir, id + ".mp4").getAbsolutePath();
    }
}
