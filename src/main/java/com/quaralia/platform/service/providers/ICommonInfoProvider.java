package com.quaralia.platform.service.providers;

import com.quaralia.core.util.security.SecurityParam;

import org.json.JSONObject;

import java.util.Map;

import service.api.Service2;

/**
 * Contract only. userInfo and token are non-null JSONObjects, so an implementation must return an
 * empty object rather than null when there is none. The nullable String properties may
 * legitimately be null.
 * <p>
 * Declared in Java so that callers may use either the property form (isLogin, userInfo) or the
 * accessor form (isLogin(), getUserInfo(), setLogin(..)), as both appear across the app.
 */
public interface ICommonInfoProvider extends Service2 {
    int getTaskId();

    void setTaskId(int taskId);

    boolean isLogin();

    void setLogin(boolean login);

    boolean isLocalNotifyEnable();

    void setLocalNotifyEnable(boolean enable);

    String getPlatformRestUrl();

    void setPlatformRestUrl(String platformRestUrl);

    String getBusinessRestUrl();

    void setBusinessRestUrl(String businessRestUrl);

    String getAppKey();

    void setAppKey(String appKey);

    JSONObject getUserInfo();

    JSONObject getToken();

    void setToken(JSONObject token);

    boolean isMainActivityAlive();

    void setMainActivityAlive(boolean mainActivityAlive);

    boolean isMsgAccessControl();

    SecurityParam getSecurityParam();

    void setSecurityParam(SecurityParam securityParam);

    String getSecurityType();

    void setSecurityType(String securityType);

    String getUserPwd();

    void setUserPwd(String userPwd);

    void setLoginState(boolean userLogin);

    void clearPlatformConfig();

    boolean pluginEnable(String pluginName);

    String getPluginConfigValue(String configName);

    String getAppStringValue(String stringName);

    String getOauthMobileAuthorize();

    String getOauthMobileAuthorizeUrl();

    String getPlatformType();

    void setPlatformType(String platformType);

    void clearToken();

    String[] getEjsAuthorizeDomains();

    String getPlatformVersion();

    void setPlatformVersion(String platformVersion);

    void setUserInfo(String userInfo);

    String convertHeadUrl(String headUrl);

    String getMyHeadUrl();

    void initEMPParams();

    String getEMPImageUrl(String url);

    String getV7EMPImageUrl(String url);

    void addPhotoUrlCache(String key, String url);

    Map<String, String> getPhotoUrlCache();

    void setPhotoUrlCache(Map<String, String> photoUrlCache);
}
