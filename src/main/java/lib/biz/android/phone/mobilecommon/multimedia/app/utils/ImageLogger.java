package lib.biz.android.phone.mobilecommon.multimedia.app.utils;

import android.util.Log;

/**
 * Logger of the image pipeline: one instance a tag, writing to the Android log.
 */
public class ImageLogger {
    private final String tag;

    private ImageLogger(String tag) {
        this.tag = tag;
    }

    public static ImageLogger getLogger(String tag) {
        return new ImageLogger(tag);
    }

    public void debug(String msg) {
        Log.d(tag, msg);
    }

    public void info(String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
