// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): the SDK set up with the app id ("appid=..."), which must be given.
package com.iflytek.cloud;

import android.content.Context;

public final class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (params == null || !params.matches(".*appid=[^,]+.*")) return null;
        utility = new SpeechUtility(params);
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
