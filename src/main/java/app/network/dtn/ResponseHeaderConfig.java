/*
 * Reads the header names to log from a comma-separated AppConfig value, trimming each and dropping
 * blank entries; an unset value gives an empty list.
 */
package app.network.dtn;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppConfig;

/** Response headers that go into the task log: "log_header_keys" in AppConfig, comma-separated. */
public final class ResponseHeaderConfig {
    private ResponseHeaderConfig() {
    }

    public static List<String> getLogHeaderKeys(String url) {
        List<String> keys = new ArrayList<>();
        String value = AppConfig.getConfigValue("log_header_keys");
        if (!TextUtils.isEmpty(value)) {
            for (String k : value.split(",")) {
                // For " a , ,b" this keeps ["a", "b"].
                if (!k.trim().isEmpty()) {
                    keys.add(k.trim());
                }
            }
        }
        return keys;
    }
}
