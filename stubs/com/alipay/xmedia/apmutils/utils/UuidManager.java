// Stand-in for mPaaS xmedia (com.alipay.xmedia): this install's UUID, made once and kept in preferences.
package com.alipay.xmedia.apmutils.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.xmedia.common.biz.utils.AppUtils;

import java.util.UUID;

public final class UuidManager {
    private static final UuidManager INSTANCE = new UuidManager();
    private String uuid;

    public static UuidManager get() {
        return INSTANCE;
    }

    public synchronized String getUUID() {
        if (uuid != null) return uuid;
        Context context = AppUtils.getApplicationContext();
        SharedPreferences prefs = context == null ? null : context.getSharedPreferences("xmedia_uuid", Context.MODE_PRIVATE);
        uuid = prefs == null ? null : prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            if (prefs != null) prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
