/*
 * Thin level-by-level wrappers over android.util.Log. String.valueOf logs a null message as the
 * text "null". e() writes an error under the fixed tag "LogUtil".
 */
package lib.mobile.framework.service.transport.util;

import android.util.Log;

/**
 * Tagged log lines of the transport layer, written to the Android log.
 */
public class LogUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        error("LogUtil", msg);
    }
}
