// Stand-in for the Junyu face engine's Log: writes to the Android log.
package com.jyface.so;

public final class Log {
    private Log() {
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg == null ? "null" : msg);
    }
}
