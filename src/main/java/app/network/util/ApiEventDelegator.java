package app.network.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

/** The switches HttpWorker asks before it changes an RPC's link type. */
public final class ApiEventDelegator {
    /** The wallet app of the gateway's own domain (alipay.com). */
    private static final String TARGET_APP_ID = "com.eg.android.AlipayGphone";

    private ApiEventDelegator() {
    }

    /** A gray switch is on when its setting is "1" or "true"; unset means off. */
    public static boolean isGrayOn(Context context, String switchValue) {
        return !TextUtils.isEmpty(switchValue)
                && ("1".equals(switchValue.trim()) || "true".equalsIgnoreCase(switchValue.trim()));
    }

    public static boolean isTargetAppId(String appId) {
        return TextUtils.equals(TARGET_APP_ID, appId);
    }

    /** Debug output only for a debuggable build. */
    public static boolean isDebugEnabled(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
