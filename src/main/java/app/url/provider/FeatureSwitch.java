package app.url.provider;

import app.settings.AppConfig;

/** Switches of the url builders, read from AppConfig. */
public final class FeatureSwitch {

    public static final String KEY_MDN_ENABLE = "mdn_url_enable";

    private FeatureSwitch() {
    }

    /** Mdn urls are built only when "mdn_url_enable" is "1". */
    public static boolean isMdnEnabled() {
        return "1".equals(AppConfig.getConfigValue(KEY_MDN_ENABLE));
    }
}
