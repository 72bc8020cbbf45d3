package app.network;

import android.text.TextUtils;

import app.network.dtn.DtnConfig;
import app.network.dtn.DtnConfigHelper;
import app.network.util.DtnUtils;
import app.settings.AppConfig;

/** Network settings for resource tasks. */
public final class NetworkConfig {
    private NetworkConfig() {
    }

    /** The dtn proxy: switched on in its config and not failed too often. */
    public static boolean isDtnEnabled() {
        return DtnConfigHelper.isDtnAllowed(DtnConfig.getInstance())
                && DtnUtils.getFailureCount() < DtnUtils.MAX_FAILURES;
    }

    /** Operations in gray test ("dtn_gray_ops" in AppConfig, comma-separated) skip the proxy. */
    public static boolean isGrayOperation(String operation) {
        String list = AppConfig.getConfigValue("dtn_gray_ops");
        if (TextUtils.isEmpty(list) || TextUtils.isEmpty(operation)) {
            return false;
        }
        for (String op : list.split(",")) {
            if (TextUtils.equals(op.trim(), operation)) {
                return true;
            }
        }
        return false;
    }
}
