/*
 * Static helpers wrapping IFrameApi endpoints. Each builds a small JSON object, turns it into a
 * string and posts it as the single params form field. The base url comes from getDefalutBaseUrl,
 * which falls back to the business rest url whenever the given url is empty; only getTips lets the
 * caller pass a different one. Every method returns null when RetrofitFactory yields no service,
 * and getTips and getModuleTips return an unexecuted Call instead of an Observable.
 */
package com.quaralia.app.restapi;

import android.text.TextUtils;

import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.google.gson.JsonObject;

import app.core.net.RetrofitFactory;
import lib.frame.bridge.log.LogMessage;
import log.core.Logger2;
import service.locator.ServiceLocator;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class FrameApiCall {
    /**
     * Looked up once at class load; supplies the app key and the business rest url.
     */
    private static ICommonInfoProvider sCommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);

    /**
     * Returns its argument unchanged and makes no network call.
     */
    public static Object echo(String date) {
        return date;
    }

    public static Observable<BaseData<Object>> tooManyRequestValidate(String key, String mode, String password) {
        IFrameApi NetApi = RetrofitFactory.getService(getDefalutBaseUrl(""), IFrameApi.class);
        if (NetApi == null)
            return null;

        JsonObject params = new JsonObject();

        params.addProperty("operationratelimituuid", key);
        params.addProperty("mode", mode);
        params.addProperty("password", password);

        // The app key goes out as the clientid header declared on the IFrameApi method, not inside
        // params.
        return NetApi.tooManyRequestValidate(sCommonInfoProvider.getAppKey(), params.toString());

    }

    public static Observable<BaseData<JsonObject>> sendShellSmsVerifyCode(String tel) {
        IFrameApi NetApi = RetrofitFactory.getService(getDefalutBaseUrl(""), IFrameApi.class);
        if (NetApi == null)
            return null;

        JsonObject params = new JsonObject();

        params.addProperty("phonenum", tel);

        return NetApi.sendShellSmsVerifyCode(params.toString());

    }

    public static Observable<BaseData<JsonObject>> updatePhoneNum(String pwd, String loginId, String smsCode) {
        IFrameApi NetApi = RetrofitFactory.getService(getDefalutBaseUrl(""), IFrameApi.class);
        if (NetApi == null)
            return null;

        JsonObject params = new JsonObject();

        params.addProperty("pwd", pwd);
        // The loginId argument is sent under the key mobile.
        params.addProperty("mobile", loginId);
        params.addProperty("verifycode", smsCode);

        return NetApi.updatePhoneNum(params.toString());

    }

    public static Observable<BaseData<JsonObject>> deleteGesturePassword() {
        IFrameApi NetApi = RetrofitFactory.getService(getDefalutBaseUrl(""), IFrameApi.class);
        if (NetApi == null)
            return null;

        JsonObject params = new JsonObject();
        // Sends an empty object, so the params field is "{}".
        return NetApi.deleteGesturePassword(params.toString());

    }

    public static Observable<BaseData<JsonObject>> uploadGesturePassword(String gesturePassword) {
        IFrameApi NetApi = RetrofitFactory.getService(getDefalutBaseUrl(""), IFrameApi.class);
        if (NetApi == null)
            return null;

        JsonObject params = new JsonObject();

        params.addProperty("gesturepassword", gesturePassword);

        return NetApi.uploadGesturePassword(params.toString());

    }

    public static Observable<BaseData<JsonObject>> checkEnableGesturePassword() {
        IFrameApi NetApi = RetrofitFactory.getService(getDefalutBaseUrl(""), IFrameApi.class);
        if (NetApi == null)
            return null;

        JsonObject params = new JsonObject();

        // Only this gesture-password call includes the app key in params.
        params.addProperty("appguid", sCommonInfoProvider.getAppKey());

        return NetApi.checkEnableGesturePassword(params.toString());

    }

    public static Observable<BaseData<JsonObject>> checkGesturePassword(String gesturePassword) {
        IFrameApi NetApi = RetrofitFactory.getService(getDefalutBaseUrl(""), IFrameApi.class);
        if (NetApi == null)
            return null;

        JsonObject params = new JsonObject();

        params.addProperty("gesturepassword", gesturePassword);

        return NetApi.checkGesturePassword(params.toString());

    }

    public static Observable<BaseData<JsonObject>> addMyApplication(String applicationId) {
        IFrameApi NetApi = RetrofitFactory.getService(getDefalutBaseUrl(""), IFrameApi.class);
        if (NetApi == null)
            return null;

        JsonObject params = new JsonObject();
        params.addProperty("applicationguid", applicationId);
        return NetApi.addMyApplication(params.toString());

    }

    public static Observable<BaseData<JsonObject>> delMyApplication(String applicationId) {
        IFrameApi NetApi = RetrofitFactory.getService(getDefalutBaseUrl(""), IFrameApi.class);
        if (NetApi == null)
            return null;

        JsonObject params = new JsonObject();
        params.addProperty("applicationguid", applicationId);
        return NetApi.delMyApplication(params.toString());

    }

    /**
     * Returns a raw Call rather than Observable, so the caller executes it and parses the body. An empty
     * url falls back to the business rest url.
     */
    public static Call<ResponseBody> getTips(String url, String params) {
        IFrameApi NetApi = RetrofitFactory.getService(getDefalutBaseUrl(url), IFrameApi.class);
        if (NetApi == null)
            return null;

        JsonObject jpar = new JsonObject();
        // The caller's string becomes the value of typestr, so it is escaped as a single string
        // rather than merged in as separate fields.
        jpar.addProperty("typestr", params);
        return NetApi.getTips(jpar.toString());

    }

    @Deprecated
    public static Call<ResponseBody> getModuleTips(String url) {
        IFrameApi NetApi = RetrofitFactory.getService(getDefalutBaseUrl(""), IFrameApi.class);
        if (NetApi == null)
            return null;
        // The argument is passed to a Retrofit @Url parameter. A relative value resolves against
        // the business rest url, and an absolute one replaces it.
        return NetApi.getModuleTips(url);

    }


    private static String getBaseUrl() {
        String baseUrl = sCommonInfoProvider.getPlatformRestUrl();
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }

        baseUrl += "mobileappmodule/";

        Logger2.log(new LogMessage("IAppCenterApiCall->getBaseUrl->" + baseUrl));
        return baseUrl;
    }

    /**
     * Replaces a null or empty url with the business rest url, then adds a trailing slash if one
     * is missing, for example "a/b" becomes "a/b/". If the business url is null, null is returned.
     */
    private static String getDefalutBaseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            url = sCommonInfoProvider.getBusinessRestUrl();
        }

        if (url != null && !url.endsWith("/")) {
            url += "/";
        }
        return url;
    }
}
