/*
 * Checks an operation name against the comma-separated blacklist, which is read again from
 * AppConfig on each call.
 */
package app.network.util;

import android.text.TextUtils;

import app.settings.AppConfig;

/** Operations kept off the dtn proxy: "dtn_blacklist" in AppConfig, comma-separated. */
public final class PlatformUtils {
    private PlatformUtils() {
    }

    public static boolean isBlacklisted(String operation) {
        String list = AppConfig.getConfigValue("dtn_blacklist");
        if (TextUtils.isEmpty(list) || TextUtils.isEmpty(operation)) {
            return false;
        }
        for (String op : list.split(",")) {
            // Entries are trimmed but the operation is not: the list "a, b" matches "b", while "
            // b" matches nothing.
            if (TextUtils.equals(op.trim(), operation)) {
                return true;
            }
        }
        return false;
    }
}
