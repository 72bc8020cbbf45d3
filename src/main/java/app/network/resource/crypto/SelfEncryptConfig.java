package app.network.resource.crypto;

import android.net.Uri;
import android.text.TextUtils;

import app.network.resource.HttpUrlRequest;
import app.settings.AppConfig;

/**
 * Settings of RPC body encryption (mgss), kept in AppConfig: the switch "rpc_self_encrypt", the
 * gateway hosts "rpc_encrypt_gw_whitelist" (comma-separated; empty means all) and the global mode
 * "rpc_encrypt_global" (encrypt unless a request opts out). Signing settings are shared by all
 * workers.
 */
public final class SelfEncryptConfig {
    public static boolean useSign;
    public static int signKeyVersion;

    private SelfEncryptConfig() {
    }

    public static boolean isSelfEncryptSwitchOn() {
        return "1".equals(AppConfig.getConfigValue("rpc_self_encrypt"));
    }

    public static boolean isNeedSelfEncrypt() {
        return isSelfEncryptSwitchOn();
    }

    public static boolean isInGwWhiteList(HttpUrlRequest request) {
        String list = AppConfig.getConfigValue("rpc_encrypt_gw_whitelist");
        if (TextUtils.isEmpty(list)) {
            return true;
        }
        String host = request == null ? null : Uri.parse(request.getUrl()).getHost();
        for (String h : list.split(",")) {
            if (TextUtils.equals(h.trim(), host)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDefaultGlobalCrypt() {
        return "1".equals(AppConfig.getConfigValue("rpc_encrypt_global"));
    }
}
