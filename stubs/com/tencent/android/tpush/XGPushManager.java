// Stand-in for Tencent TPNS (XG push): registration gives this install its device token (made once, then kept); unregistering drops it.
package com.tencent.android.tpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import java.util.UUID;

public final class XGPushManager {
    private static final String TOKEN = "token";

    private XGPushManager() {
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        if (context == null) {
            if (callback != null) callback.onFail(null, -1, "context is null");
            return;
        }
        // This stub makes the token locally and calls the callback at once on the caller's thread;
        // TPNS registers with its server and answers later, asynchronously.
        String token = XGPushConfig.prefs(context).getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            XGPushConfig.prefs(context).edit().putString(TOKEN, token).apply();
        }
        if (callback != null) callback.onSuccess(token, 0);
    }

    public static void unregisterPush(Context context, XGIOperateCallback callback) {
        if (context != null) XGPushConfig.prefs(context).edit().remove(TOKEN).apply();
        if (callback != null) callback.onSuccess(null, 0);
    }

    public static void createNotificationChannel(Context context, String channelId, String channelName,
                                                 boolean enableVibration, boolean enableLights, boolean enableSound, Uri soundUri) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(enableVibration);
        channel.enableLights(enableLights);
        if (!enableSound) channel.setSound(null, null);
        else if (soundUri != null) channel.setSound(soundUri, null);
        manager.createNotificationChannel(channel);
    }
}
