/*
 * Builds Retrofit calls for the mobile backend. Each public method picks a base URL derived from
 * the common info provider, creates an IBztApi (or SoaApi) service through RetrofitFactory, and
 * packs its arguments into a JSON object. It returns the call unsent, with the JSON text as its
 * body; callers must execute or enqueue it themselves. State shared across methods is the static
 * provider field and a static Gson, while area code, autotest flag and SOA version are read from
 * ConfigStore at each call, so config changes affect later requests. A null return means the
 * factory produced no service.
 */
package com.quaralia.app.project.restapi;

import app.core.net.RetrofitFactory;

import app.common.AppContext;

import android.text.TextUtils;

import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.sso.bean.SsoConfigBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.runtime.product.ProductInfoAccessor;
import app.util.AppHelper;
import app.common.ConfigStore;
import com.quaralia.platform.service.providers.ISecurityProvider;
import service.locator.ServiceLocator;
import app.common.device.DeviceInfo;
import service.locator.ProviderLocator;
import lib.common.soa.api.SoaApi;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

public class BztApiCall {
    /**
     * Resolved once when the class loads, so the provider must be registered before any member
     * here is first used; URL helpers, user info, tokens and the security parameter all come from
     * it.
     */
    private static final ICommonInfoProvider mCommonInfoProvider = ProviderLocator.getProvider(ICommonInfoProvider.class);

    /**
     * Appends the certificate path straight onto the business URL, so that URL must already end
     * with a separator: "x/rest/" gives "x/rest/mcert/app/". Retrofit base URLs must end in "/",
     * which the trailing check keeps.
     */
    private static String getDefalutBaseUrl() {
        String url = mCommonInfoProvider.getBusinessRestUrl() + "mcert/app/";
        if (!url.endsWith("/")) {
            url += "/";
        }
        return url;
    }

    /**
     * Here the separator is ensured before the suffix, so both "x/rest" and "x/rest/" give
     * "x/rest/mobilelogin/".
     */
    private static String getOAuthUrl() {
        String url = mCommonInfoProvider.getPlatformRestUrl();
        if (!url.endsWith("/")) {
            url += "/";
        }
        url += "mobilelogin/";
        return url;
    }

    /**
     * Cuts the URL just after the first "/rest" and then adds "/frame/": for "x/rest/biz/",
     * indexOf gives 1, plus 5 is 6, substring(0, 6) is "x/rest", and the result is
     * "x/rest/frame/". A URL without "/rest" keeps its full text and gets "/frame/" appended as
     * is.
     */
    private static String getBusinessFrameUrl() {
        String businessUrl = mCommonInfoProvider.getBusinessRestUrl();
        if (!TextUtils.isEmpty(businessUrl) && businessUrl.contains("/rest")) {
            businessUrl = businessUrl.substring(0, businessUrl.indexOf("/rest") + 5);
        }
        businessUrl = businessUrl.concat("/frame/");
        return businessUrl;
    }


