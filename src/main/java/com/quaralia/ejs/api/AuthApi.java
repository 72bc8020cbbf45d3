/*
 * Gives web pages login-related calls through the JS bridge under the name "auth". These are
 * tokens, auth codes, filtered user info and logout. Login state, user info and tokens come from
 * an ICommonInfoProvider looked up once per instance. Token and SM2 work is passed by path to
 * plugins through PluginRouter, and the user auth code is fetched with an Rx request. Every
 * handler ends by calling the Callback's applySuccess or applyFail, except where a plugin or
 * request never answers. getConfiguredSMKey is static and can be used without an instance; it
 * rebuilds key material from a configured parameter.
 */
package com.quaralia.ejs.api;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;

import com.quaralia.core.util.EpointAppManager;
import com.quaralia.core.util.security.SecurityParam;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.platform.service.providers.ISecurityProvider;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.JsonObject;

import app.common.ConfigStore;
import app.common.AppContext;
import app.popup.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import app.core.callback.ResponseCallback;
import app.network.rx.RxSchedulers;
import app.network.callback.ResultCallback;
import platform.module.web.bridge.JsBridgeRequest;
import platform.module.web.request.AuthRequests;

import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;

import service.locator.ServiceLocator;

public class AuthApi implements IBridgeImpl {
    public static String RegisterName = "auth";
    /**
     * Looked up when the object is constructed, so the provider must already be registered with
     * ServiceLocator by then.
     */
    private final ICommonInfoProvider commonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);

    /**
     * Used as the dialog button listener in logoutUserWithAlert; it ignores its arguments and logs
     * out without checking login state again.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        EpointAppManager.getInstance().logout();
        commonInfoProvider.setLogin(false);
    }

    /**
     * @return 配置的SM秘钥
     */
    public static Pair<String, String> getConfiguredSMKey() {
        // Returns null when the config entry is empty or when any step below throws. Otherwise it
        // returns a Pair whose first value is the "public" field and whose second is the "private"
        // field, each an empty string when absent.
        String encryptedParam = ConfigStore.INSTANCE.getString("isv_compatibility_params");

        if (!TextUtils.isEmpty(encryptedParam)) {
            try {
                // AES秘钥的字符码，每个减去了94，使用前需配置
                int[] array = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                // Rebuilds the key by adding 94 back to each entry, one char per entry, so the key
                // has as many characters as the array has entries.
                StringBuilder sb = new StringBuilder();
                for (int j : array) {
                    sb.append((char) (94 + j));
                }
                String aesKey = sb.toString();

                ISecurityProvider securityProvider = ServiceLocator.getService(ISecurityProvider.class);
                String params = securityProvider.encrypt(encryptedParam, new SecurityParam(1, new String[]{aesKey,
                        "YOUR_AES_IV_HERE"}));

                // The security provider's result must be a JSON object; if it is not, the
                // JSONException is caught and the method returns null.
                JSONObject object = new JSONObject(params);
                String pub_k = object.optString("public");
                String pri_k = object.optString("private");

                return new Pair<>(pub_k, pri_k);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void callMethod(String method, JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {
        // A name with no case here is ignored and its callback is never called.
        switch (method) {
            case "getToken":
                getToken(request, view, param, callback);
                break;
            case "refreshToken":
                refreshToken(request, view, param, callback);
                break;
            case "getUserInfo":
                getUserInfo(request, view, param, callback);
                break;
            case "getAuthCode":
                getAuthCode(request, view, param, callback);
                break;
            case "getUserAuthCode":
                getUserAuthCode(request, view, param, callback);
                break;
            case "logoutUserWithAlert":
                logoutUserWithAlert(request, view, param, callback);
                break;
            case "logout":
                logout(request, view, param, callback);
                break;
        }
    }

    /**
     * Must list exactly the cases handled in callMethod so the bridge routes them here.
     */
    @Override
    public ArrayList<String> provideMethodNames() {
        ArrayList<String> apis = new ArrayList<>();
        apis.add("getToken");
        apis.add("refreshToken");
        apis.add("getUserInfo");
        apis.add("getAuthCode");
        apis.add("getUserAuthCode");
        apis.add("logoutUserWithAlert");
        apis.add("logout");
        return apis;
    }

    /**
     * 获取授权码
     *
     * @return {
     * "authCode"
     * }
     */
    public void getAuthCode(JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {
        // Builds the plaintext as loginid, current time in milliseconds and a random UUID joined
        // by "&", for example "u01&1712345678901&<uuid>". The SM plugin encrypts it, and the
        // result is returned as "authCode".
        if (commonInfoProvider.isLogin()) {
            String loginId = commonInfoProvider.getUserInfo().optString("loginid");
            String time_str = System.currentTimeMillis() + "";
            String sso_uuid = UUID.randomUUID().toString();
            String plaintext = loginId + "&" + time_str + "&" + sso_uuid;
            Map<String, String> map = new HashMap<>();
            map.put("method", "encryptSM2");
            map.put("plaintext", plaintext);
            Pair<String, String> smKeys = getConfiguredSMKey();
            // The public key is sent only when one is configured and non-empty; otherwise the
            // request carries no "pubk" entry.
            if (smKeys != null && !TextUtils.isEmpty(smKeys.first)) {
                map.put("pubk", smKeys.first);
            }
            PluginRouter.getInstance().callByPath(view.getContext(), "sm.provider.operation",
                    map, new ResponseCallback<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject t) {
                            String encrypt = t.get("result").getAsString();
                            Map<String, Object> responseMap = new HashMap<>();
                            responseMap.put("authCode", encrypt);
                            callback.applySuccess(responseMap);
                        }

                        @Override
                        public void onFailure(int ret, String msg, JsonObject result) {
                            callback.applyFail(msg);
                        }
                    });
        } else {
            callback.applyFail("未登录");
        }

    }

    /**
     * @param param {
     *              获得本地token信息
     *              }
     * @return {
     * "access_token"
     * }
     */
    public void getToken(JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {

        // Reads the latest token from the SSO plugin's local store; unlike the other token calls,
        // it makes no login check.
        Map<String, String> map = new HashMap<>(1);
        map.put("method", "getLatestToken");
        PluginRouter.getInstance().callByPath(AppContext.getApplication(),
                "sso.provider.localOperation", map, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject result) {
                        try {
                            // A null result fails with an empty message. A result without
                            // "access_token" throws, and the exception is caught and reported with
                            // its message.
                            if (result != null) {
                                Map<String, Object> returnMap = new HashMap<>();
                                returnMap.put("access_token", result.get("access_token").getAsString());
                                callback.applySuccess(returnMap);
                            } else {
                                onFailure(-1, "", result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(-1, e.getMessage(), result);
                        }
                    }

                    @Override
                    public void onFailure(int error, String errorMsg, JsonObject result) {
                        callback.applyFail(errorMsg);
                    }
                });
    }


    /**
     * @param param {
     *              "appkey": appkey,
     *              }
     */
    public void getUserAuthCode(JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {
        if (commonInfoProvider.isLogin()) {
            // A missing "appkey" is sent as an empty string. A null Observable means no request
            // could be built, and the page gets "获取失败".
            Observable api = AuthRequests.getUserAuthCode(param.optString("appkey"));
            if (api != null) {
                // The transformer from RxSchedulers sets the threads the request runs and answers
                // on; subscribing starts the request.
                api.compose(RxSchedulers.getTransformer()).subscribe(new ResultCallback<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> stringObjectMap) {
                        callback.applySuccess(stringObjectMap);
                    }

                    @Override
                    public void onError(int ret, String errMsg, JsonObject result) {
                        callback.applyFail(errMsg);
                    }
                });
            } else {
                callback.applyFail("获取失败");
            }
        } else {
            callback.applyFail("未登录");
        }

    }


    /**
     * 获取用户信息
     */
    public void getUserInfo(JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {
        // Copies only the keys named in the switch and drops all others. The result goes back as a
        // JSON string under "userInfo", not as a nested object.
        Map<String, Object> returnMap = new HashMap<>();
        JSONObject userInfoSource = commonInfoProvider.getUserInfo();
        JSONObject userInfo = new JSONObject();
        Iterator<String> keys = userInfoSource.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            switch (key) {
                case "userguid":
                case "loginid":
                case "displayname":
                case "complexpassword":
                case "photourl":
                case "previewurl":
                case "oaversion":
                case "sequenceid":
                case "ccworksequenceid":
                case "ouname":
                case "forcemodifypwd":
                case "ouguid":
                case "baseouname":
                case "baseouguid":
                case "usersignpicture": {
                    try {
                        userInfo.put(key, userInfoSource.opt(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }
        returnMap.put("userInfo", userInfo.toString());
        callback.applySuccess(returnMap);

    }

    /**
     * 刷新token
     *
     * @return {
     * "access_token"
     * }
     */
    public void refreshToken(JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {
        // The page's camelCase flags are passed to the plugin as lowercase keys, and both default
        // to "1" when absent.
        String isautologout = param.optString("isAutoLogout", "1");
        String isforce = param.optString("isForce", "1");
        if (commonInfoProvider.pluginEnable("sso")) {
            Map<String, String> map = new HashMap<>();
            map.put("method", "refreshToken");
            map.put("isautologout", isautologout);
            map.put("isforce", isforce);
            PluginRouter.getInstance().callByPath(AppContext.getApplication(),
                    "sso.provider.serverOperation", map, new ResponseCallback<JsonObject>() {

                        // The plugin's result is ignored; the token returned is whatever the
                        // common info provider holds once the plugin has answered.
                        @Override
                        public void onResponse(JsonObject result) {
                            Map<String, Object> returnMap = new HashMap<>();
                            returnMap.put("access_token", commonInfoProvider.getToken().optString("access_token"));
                            callback.applySuccess(returnMap);
                        }

                        @Override
                        public void onFailure(int error, String errorMsg, JsonObject result) {
                            callback.applyFail(errorMsg);
                        }
                    });
        } else {
            callback.applyFail("sso组件未启用");
        }

    }

    /**
     * 注销用户
     */
    public void logout(JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {
        // Logs out only when logged in, but reports "success" either way, so calling it twice is
        // harmless.
        if (commonInfoProvider.isLogin()) {
            EpointAppManager.getInstance().logout();
            commonInfoProvider.setLogin(false);
        }
        callback.applySuccess("success");
    }

    /**
     * 弹框确认后注销用户
     */
    public void logoutUserWithAlert(JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {
        // A missing title or message becomes an empty string.
        String title = param.optString("title");
        String message = param.optString("message");
        Activity activity = request.getPageControl().getActivity();
        // Success is reported right away, before the user answers the dialog. Logout happens only
        // if the user confirms, and when not logged in no dialog is shown at all.
        if (commonInfoProvider.isLogin()) {
            DialogUtils.showAlertDialog(activity, title, message, false, (dialog, which) -> onLogoutConfirmed(dialog, which));
        }
        callback.applySuccess("success");
    }

}
