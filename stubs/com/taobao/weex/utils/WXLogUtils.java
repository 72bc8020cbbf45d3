// Stand-in for the Weex SDK (com.taobao.weex): forwards JS console logs to a watcher.
package com.taobao.weex.utils;

public final class WXLogUtils {
    private static JsLogWatcher jsLogWatcher;

    private WXLogUtils() {
    }

    public static void setJsLogWatcher(JsLogWatcher watcher) {
        jsLogWatcher = watcher;
    }

    public static void removeJsLogWatcher(JsLogWatcher watcher) {
        if (jsLogWatcher == watcher) jsLogWatcher = null;
    }

    public interface JsLogWatcher {
        void onJsLog(int level, String log);
    }
}
