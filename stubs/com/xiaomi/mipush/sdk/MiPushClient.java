// Stand-in for Xiaomi push's MiPushClient: the alias set for this device, kept in the app's preferences.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {
    private MiPushClient() {
    }

    public static void setAlias(Context context, String alias, String category) {
        if (context == null) return;
        context.getSharedPreferences("mipush", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
    }
}
