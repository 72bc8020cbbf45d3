// Stand-in for Tencent TPNS (XG push): push settings, kept in the app's preferences. No vendor channel registers here, so there is no
// other vendor token.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public final class XGPushConfig {
    static final String PREFS = "xg_push_config";

    private XGPushConfig() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        if (context != null) prefs(context).edit().putString(key, value).apply();
    }

    private static void put(Context context, String key, boolean value) {
        if (context != null) prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void enableDebug(Context context, boolean debug) {
        put(context, "debug", debug);
    }

    /**
     * The flag is dropped in this stub; in TPNS it turns on debug output for the Huawei channel.
     */
    public static void setHuaweiDebug(boolean debug) {
    }

    public static void enablePullUpOtherApp(Context context, boolean enable) {
        put(context, "pullUpOtherApp", enable);
    }

    public static void enableOtherPush(Context context, boolean enable) {
        put(context, "otherPush", enable);
    }

    public static void enableAutoStart(Context context, boolean enable) {
        put(context, "autoStart", enable);
    }

    public static void setMiPushAppId(Context context, String appId) {
        put(context, "miAppId", appId);
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        put(context, "miAppKey", appKey);
    }

    public static void setMzPushAppId(Context context, String appId) {
        put(context, "mzAppId", appId);
    }

    public static void setMzPushAppKey(Context context, String appKey) {
        put(context, "mzAppKey", appKey);
    }

    public static void setOppoPushAppId(Context context, String appId) {
        put(context, "oppoAppId", appId);
    }

    public static void setOppoPushAppKey(Context context, String appKey) {
        put(context, "oppoAppKey", appKey);
    }

    public static String getOtherPushToken(Context context) {
        return null;
    }
}