    /**
     * Uses the "user/" sub-path, so the endpoint resolves to ".../mcert/app/user/modifypwd";
     * optString yields an empty login id when the current user info has none.
     */
    public static Call<ResponseBody> editPassWord(String setType, String oldPwd, String newPwd) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl() + "user/",
                IBztApi.class);
        // A null service means no request is built and null is returned; every factory method here
        // follows this, so callers must null-check before executing.
        if (api == null) return null;
        JsonObject obj = new JsonObject();
        obj.addProperty("settype", setType);
        obj.addProperty("loginid", mCommonInfoProvider.getUserInfo().optString("loginid"));
        obj.addProperty("prepwd", oldPwd);
        obj.addProperty("newpwd", newPwd);
        obj.addProperty("encrypttype", "1");
        return api.editPassWord(obj.toString());
    }

    /**
     * The area code is read from the config store on every call rather than cached, and "testcode"
     * is always sent empty.
     */
    public static Call<ResponseBody> selectUnitOrg(String groupGuid) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl(),
                IBztApi.class);
        if (api == null) return null;
        JsonObject obj = new JsonObject();
        obj.addProperty("groupguid", groupGuid);
        obj.addProperty("testcode", "");
        obj.addProperty("areacode", ConfigStore.INSTANCE.getString("ejs_areacode"));
        return api.selectUnitOrg(obj.toString());
    }

    public static Call<ResponseBody> getplatform(double longitude, double latitude) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl(),
                IBztApi.class);
        if (api == null) return null;
        JsonObject object = new JsonObject();
        // Coordinates go in as JSON numbers, not strings.
        object.addProperty("longitude", longitude);
        object.addProperty("latitude", latitude);
        return api.getplatform(object.toString());
    }

    public static Call<ResponseBody> getnearestplatforms(double longitude, double latitude, int limit) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl(),
                IBztApi.class);
        if (api == null) return null;
        JsonObject object = new JsonObject();
        object.addProperty("longitude", longitude);
        object.addProperty("latitude", latitude);
        // The limit is passed through unchecked; any bounds are left to the server.
        object.addProperty("limit", limit);
        return api.getnearestplatforms(object.toString());
    }

    public static Call<ResponseBody> selectplatform(String platformcode) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl(),
                IBztApi.class);
        if (api == null) return null;
        JsonObject object = new JsonObject();
        object.addProperty("platformcode", platformcode);
        return api.selectplatform(object.toString());
    }

    public static Call<ResponseBody> getCertlist() {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl(),
                IBztApi.class);
        if (api == null) return null;
        JsonObject object = new JsonObject();
        object.addProperty("certstatus", "1");
        object.addProperty("areacode", ConfigStore.INSTANCE.getString("ejs_areacode"));
        return api.getCertlist(object.toString());
    }

    public static Call<ResponseBody> getUndealMessageNum() {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl(),
                IBztApi.class);
        if (api == null) return null;
        JsonObject obj = new JsonObject();
        obj.addProperty("devicenumber", DeviceInfo.INSTANCE.getDeviceId());
        return api.getUndealMessageNum(obj.toString());
    }

    /**
     * The token is placed in a nested object that is serialized to text, so "extvalue" arrives as
     * a quoted string such as "{\"cmcclogintoken\":\"t\"}" rather than as an object; login id and
     * token are sent blank.
     */
    public static Call<ResponseBody> getUserInfoToEmp(String cmccToken) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl(),
                IBztApi.class);
        if (api == null) return null;
        JsonObject paramJson = new JsonObject();
        JsonObject extValue = new JsonObject();
        paramJson.addProperty("loginid", "");
        paramJson.addProperty("token", "");
        extValue.addProperty("cmcclogintoken", cmccToken);
        paramJson.addProperty("extvalue", String.valueOf(extValue));
        return api.getUserInfoToEmp(paramJson.toString());
    }

    public static Call<ResponseBody> getMainpageInfo() {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl(),
                IBztApi.class);
        if (api == null) return null;
        JsonObject object = new JsonObject();
        object.addProperty("areacode", ConfigStore.INSTANCE.getString("ejs_areacode"));
        return api.getMainpageInfo(object.toString());
    }

    public static Call<ResponseBody> getHelpInfo(String helpType, String tag) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl() + "common/",
                IBztApi.class);
        if (api == null) return null;
        JsonObject object = new JsonObject();
        object.addProperty("type", helpType);
        object.addProperty("tag", tag);
        object.addProperty("areacode", ConfigStore.INSTANCE.getString("ejs_areacode"));
        return api.getHelpInfo(object.toString());
    }

    public static Call<ResponseBody> getApplicationList() {
        // String.replace swaps the path segment, turning "x/rest/mcert/app/" into
        // "x/rest/mcert/v4/"; the other v4 endpoints in this class build their base the same way.
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl().replace("mcert/app/", "mcert/v4/"),
                IBztApi.class);
        if (api == null) return null;
        JsonObject object = new JsonObject();
        object.addProperty("applicationclass", 1);
        return api.getApplicationList(object.toString());
    }

    public static Call<ResponseBody> getHomePageReminder() {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl().replace("mcert/app/", "mcert/v4/"),
                IBztApi.class);
        if (api == null) return null;
        JsonObject object = new JsonObject();
        // An empty object still serializes to "{}", so the "params" field is always present.
        return api.getHomePageReminder(object.toString());
    }

    public static Call<ResponseBody> getSelectedUnitOrg(double longtitude, double latitude) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl().replace("mcert/app/", "mcert/v4/"),
                IBztApi.class);
        if (api == null) return null;
        JsonObject object = new JsonObject();
        object.addProperty("longitude", longtitude);
        object.addProperty("latitude", latitude);
        return api.getSelectedUnitOrg(object.toString());
    }

    /**
     * Resolves to ".../mcert/app/cert/getcertcount" on the default base.
     */
    public static Call<ResponseBody> getCertCount(String platformCode) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl(),
                IBztApi.class);
        if (api == null) return null;
        JsonObject obj = new JsonObject();
        obj.addProperty("platformcode", platformCode);
        return api.getCertCount(obj.toString());
    }

    /**
     * Built on the "common/" sub-path, so "genverifycode" resolves beneath it.
     */
    public static Call<ResponseBody> genVerifyCode() {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl() + "common/",
                IBztApi.class);
        if (api == null) return null;
        JsonObject obj = new JsonObject();
        return api.genVerifyCode(obj.toString());
    }

    public static Call<ResponseBody> checkAgreement(String infoTag) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl(),
                IBztApi.class);
        if (api == null) return null;
        JsonObject object = new JsonObject();
        object.addProperty("areacode", ConfigStore.INSTANCE.getString("ejs_areacode"));
        object.addProperty("infotag", infoTag);
        return api.checkAgreement(object.toString());
    }

    /**
     * Sends back the tag and version the user consented to, scoped by the configured area code.
     */
    public static Call<ResponseBody> consentAgreement(String infoTag, String infoVersion) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl(),
                IBztApi.class);
        if (api == null) return null;
        JsonObject object = new JsonObject();
        object.addProperty("areacode", ConfigStore.INSTANCE.getString("ejs_areacode"));
        object.addProperty("infotag", infoTag);
        object.addProperty("infoversion", infoVersion);
        return api.consentAgreement(object.toString());
    }

    public static Call<ResponseBody> recordAppVisitLog(String appGuid, String appName, String appType) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl().replace("mcert/app/", "mcert/v4/"),
                IBztApi.class);
        if (api == null) return null;
        JsonObject object = new JsonObject();
        object.addProperty("appguid", appGuid);
        object.addProperty("appname", appName);
        object.addProperty("apptype", appType);
        return api.recordAppVisitLog(object.toString());
    }

    public static Call<ResponseBody> setDeviceNum(String deviceNum) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl().replace("mcert/app/", "mcert/v4/"),
                IBztApi.class);
        if (api == null) return null;
        JsonObject object = new JsonObject();
        object.addProperty("devicenum", deviceNum);
        return api.setDeviceNum(object.toString());
    }

    public static Call<ResponseBody> getAdInfo(String adCode) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl(),
                IBztApi.class);
        if (api == null) return null;
        // The single ad code is wrapped in a one-element JSON array, e.g. "adcode":["a1"].
        JsonArray adcode = new JsonArray();
        adcode.add(adCode);
        JsonObject object = new JsonObject();
        object.add("adcode", adcode);
        object.addProperty("areacode", ConfigStore.INSTANCE.getString("ejs_areacode"));
        return api.getAdInfo(object.toString());
    }

    public static Call<ResponseBody> getUserInfo() {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl(),
                IBztApi.class);
        if (api == null) return null;
        JsonObject obj = new JsonObject();
        obj.addProperty("devicenumber", DeviceInfo.INSTANCE.getDeviceId());
        return api.getUserInfo(obj.toString());
    }

    /**
     * Uses the default base, so the interface path "common/checkvcode" supplies the common segment
     * itself.
     */
    public static Call<ResponseBody> checkVcode(String vcodeType, String verifycod) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl(),
                IBztApi.class);
        if (api == null) return null;
        JsonObject object = new JsonObject();
        object.addProperty("vcodetype", vcodeType);
        object.addProperty("vcode", verifycod);
        return api.checkVcode(object.toString());
    }

    /**
     * The autotest value is copied from config on each call, so test behaviour follows the stored
     * flag.
     */
    public static Call<ResponseBody> sendsmsvcode(String vcodeType, String mobile, String operateType) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl() + "common/",
                IBztApi.class);
        if (api == null) return null;
        JsonObject object = new JsonObject();
        object.addProperty("vcodetype", vcodeType);
        object.addProperty("mobile", mobile);
        object.addProperty("operatetype", operateType);
        object.addProperty("areacode", ConfigStore.INSTANCE.getString("ejs_areacode"));
        object.addProperty("autotest", ConfigStore.INSTANCE.getString("ejs_autotest"));
        return api.sendSmsvcode(object.toString());
    }

    public static Call<ResponseBody> sendSmsVCodeWithVerifyCode(String vcodeid, String verifycod, String operateType, String vcodeType, String mobile) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl() + "common/",
                IBztApi.class);
        if (api == null) return null;
        JsonObject object = new JsonObject();
        // The mobile number is sent under both "mobile" and "phone", and the code uses the
        // camel-case key "verifyCode", unlike the lowercase keys elsewhere.
        object.addProperty("vcodeid", vcodeid);
        object.addProperty("verifyCode", verifycod);
        object.addProperty("operatetype", operateType);
        object.addProperty("mobile", mobile);
        object.addProperty("phone", mobile);
        object.addProperty("areacode", ConfigStore.INSTANCE.getString("ejs_areacode"));
        object.addProperty("autotest", ConfigStore.INSTANCE.getString("ejs_autotest"));
        object.addProperty("vcodetype", vcodeType);
        return api.sendSmsVCodeWithVerifyCode(object.toString());
    }

    /**
     * Resolves to ".../mcert/app/user/getpwdstatus" with an empty JSON body.
     */
    public static Call<ResponseBody> getPwdStatus() {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl() + "user/",
                IBztApi.class);
        if (api == null) return null;
        JsonObject obj = new JsonObject();
        return api.getPwdStatus(obj.toString());
    }

    public static Call<ResponseBody> checkNeedVCode(String operatetype, String mobile) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl() + "common/",
                IBztApi.class);
        if (api == null) return null;
        JsonObject obj = new JsonObject();
        obj.addProperty("operatetype", operatetype);
        obj.addProperty("phone", mobile);
        return api.checkNeedVCode(obj.toString());
    }

    public static Call<ResponseBody> updateDeviceNum(String deviceNumber) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl(),
                IBztApi.class);
        if (api == null) return null;
        JsonObject object = new JsonObject();
        // The user name is the current display name, and the channel id comes from the product
        // info accessor.
        object.addProperty("username", mCommonInfoProvider.getUserInfo().optString("displayname"));
        object.addProperty("channelid", ProductInfoAccessor.getChannelIdSafe());
        object.addProperty("devicenumber", deviceNumber);
        return api.updateDeviceNum(object.toString());
    }

    /**
     * Shared instance used by the Observable refresh method; the Call variant builds its own Gson.
     */
    private static Gson gson = new Gson();

    /**
     * 刷新token
     */
    public static Call<ResponseBody> refreshToken(SsoConfigBean ssoConfigBean, Map<String, String> postBodyData) {

        // Builds form fields for a refresh-token grant posted to the mobilelogin URL; a null
        // config returns null before any service is created.
        if (ssoConfigBean == null) {
            return null;
        }
        IBztApi api = RetrofitFactory.createService(getOAuthUrl(), IBztApi.class);
        if (api == null) {
            return null;
        }

        Map<String, String> map = new HashMap<>();

        if (TextUtils.equals(ConfigStore.INSTANCE.getString("ejs_isByt"), "1")) {
            // ejs_isByt 为 1 时，根据 ejs_subInfo 取本地保存的 refreshToken 和 clientId
            String subInfo = ConfigStore.INSTANCE.getString("ejs_subInfo");
            if (!TextUtils.isEmpty(subInfo)) {
                // subInfo must hold a JSON object or the parse fails. Its "refreshToken" key only
                // gates the entry, because the value itself is read from the config store's
                // "refreshToken" entry; the client id is taken from subInfo's "clienId" key.
                JsonObject jo = new JsonParser().parse(subInfo).getAsJsonObject();
                if (jo.has("refreshToken")) {
                    map.put("refresh_token", ConfigStore.INSTANCE.getString("refreshToken"));
                }
                if (jo.has("clienId")) {
                    map.put("client_id", jo.get("clienId").getAsString());
                }
            }
        } else {
            map.put("client_id", ssoConfigBean.oauthclientid);
            map.put("refresh_token", mCommonInfoProvider.getToken().optString("refresh_token"));
        }
        // Secret and grant type are set after both branches so they apply either way.
        map.put("client_secret", ssoConfigBean.oauthclientsecret);
        map.put("grant_type", "refresh_token");

        // Caller entries are merged last, so they override anything above; passing "grant_type"
        // replaces "refresh_token".
        if (postBodyData != null && !postBodyData.isEmpty()) {
            map.putAll(postBodyData);
        }


        Map<String, String> requestBody = new HashMap<>();
        // With security on, the whole map becomes JSON, is encrypted with the provider's security
        // parameter, and is sent as one "params" field; otherwise each entry is its own form
        // field.
        if (AppHelper.isSecurityEnabled()) {
            // 开启参数加密时，整体加密后放入 params
            String params = ServiceLocator.getService(ISecurityProvider.class).encrypt(new Gson().toJson(map), mCommonInfoProvider.getSecurityParam());
            requestBody.put("params", params);
        } else {
            requestBody.putAll(map);
        }
        return api.refreshToken(requestBody);
    }

    public static Observable<BaseData<JsonObject>> refreshToken(Map<String, String> postBodyData) {
        SoaApi api;
        // The config flag picks the frame URL from getBusinessFrameUrl or the mobilelogin URL;
        // unlike the Call variant, no client id or secret is added.
        if (enableUseNewSoaInterface()) {
            api = RetrofitFactory.createService(getBusinessFrameUrl(), SoaApi.class);
        } else {
            api = RetrofitFactory.createService(getOAuthUrl(), SoaApi.class);
        }
        if (api == null) {
            return null;
        }

        Map<String, String> map = new HashMap<>();

        if (TextUtils.equals(ConfigStore.INSTANCE.getString("ejs_isByt"), "1")) {
            // ejs_isByt 为 1 时，根据 ejs_subInfo 取本地保存的 refreshToken
            String subInfo = ConfigStore.INSTANCE.getString("ejs_subInfo");
            if (!TextUtils.isEmpty(subInfo)) {
                JsonObject jo = new JsonParser().parse(subInfo).getAsJsonObject();
                if (jo.has("refreshToken")) {
                    map.put("refresh_token", ConfigStore.INSTANCE.getString("refreshToken"));
                }
            }
        } else {
            map.put("refresh_token", mCommonInfoProvider.getToken().optString("refresh_token"));
        }

        if (postBodyData != null && !postBodyData.isEmpty()) {
            map.putAll(postBodyData);
        }


        Map<String, String> requestBody = new HashMap<>();
        // The map is always sent as plain JSON text in "params", with no encryption step here.
        requestBody.put("params", gson.toJson(map));
        // The flag is read again to choose the endpoint method that matches the URL picked above.
        if (enableUseNewSoaInterface()) {
            return api.refreshTokenSoa(requestBody);
        } else {
            return api.refreshToken(requestBody);
        }
    }

    public static Call<ResponseBody> upLoadLog(File file) {
        IBztApi api = RetrofitFactory.createService(getDefalutBaseUrl(), IBztApi.class);
        if (api == null) {
            return null;
        }

        // The file is sent as "application/zip" in a multipart part named "log", carrying the
        // file's own name.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/zip"), file);

        MultipartBody.Part FileBody = MultipartBody.Part.createFormData("log", file.getName(), fileBody);

        return api.upLoadLog(FileBody);
    }

    public static boolean enableUseNewSoaInterface() {
        // True only when the stored value is the exact string "951"; a missing value makes
        // TextUtils.equals return false.
        return TextUtils.equals(ConfigStore.INSTANCE.getString("mbframe-version-soa"), "951");

    }
}
