/*
 * Checks operation names against the comma-separated "ipc_error_apis" value in AppConfig, read
 * afresh on each call; an unset value counts as an empty list.
 */
package app.network.ipc;

import android.text.TextUtils;

import app.settings.AppConfig;

/**
 * Operations whose IPC calls failed, as listed (comma-separated) under "ipc_error_apis" in
 * AppConfig.
 */
public final class IpcErrorChecker {
    private IpcErrorChecker() {
    }

    private static String list() {
        String value = AppConfig.getConfigValue("ipc_error_apis");
        return value == null ? "" : value;
    }

    public static boolean isBlackListed(String operation) {
        if (TextUtils.isEmpty(operation)) {
            return false;
        }
        for (String api : list().split(",")) {
            // Entries are trimmed and matched exactly, so "a, b" lists "b"; a null or empty
            // operation never matches.
            if (TextUtils.equals(api.trim(), operation)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasIpcError() {
        return !TextUtils.isEmpty(list().trim());
    }
}
