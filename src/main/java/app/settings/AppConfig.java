package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import app.common.AppContext;
import app.url.UrlUtils;

/**
 * App-wide settings: kept key/values (SharedPreferences "app_config") and the media download
 * settings derived from them.
 */
public class AppConfig {

    private static final String PREFS = "app_config";
    /** "0" switches afts urls off (django urls are built instead); anything else keeps them on. */
    public static final String KEY_BUILD_AFTS_URL = "afts_url_enable";
    public static final String KEY_AFTS_TOKEN_EXPIRE = "afts_token_expire";

    private static final AppConfig INSTANCE = new AppConfig();

    /** Lifetime in seconds of the tokens in afts urls. */
    public int aftsTokenExpireTime;

    private AppConfig() {
        aftsTokenExpireTime = 3600;
    }

    public static AppConfig getInstance() {
        String expire = getConfigValue(KEY_AFTS_TOKEN_EXPIRE);
        if (expire != null && expire.matches("\\d{1,9}")) {
            INSTANCE.aftsTokenExpireTime = Integer.parseInt(expire);
        }
        return INSTANCE;
    }

    public boolean checkBuildAftsUrl() {
        return !"0".equals(getConfigValue(KEY_BUILD_AFTS_URL));
    }

    public static DownloadConfig getDownloadConfig() {
        DownloadConfig config = new DownloadConfig();
        config.dlHttpsHost = Uri.parse(UrlUtils.getDownloadHost()).getHost();
        return config;
    }

    public static void setConfigValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getConfigValue(String key) {
        return prefs().getString(key, null);
    }

    private static SharedPreferences prefs() {
        return AppContext.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static class DownloadConfig {
        public String dlHttpsHost;
    }
}
