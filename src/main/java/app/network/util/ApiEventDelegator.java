package app.network.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;

/** The switches HttpWorker asks before it changes an RPC's link type, and the transport's URL and error helpers. */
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

    /** The host of a URL, or the text itself when it has no scheme (a bare host). */
    public static String extractHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String host = Uri.parse(url).getHost();
        return TextUtils.isEmpty(host) ? url : host;
    }

    /** The gateway's own domain (alipay.com), whose session cookie governs cookie resets. */
    public static boolean isSpecialDomain(String domain) {
        return !TextUtils.isEmpty(domain) && (domain.equals("alipay.com") || domain.endsWith(".alipay.com"));
    }

    /** The innermost cause of an error, the error itself when it has none. */
    public static Throwable getRootCause(Throwable e) {
        Throwable cause = e;
        while (cause != null && cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }
}
