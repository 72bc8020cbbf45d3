/*
 * Builds the requests for the system, login and app-center calls. Each call asks api() for a fresh
 * ISystemApi instance based on getBaseUrl(), packs its arguments into a JsonObject and passes that
 * object's string form as the single request argument. The caller subscribes to the returned
 * Observable, or must handle null when no instance was made.
 */
package com.quaralia.app.restapi;

import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.google.gson.JsonObject;

import java.util.Map;

import app.common.AppContext;
import app.common.device.KeyboardUtil;
import app.core.net.RetrofitFactory;
import io.reactivex.Observable;
import service.locator.ServiceLocator;

/**
 * Calls for the system/, mobilelogin/ and appcenter/ endpoints of ISystemApi. Each returns null
 * when no API instance could be created.
 */
public class SystemApiCall {
    /**
     * Looked up once when the class loads and shared by every call; it supplies the app key and
     * the platform rest url.
     */
    private static final ICommonInfoProvider sCommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);

    /**
     * Asks the factory for the service on every call, so a changed platform rest url is picked up
     * on the next request.
     */
    private static ISystemApi api() {
        return RetrofitFactory.getService(getBaseUrl(), ISystemApi.class);
    }

    public static Observable<BaseData<JsonObject>> getTabList() {
        ISystemApi NetApi = api();
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        // The app key identifies which app's tabs the server returns.
        params.addProperty("appguid", sCommonInfoProvider.getAppKey());
        return NetApi.getTabList(params.toString());
    }

    public static Observable<BaseData<JsonObject>> getAppStartParams() {
        ISystemApi NetApi = api();
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        params.addProperty("appguid", sCommonInfoProvider.getAppKey());
        return NetApi.getAppStartParams(params.toString());
    }

    public static Observable<BaseData<JsonObject>> getAppQuickStart() {
        ISystemApi NetApi = api();
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        params.addProperty("appguid", sCommonInfoProvider.getAppKey());
        return NetApi.getAppQuickStart(params.toString());
    }

    /**
     * isPlatform tells the server whether the hot start comes from the platform app.
     */
    public static Observable<BaseData<JsonObject>> appHotStart(boolean isPlatform) {
        ISystemApi NetApi = api();
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        params.addProperty("appguid", sCommonInfoProvider.getAppKey());
        // The flag goes as the string "1" or "0", not as a JSON boolean.
        params.addProperty("isplatform", isPlatform ? "1" : "0");
        return NetApi.appHotStart(params.toString());
    }

    public static Observable<BaseData<JsonObject>> checkLoginId(String loginId) {
        ISystemApi NetApi = api();
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        // Only the login id is sent; no session data is added here.
        params.addProperty("loginid", loginId);
        return NetApi.checkLoginId(params.toString());
    }

    /**
     * The password must already be encrypted by the caller.
     */
    public static Observable<BaseData<JsonObject>> checkPassword(String password) {
        ISystemApi NetApi = api();
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        params.addProperty("password", password);
        return NetApi.checkPassword(params.toString());
    }

    public static Observable<BaseData<JsonObject>> getPortal(String modelCode, String type) {
        ISystemApi NetApi = api();
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        // Both arguments go into the body unchecked, under the keys the server expects.
        params.addProperty("modelcode", modelCode);
        params.addProperty("type", type);
        return NetApi.getPortal(params.toString());
    }

    public static Observable<BaseData<JsonObject>> getCardByProtalGuid(String portalGuid, String modelCode) {
        ISystemApi NetApi = api();
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        // Asks for the cards of one portal, filtered by the model code.
        params.addProperty("portalguid", portalGuid);
        params.addProperty("modelcode", modelCode);
        return NetApi.getCardByProtalGuid(params.toString());
    }

    public static Observable<BaseData<JsonObject>> getCardApplications(String portalGuid, String cardGuid) {
        ISystemApi NetApi = api();
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        // The card is named together with its portal, since both keys go into the body.
        params.addProperty("portalguid", portalGuid);
        params.addProperty("cardguid", cardGuid);
        return NetApi.getCardApplications(params.toString());
    }

    public static Observable<BaseData<JsonObject>> addApplication(String applicationGuid) {
        ISystemApi NetApi = api();
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        // addApplication and delApplication send the same body and differ only in the endpoint
        // they call.
        params.addProperty("applicationguid", applicationGuid);
        return NetApi.addMyApplication(params.toString());
    }

    public static Observable<BaseData<JsonObject>> delApplication(String applicationGuid) {
        ISystemApi NetApi = api();
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        params.addProperty("applicationguid", applicationGuid);
        return NetApi.delMyApplication(params.toString());
    }

    public static Observable<BaseData<Map<String, Object>>> getUserAuthCode(String appKey) {
        ISystemApi NetApi = api();
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        // The key sent is the one passed in, not this app's own key from the provider.
        params.addProperty("appkey", appKey);
        return NetApi.getUserAuthCode(params.toString());
    }

    /**
     * Sends an SMS code to the phone bound to loginId, or to phone when loginId is empty.
     */
    public static Observable<BaseData<JsonObject>> sendSmsCode(String loginId, String phone) {
        ISystemApi NetApi = api();
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        params.addProperty("loginid", loginId);
        // Both keys are always present; which one the server uses depends on whether loginid is
        // empty.
        params.addProperty("mobile", phone);
        return NetApi.sendSmsCode(params.toString());
    }

    /**
     * Trusts this device with the code shown on an already trusted device; the password must be
     * encrypted already.
     */
    public static Observable<BaseData<JsonObject>> addReliableByDeviceCode(String loginId, String password, String code) {
        ISystemApi NetApi = api();
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        params.addProperty("loginid", loginId);
        params.addProperty("password", password);
        params.addProperty("devicecode", code);
        // This device's id is added here, so the server knows which device to trust.
        params.addProperty("deviceid", KeyboardUtil.getDeviceId(AppContext.getApplication()));
        return NetApi.addReliableByDeviceCode(params.toString());
    }

    /**
     * Sets a new password for loginId after its SMS code was checked.
     */
    public static Observable<BaseData<JsonObject>> changePasswordBySms(String loginId, String smsCode, String newPassword) {
        ISystemApi NetApi = api();
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        params.addProperty("loginid", loginId);
        // The SMS code goes under the key "verifycode", not "smscode" as in smsLogin and
        // verifySms.
        params.addProperty("verifycode", smsCode);
        params.addProperty("newpassword", newPassword);
        return NetApi.changePasswordBySms(params.toString());
    }

    /**
     * Sets a new password for the signed-in user.
     */
    public static Observable<BaseData<JsonObject>> setPassword(String newPassword) {
        ISystemApi NetApi = api();
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        // Only the new password is sent, to the changePasswordBySmsV8 endpoint, with no login id
        // or code.
        params.addProperty("newpassword", newPassword);
        return NetApi.changePasswordBySmsV8(params.toString());
    }

    /**
     * Signs in with an SMS code, by login id or, when that is empty, by phone number.
     */
    public static Observable<BaseData<JsonObject>> smsLogin(String loginId, String phone, String smsCode) {
        ISystemApi NetApi = api();
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        params.addProperty("loginid", loginId);
        params.addProperty("mobile", phone);
        params.addProperty("smscode", smsCode);
        // Same body as sendSmsCode, plus the code the user typed.
        return NetApi.smsLogin(params.toString());
    }

    /**
     * Checks an SMS code of loginId; the answer carries a "code" that proves the check.
     */
    public static Observable<BaseData<JsonObject>> verifySms(String loginId, String smsCode) {
        ISystemApi NetApi = api();
        if (NetApi == null)
            return null;
        JsonObject params = new JsonObject();
        params.addProperty("loginid", loginId);
        params.addProperty("smscode", smsCode);
        // Returns the server's answer as it is; reading the "code" out of it is left to the
        // caller.
        return NetApi.verifySms(params.toString());
    }

    /**
     * The level above the platform rest url: ISystemApi paths carry their own service prefix.
     */
    private static String getBaseUrl() {
        // When there is no platform url this returns null, which is then handed to the factory.
        String url = sCommonInfoProvider.getPlatformRestUrl();
        if (url == null)
            return null;
        // Dropping the trailing slash first makes lastIndexOf find the slash before the last path
        // segment.
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        int last = url.lastIndexOf('/');
        if (last > url.indexOf("//") + 1) {
            url = url.substring(0, last);
        }
        return url + "/";
    }
}
