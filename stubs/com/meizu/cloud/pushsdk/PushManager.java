// Stand-in for Meizu push's PushManager: the alias subscribed for this device, kept in the app's preferences.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public final class PushManager {
    private PushManager() {
    }

    public static void subScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
        if (context == null) return;
        context.getSharedPreferences("meizu_push", Context.MODE_PRIVATE).edit()
                .putString("appId", appId).putString("pushId", pushId).putString("alias", alias).apply();
    }
}
