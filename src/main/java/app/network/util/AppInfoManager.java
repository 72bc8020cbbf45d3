package app.network.util;

import android.content.Context;

/** Who this app is to the gateway: its package name. */
public final class AppInfoManager {
    private static final AppInfoManager INSTANCE = new AppInfoManager();

    private AppInfoManager() {
    }

    public static AppInfoManager getInstance() {
        return INSTANCE;
    }

    public String getAppId(Context context) {
        return context == null ? "" : context.getPackageName();
    }
}
