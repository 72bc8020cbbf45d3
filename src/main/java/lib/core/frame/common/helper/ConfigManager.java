package lib.core.frame.common.helper;

import android.app.Application;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.core.util.security.SecurityParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.common.AppContext;
import app.common.ConfigStore;

/**
 * The platform state of the app: login state, user info and token, the server addresses, the app
 * key and the parameter security, and which plugins are switched on. Stored values live in
 * ConfigStore; what was never stored comes from the app's string resources (platform_url, app_key,
 * security_type, &lt;plugin&gt;_enable).
 */
public class ConfigManager {

    private static final String KEY_LOGIN = "config_login";
    private static final String KEY_USER_INFO = "config_userinfo";
    private static final String KEY_TOKEN = "config_token";
    private static final String KEY_PLATFORM_URL = "config_platform_rest_url";
    private static final String KEY_BUSINESS_URL = "business-rest-url";
    private static final String KEY_APP_KEY = "config_app_key";
    private static final String KEY_PLATFORM_TYPE = "config_platform_type";
    private static final String KEY_PLATFORM_VERSION = "config_platform_version";
    private static final String KEY_SECURITY_TYPE = "config_security_type";
    private static final String KEY_LOCAL_NOTIFY = "config_local_notify";
    private static final String KEY_MSG_ACCESS_CONTROL = "msg-access-control";

    private static volatile ConfigManager instance;

    private boolean mainActivityAlive = false;
    private String userPwd;
    private SecurityParam securityParam;
    private final Map<String, String> photoUrlCache = new HashMap<>();

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private static Application app() {
        return AppContext.getApplication();
    }

    /** The stored value, or the string resource of the same name when nothing was stored. */
    private static String storedOr(String key, String resourceName) {
        String value = ConfigStore.INSTANCE.getString(key);
        return TextUtils.isEmpty(value) ? getAppStringValueStatic(resourceName) : value;
    }

    private static String getAppStringValueStatic(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int id = ResManager.getStringInt(name);
        return id == 0 ? "" : app().getString(id);
    }

    // region login and user

    public boolean isLogin() {
        return "1".equals(ConfigStore.INSTANCE.getString(KEY_LOGIN));
    }

    public void setLogin(boolean login) {
        ConfigStore.INSTANCE.putString(KEY_LOGIN, login ? "1" : "0");
    }

    public JSONObject getUserInfo() {
        return parse(ConfigStore.INSTANCE.getString(KEY_USER_INFO));
    }

    public void setUserInfo(String userInfo) {
        ConfigStore.INSTANCE.putString(KEY_USER_INFO, userInfo);
    }

    public JSONObject getToken() {
        return parse(ConfigStore.INSTANCE.getString(KEY_TOKEN));
    }

    public void setToken(JSONObject token) {
        ConfigStore.INSTANCE.putString(KEY_TOKEN, token == null ? "" : token.toString());
    }

    public void clearToken() {
        ConfigStore.INSTANCE.remove(KEY_TOKEN);
    }

    /** Kept for the running session only; a password is never written to storage. */
    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public boolean isMainActivityAlive() {
        return mainActivityAlive;
    }

    public void setMainActivityAlive(boolean mainActivityAlive) {
        this.mainActivityAlive = mainActivityAlive;
    }

    public boolean isLocalNotifyEnable() {
        return !"0".equals(ConfigStore.INSTANCE.getString(KEY_LOCAL_NOTIFY));
    }

    public void setLocalNotifyEnable(boolean enable) {
        ConfigStore.INSTANCE.putString(KEY_LOCAL_NOTIFY, enable ? "1" : "0");
    }

    public boolean isMsgAccessControl() {
        return "1".equals(ConfigStore.INSTANCE.getString(KEY_MSG_ACCESS_CONTROL));
    }

    // endregion

    // region servers and app

    public String getPlatformRestUrl() {
        return storedOr(KEY_PLATFORM_URL, "platform_url");
    }

    public void setPlatformRestUrl(String url) {
        ConfigStore.INSTANCE.putString(KEY_PLATFORM_URL, url);
    }

    public String getBusinessRestUrl() {
        return ConfigStore.INSTANCE.getString(KEY_BUSINESS_URL);
    }

    public void setBusinessRestUrl(String url) {
        ConfigStore.INSTANCE.putString(KEY_BUSINESS_URL, url);
    }

    public String getAppKey() {
        return storedOr(KEY_APP_KEY, "app_key");
    }

    public void setAppKey(String appKey) {
        ConfigStore.INSTANCE.putString(KEY_APP_KEY, appKey);
    }

