package app.network.util;

import app.settings.AppConfig;

/** Whether the national-standard (GM) crypto gateway is in use: "gm_enable" = "1" in AppConfig. */
public final class GmUtils {
    private GmUtils() {
    }

    public static boolean isGmEnabled() {
        return "1".equals(AppConfig.getConfigValue("gm_enable"));
    }
}
