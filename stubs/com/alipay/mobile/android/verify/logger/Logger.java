// Stand-in for the Alipay/mPaaS face-verify SDK (com.alipay.mobile.android.verify): its log, written to the Android log.
package com.alipay.mobile.android.verify.logger;

import android.util.Log;

public final class Logger {
    private static final String TAG = "MPVerify";

    private Logger() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg == null ? "null" : msg);
    }
}