    public String getPlatformType() {
        return storedOr(KEY_PLATFORM_TYPE, "platform");
    }

    public void setPlatformType(String platformType) {
        ConfigStore.INSTANCE.putString(KEY_PLATFORM_TYPE, platformType);
    }

    public String getPlatformVersion() {
        return ConfigStore.INSTANCE.getString(KEY_PLATFORM_VERSION);
    }

    public void setPlatformVersion(String platformVersion) {
        ConfigStore.INSTANCE.putString(KEY_PLATFORM_VERSION, platformVersion);
    }

    /** Forgets the platform that the user chose, so the shipped one applies again. */
    public void clearPlatformConfig() {
        ConfigStore.INSTANCE.remove(KEY_PLATFORM_URL);
        ConfigStore.INSTANCE.remove(KEY_PLATFORM_TYPE);
        ConfigStore.INSTANCE.remove(KEY_PLATFORM_VERSION);
        ConfigStore.INSTANCE.remove(KEY_BUSINESS_URL);
    }

    /** Reads the platform parameters again from storage, dropping what this session cached. */
    public void initEMPParams() {
        securityParam = null;
        photoUrlCache.clear();
    }

    // endregion

    // region security

    public String getSecurityType() {
        return storedOr(KEY_SECURITY_TYPE, "security_type");
    }

    public void setSecurityType(String type) {
        ConfigStore.INSTANCE.putString(KEY_SECURITY_TYPE, type);
    }

    /** The set param, else one built from the security type with the app key (type 0 when none). */
    public SecurityParam getSecurityParam() {
        if (securityParam != null) {
            return securityParam;
        }
        int type;
        try {
            type = Integer.parseInt(getSecurityType());
        } catch (NumberFormatException e) {
            type = 0;
        }
        return new SecurityParam(type, new String[]{getAppKey()});
    }

    public void setSecurityParam(SecurityParam securityParam) {
        this.securityParam = securityParam;
    }

    public ParamsBean getParamsBean() {
        return new ParamsBean(getSecurityParam().getSecurityType() != 0);
    }

    /** The platform parameters that callers test. */
    public static class ParamsBean {
        private final boolean securityEnable;

        ParamsBean(boolean securityEnable) {
            this.securityEnable = securityEnable;
        }

        public boolean isSecurityEnable() {
            return securityEnable;
        }
    }

    // endregion

    // region plugins and app strings

    /** A plugin is on when its "&lt;name&gt;_enable" string is "1"; "a|b" asks whether any of them is. */
    public boolean pluginEnable(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        for (String one : name.split("\\|")) {
            if ("1".equals(getPluginConfigValue(one + "_enable"))) {
                return true;
            }
        }
        return false;
    }

    /** A stored plugin setting, else the string resource of the same name. */
    public String getPluginConfigValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return storedOr(key, key);
    }

    /** A stored setting (the network switches of app.network.config.ConfigKey), else the string resource. */
    public String getStringValue(String key) {
        return getPluginConfigValue(key);
    }

    public String getAppStringValue(String key) {
        return getAppStringValueStatic(key);
    }

    // endregion

    // region pictures

    public Map<String, String> getPhotoUrlCache() {
        return Collections.unmodifiableMap(photoUrlCache);
    }

    public void addPhotoUrlCache(String key, String url) {
        if (key != null && url != null) {
            photoUrlCache.put(key, url);
        }
    }

    /** A head picture path as a full address: relative paths are taken from the platform server. */
    public String convertHeadUrl(String headUrl) {
        if (TextUtils.isEmpty(headUrl) || URLUtil.isNetworkUrl(headUrl)) {
            return headUrl;
        }
        String base = getPlatformRestUrl();
        if (TextUtils.isEmpty(base)) {
            return headUrl;
        }
        if (base.endsWith("/") && headUrl.startsWith("/")) {
            return base + headUrl.substring(1);
        }
        return base.endsWith("/") || headUrl.startsWith("/") ? base + headUrl : base + "/" + headUrl;
    }

    public String getMyHeadUrl() {
        JSONObject userInfo = getUserInfo();
        String cached = photoUrlCache.get(userInfo.optString("userguid"));
        return cached != null ? cached : convertHeadUrl(userInfo.optString("photourl"));
    }

    public String getEMPImageUrl(String imgId) {
        return convertHeadUrl(imgId);
    }

    public String getV7EMPImageUrl(String imgId) {
        return convertHeadUrl(imgId);
    }

    // endregion

    private static JSONObject parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
