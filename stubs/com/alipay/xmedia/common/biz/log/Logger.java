// Stand-in for mPaaS xmedia (com.alipay.xmedia): a tagged logger writing to the Android log.
package com.alipay.xmedia.common.biz.log;

import android.util.Log;

public class Logger {
    private final String tag;
    private String module = "";
    private int level = Log.DEBUG;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public Logger setLogModule(String module) {
        this.module = module == null ? "" : module;
        return this;
    }

    public Logger setLogLevel(int level) {
        this.level = level;
        return this;
    }

    private String prefix() {
        return module.isEmpty() ? tag : module + "-" + tag;
    }

    public void d(String msg) {
        if (level <= Log.DEBUG) Log.d(prefix(), String.valueOf(msg));
    }

    public void e(String msg, Throwable t) {
        Log.e(prefix(), String.valueOf(msg), t);
    }

    public void e(Throwable t, String msg) {
        Log.e(prefix(), String.valueOf(msg), t);
    }

    public static void D(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
