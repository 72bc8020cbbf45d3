/*
 * Implements LoginDataSource on top of the BztApiCall and SystemApiCall request builders and the
 * plugin router. Each request method does nothing, not even invoking the callback, when its
 * builder returns null. Tab lists are written to CacheStore under a key per login id, and the
 * callback then gets null, so callers read the tabs from the cache.
 */
package app.home.impl;

import retrofit2.Call;
import okhttp3.ResponseBody;
import android.content.Context;

import app.cache.CacheStore;
import app.home.contract2.LoginDataSource;

import com.quaralia.app.project.restapi.BztApiCall;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import app.core.callback.ResponseCallback;
import app.network.callback.ResultCallback;
import app.network.rx.RxSchedulers;

import io.reactivex.Observable;

import service.locator.ServiceLocator;


public class LoginDataSourceImpl implements LoginDataSource {

    /**
     * Captured once in the constructor, so later changes to the provider's user info are not
     * reflected here, unlike the cache keys in loadTabList, which reread it on each call.
     */
    public final String loginId;

    /**
     * Field initializers run before the constructor body, so the provider is already resolved when
     * the constructor reads the login id.
     */
    public final ICommonInfoProvider commonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);

    public LoginDataSourceImpl() {
        loginId = commonInfoProvider.getUserInfo().optString("loginid");
    }

    @Override
    public void loadTabList(ResponseCallback<JsonObject> callback) {
        Observable observable = SystemApiCall.getTabList();
        if (observable != null) {
            observable.compose(RxSchedulers.applySchedulers())
                    .subscribe(new ResultCallback<JsonObject>() {
                        @Override
                        public void onError(int errorCode, String error, JsonObject response) {

                            if (callback != null) {
                                // Without a cached tab list the failure is passed on
                                if (CacheStore.isEmpty("tab_list_" + commonInfoProvider.getUserInfo().optString("loginid"))) {
                                    // Only the code is passed on, and the error text and response
                                    // are dropped.
                                    callback.onFailure(errorCode, null, null);
                                } else {
                                    // A cached list exists, so the error is reported as success
                                    // with a null payload; for loginid u1 the key checked is
                                    // tab_list_u1.
                                    callback.onResponse(null);
                                }
                            }
                        }

                        @Override
                        public void onSuccess(JsonObject response) {
                            // Only the tablist element is cached, and a response without it leaves
                            // any earlier cache untouched.
                            if (response != null && response.has("tablist")) {
                                CacheStore.saveJson("tab_list_" + commonInfoProvider.getUserInfo().optString("loginid"), response.get("tablist"));
                            }

                            if (callback != null) {
                                // The payload here is always null, so callers read the tabs from
                                // the cache rather than from the callback.
                                callback.onResponse(null);
                            }
                        }
                    });
        }
    }

    @Override
    public void loadUserInfo(Context context, ResponseCallback<JsonObject> callback) {
        Call<ResponseBody> request = BztApiCall.getUserInfo();
        if (request != null) {
            // The caller's callback is handed to SimpleRequest as is, with no null check.
            new SimpleRequest(request, callback).call();
        }
    }

    @Override
    public void getSsoToken(Context context, String account, String password, Map<String, String> map,
                            ResponseCallback<JsonObject> callback) {
        // With the sso plugin disabled no request is made, and the callback gets success with a
        // null payload.
        if (!commonInfoProvider.pluginEnable("sso")) {
            if (callback != null) {
                callback.onResponse(null);
            }
            return;
        }

        Map<String, String> postMap = new HashMap<>();
        // Caller extras are copied first, so the fixed keys below overwrite any of the same name;
        // a map holding method=x ends up with method=getToken.
        if (map != null) {
            postMap.putAll(map);
        }
        postMap.put("loginid", account);
        postMap.put("password", password);
        postMap.put("encrypttype", "2");
        postMap.put("method", "getToken");
        // The callback goes to the plugin router path as is, without a null check.
        PluginRouter.getInstance().callByPath(context, "sso.provider.serverOperation", postMap, callback);
    }

    @Override
    public String getLoginId() {
        return loginId;
    }

    @Override
    public void checkNeedVCode(String account, ResponseCallback<JsonObject> callback) {
        // The first argument is the fixed value "1", and the wrapper below forwards both outcomes
        // only when the caller's callback is not null.
        Call<ResponseBody> observable = BztApiCall.checkNeedVCode("1", account);
        if (observable != null) {
            new SimpleRequest(observable, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    if (callback != null) {
                        callback.onResponse(response);
                    }
                }

                @Override
                public void onFailure(int errorCode, String error, JsonObject response) {
                    if (callback != null) {
                        callback.onFailure(errorCode, error, response);
                    }
                }
            }).call();
        }
    }

    @Override
    public void sendSmsVCode(String mobile, ResponseCallback<JsonObject> callback) {
        // The argument is sent as the mobile number. The first two fields are sent empty, and "1"
        // and "LOGIN_REG" are fixed values.
        Call<ResponseBody> observable = BztApiCall.sendSmsVCodeWithVerifyCode("", "", "1", "LOGIN_REG", mobile);
        if (observable != null) {
            // Same null-checked forwarding of both outcomes as in checkNeedVCode.
            new SimpleRequest(observable, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    if (callback != null) {
                        callback.onResponse(response);
                    }
                }

                @Override
                public void onFailure(int errorCode, String error, JsonObject response) {
                    if (callback != null) {
                        callback.onFailure(errorCode, error, response);
                    }
                }
            }).call();
        }
    }

    @Override
    public void genVerifyCode(ResponseCallback<JsonObject> callback) {
        Call<ResponseBody> request = BztApiCall.genVerifyCode();
        if (request != null) {
            new SimpleRequest(request, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    if (callback != null) {
                        callback.onResponse(response);
                    }
                }

                @Override
                public void onFailure(int errorCode, String error, JsonObject response) {
                    // Unlike the other wrappers, failures pass on only the code, dropping the
                    // error text and response.
                    if (callback != null) {
                        callback.onFailure(errorCode, null, null);
                    }
                }
            }).call();
        }
    }

}
