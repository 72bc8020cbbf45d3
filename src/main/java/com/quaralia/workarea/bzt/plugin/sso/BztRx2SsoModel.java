/*
 * Obtains, refreshes, caches and persists single sign-on tokens, and reacts when a login has
 * expired. getToken and refreshToken put their callbacks in a queue, and only the caller whose
 * callback makes the queue size one starts a network request. solveGetCallbacks or
 * solveTokenRefreshCallbacks then answers every queued callback and records the outcome in
 * lastResult, which is replayed to callers that arrive within TIMEOUT_LIMIT ms. Each successful
 * response passes through saveToken, which computes an absolute expiry and stores the token either
 * as a sub-token in ConfigStore (when ejs_isByt is "1") or through the common info provider.
 * getLatestToken reads the stored token on a background scheduler; if the token has expired, it
 * blocks on a refresh before delivering on the main thread. A 401 with auto-logout enabled goes to
 * dealRx2Unlogin, which prompts the user on the top activity.
 */
package com.quaralia.workarea.bzt.plugin.sso;

import app.framework.core.data.storage.Preferences;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.project.restapi.BztApiCall;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.core.util.EpointAppManager;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.sso.bean.TokenBean;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.valvirio.features.init.WplInitActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.util.AppHelper;
import app.core.callback.ResponseCallback;
import app.framework.core.data.callback.CallbackAdapter;
import app.network.callback.ResultCallback;
import app.network.rx.RxSchedulers;
import app.common.ConfigStore;
import framework.modules.core.util.encrypt.KeyDeriver;
import platform.core.base.common.ui.ToastUtil;
import app.common.util.MessageTipUtil;
import log.core.Logger2;
import service.locator.ServiceLocator;
import platform.module.web.request.AuthRequests;
import app.auth2.TokenPresenter;
import app.popup.DialogUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单点登录 token 的获取、刷新与保存
 */
public class BztRx2SsoModel extends TokenPresenter {
    /**
     * Resolved once when the class loads and used by saveToken and dealRx2Unlogin; getLatestToken
     * and getToken look the provider up again on each call instead.
     */
    private static final ICommonInfoProvider mCommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);

    /**
     * Lazily created singleton; destroySsoModel clears it, so the next getInstance builds a fresh
     * model.
     */
    private static BztRx2SsoModel tokenPresenter;

    public static synchronized void destroySsoModel() {
        if (tokenPresenter != null) {
            // destroy() is inherited; the reference is cleared after it runs, so getInstance never
            // hands out the destroyed model.
            tokenPresenter.destroy();
            tokenPresenter = null;
        }
    }

    /**
     * Double-checked locking: the first null test avoids taking the class lock once the instance
     * exists, and the second test inside the lock stops two threads from each creating one.
     */
    public static BztRx2SsoModel getInstance() {
        if (tokenPresenter == null) {
            synchronized (BztRx2SsoModel.class) {
                if (tokenPresenter == null) {
                    tokenPresenter = new BztRx2SsoModel();
                }
            }
        }
        return tokenPresenter;
    }

    /**
     * Outcome of the most recent request of either kind, with its timestamp; resultTimeout replays
     * it to callers that arrive shortly afterwards.
     */
    private LastResultBean lastResult;
    private Disposable getLatestTokenDisposable;

    /**
     * Normalises the configured OAuth base URL so that it ends with a slash and copies it into
     * Preferences; a null value is stored as null.
     */
    public BztRx2SsoModel() {
        String oauthUrl = ConfigStore.INSTANCE.getString("oauth-rest-url");
        if (oauthUrl != null && !oauthUrl.endsWith("/")) {
            oauthUrl += "/";
        }
        Preferences.getInstance().put("oauth-rest-url", oauthUrl);
    }

    /**
     * Turns the callback-based refreshToken into a blocking call: the callback fills result or
     * failureText and releases the latch, and the calling thread waits up to 20 seconds. It is
     * reached from getLatestToken on the background scheduler.
     */
    private JsonObject getNewToken() throws Exception {
        JsonObject result = new JsonObject();
        // A one-element array lets the anonymous callback write to it; a non-null entry marks
        // failure, and a null error message is stored as "" so that the failure still counts.
        String[] failureText = new String[1];
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // autoLogout is true here, so a 401 during this refresh leads to dealRx2Unlogin.
        refreshToken(true, new ResponseCallback<JsonObject>() {
            @Override
            public void onFailure(int errorCode, String errorMessage, JsonObject jsonObject) {
                result.addProperty("code", errorCode);
                result.addProperty("errorText", errorMessage);
                result.add("data", jsonObject);
                failureText[0] = errorMessage == null ? "" : errorMessage;
                countDownLatch.countDown();
            }

            @Override
            public void onResponse(JsonObject jsonObject) {
                if (jsonObject != null) {
                    Set<String> set = jsonObject.keySet();
                    for (String key : set) {
                        result.add(key, jsonObject.get(key));
                    }
                }
                countDownLatch.countDown();
            }
        });
        // The return value of await is not checked. After a timeout, failureText is still null and
        // result is empty, so the method throws "获取数据失败". The same happens when the refresh ends
        // in a 401, because 401 results are not passed to callbacks.
        countDownLatch.await(20, TimeUnit.SECONDS);
        if (failureText[0] != null) {
            throw new Exception(failureText[0]);
        }
        if (result.size() > 0) {
            try {
                // Deserialising only checks that the merged JSON fits TokenBean; the bean is
                // discarded and the JsonObject itself is returned.
                gson.fromJson(result, TokenBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                throw new Exception(result.get("errorText").getAsString());
            }
            return result;
        } else {
            throw new Exception("获取数据失败");
        }
    }

    /**
     * Returns true when a result younger than TIMEOUT_LIMIT exists, so the caller skips a new
     * request. Example: with a result at 10,000 ms, a call at 11,500 ms gives 9,500 ≤ 10,000 and
     * the result is replayed; a call at 12,500 ms gives 10,500 and a fresh request is made. A null
     * callback always yields false.
     */
    private boolean resultTimeout(ResponseCallback<JsonObject> callback) {
        if (callback == null) {
            return false;
        }
        if (lastResult != null && System.currentTimeMillis() - TIMEOUT_LIMIT <= lastResult.time) {
            if (lastResult.success) {
                callback.onResponse(lastResult.data);
            } else {
                // A recorded 401 failure still returns true, but the callback hears nothing, which
                // matches how the solve methods treat 401.
                if (lastResult.code != 401) {
                    callback.onFailure(lastResult.code, lastResult.message, lastResult.data);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void getLatestToken(ResponseCallback<JsonObject> callBack) {
        getLatestTokenDisposable = Single.just(System.nanoTime()).map(new Function<Object, JsonObject>() {
            @Override
            public JsonObject apply(Object o) throws Exception {

                if (!ServiceLocator.getService(ICommonInfoProvider.class).isLogin()) {
                    throw new Exception("当前用户身份获取失败");
                }
                ConfigStore configStore = ConfigStore.INSTANCE;
                // In sub-token mode the token is read from the object that saveToken stored under
                // ejs_subToken_object. Otherwise the provider's token is used, with key_userToken
                // as the fallback.
                if (TextUtils.equals(configStore.getString("ejs_isByt"), "1")) {
                    tokenBean = gson.fromJson(configStore.getString("ejs_subToken_object"), TokenBean.class);
                } else {
                    tokenBean = gson.fromJson(ServiceLocator.getService(ICommonInfoProvider.class).getToken().toString(), TokenBean.class);
                    if (tokenBean == null) {
                        tokenBean = gson.fromJson(configStore.getString("key_userToken"), TokenBean.class);
                    }
                }
                // An expired token (isExpires is inherited) is replaced by a blocking refresh
                // through getNewToken.
                if (isExpires(tokenBean)) {
                    return getNewToken();
                }
                return gson.toJsonTree(tokenBean).getAsJsonObject();
            }
        }).subscribeOn(singleScheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Exception {
                if (callBack != null) {
                    callBack.onResponse(jsonObject);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                if (callBack != null) {
                    callBack.onFailure(-1, throwable.getMessage(), null);
                }
            }
        });
    }

    @Override
    public void getToken(Context context, String userID, String pwd, String encryptType,
                         ResponseCallback<JsonObject> callback) {
        if (resultTimeout(callback)) {
            return;
        }
        if (callback != null) {
            getTokenCallBacksQueue.offer(callback);
        }
        synchronized (this) {
            if (getTokenCallBacksQueue.size() != 1) {
                return;
            }
            // An empty userID falls back to the loginid field of the provider's user info.
            String oauthUserAccount = TextUtils.isEmpty(userID) ? ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("loginid") : userID;
            // encryptType "0" sends pwd unchanged and "1" passes it through KeyDeriver.derive. Any
            // other value, including null, encrypts pwd through the sm.provider.operation plugin
            // with method encryptSM2, adding the configured SM2 public key when one is set.
            if (TextUtils.equals("0", encryptType)) {
                requestToken(oauthUserAccount, pwd);
            } else {
                if (TextUtils.equals("1", encryptType)) {
                    requestToken(oauthUserAccount, KeyDeriver.derive(pwd));
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("method", "encryptSM2");
                    map.put("plaintext", pwd);
                    String pubk = ConfigStore.INSTANCE.getString("sm2-public-key");
                    if (!TextUtils.isEmpty(pubk)) {
                        map.put("pubk", pubk);
                    }
                    PluginRouter.getInstance().callByPath(context, "sm.provider.operation", map, new ResponseCallback<JsonObject>() {
                        @Override
                        public void onFailure(int code, String errorText, JsonObject data) {
                            // An encryption failure answers every queued callback with code 0,
                            // which empties the queue so later calls can start a request again.
                            solveGetCallbacks(0, "密码加密失败", null, false);
                        }

                        @Override
                        public void onResponse(JsonObject data) {
                            // Expects the encrypted password under the result key of the plugin
                            // response.
                            String password = data.get("result").getAsString();
                            requestToken(oauthUserAccount, password);
                        }
                    });
                }
            }
        }
    }

    @Override
    public Observable<BaseData<JsonObject>> getTokenObservable(String userAccount, String password, Map<String, String> params) {
        return AuthRequests.getToken(userAccount, password, params);
    }

    @Override
    public void requestToken(String oauthUserAccount, String password) {
        getTokenObservable(oauthUserAccount, password, extraParams).compose(RxSchedulers.io()).subscribe(new ResultCallback<JsonObject>() {
            @Override
            public void onError(int code, String msg, JsonObject data) {
                // isAutoLogout holds whatever refreshToken last set, because getToken never sets
                // it.
                if (401 == code && isAutoLogout) {
                    dealRx2Unlogin();
                }
                solveGetCallbacks(code, msg, data, false);
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                try {
                    saveToken(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                solveGetCallbacks(-1, "", jsonObject, true);
            }
        });
    }

    @Override
    public void saveToken(JsonObject data) throws JSONException {
        synchronized (this) {
            long currentTimeMillis = System.currentTimeMillis();
            int baseTokenAdvance = 180;
            long randomOffset = MessageTipUtil.parseInt(baseTokenAdvance, baseTokenAdvance);
            ConfigStore configStore = ConfigStore.INSTANCE;
            if (TextUtils.equals(configStore.getString("ejs_isByt"), "1")) {
                TokenBean responseJson = gson.fromJson(data, TokenBean.class);
                configStore.putString("ejs_subToken", responseJson.access_token);
                long expires_in = responseJson.expires_in;
                long expires_since1970 = currentTimeMillis + expires_in * 1000 - randomOffset * 1000;
                data.addProperty("expires_since1970", expires_since1970);
                responseJson.expires_since1970 = expires_since1970;
                // The whole response, including expires_since1970, is what getLatestToken later
                // parses in sub-token mode.
                configStore.putString("ejs_subToken_object", data.toString());

                Logger2.log("subToken", responseJson.access_token);
                configStore.putString("ejs_subToken", responseJson.access_token);
                Logger2.log("access_token", responseJson.access_token);
                configStore.putString("ejs_access_token", responseJson.access_token);
                // The new refresh token is written only into an existing ejs_subInfo that already
                // has a refreshToken field, and ejs_refreshToken is updated only in that case.
                String ejs_subInfo = configStore.getString("ejs_subInfo");
                if (!TextUtils.isEmpty(ejs_subInfo)) {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(ejs_subInfo).getAsJsonObject();
                    if (jsonObject.has("refreshToken")) {
                        jsonObject.remove("refreshToken");
                        jsonObject.addProperty("refreshToken", responseJson.refresh_token);
                        configStore.putString("ejs_subInfo", jsonObject.toString());

                        Logger2.log("subInfo", jsonObject.toString());
                        configStore.putString("ejs_subInfo", jsonObject.toString());

                        Logger2.log("refreshToken", responseJson.refresh_token);
                        configStore.putString("ejs_refreshToken", responseJson.refresh_token);
                    }
                }
            } else {
                // Outside sub-token mode the bean is kept in the inherited tokenBean field, the
                // full response goes to the provider, and the fetch time is recorded under
                // key_userGetTokenTime.
                tokenBean = gson.fromJson(data, TokenBean.class);
                lastGetTokenTime = String.valueOf(currentTimeMillis);
                long expires_in = tokenBean.expires_in;
                long expires_since1970 = currentTimeMillis + expires_in * 1000 - randomOffset * 1000;
                tokenBean.expires_since1970 = expires_since1970;
                data.addProperty("expires_since1970", expires_since1970);
                mCommonInfoProvider.setToken(new JSONObject(data.toString()));
                configStore.putString("key_userGetTokenTime", lastGetTokenTime);
            }
        }
    }

    @Override
    public Observable<BaseData<JsonObject>> refreshTokenObservable(Map<String, String> params) {
        return BztApiCall.refreshToken(params);
    }

    @Override
    public void refreshToken(boolean autoLogout, ResponseCallback<JsonObject> callback) {
        if (resultTimeout(callback)) {
            return;
        }
        if (callback != null) {
            refreshTokenCallBacksQueue.offer(callback);
        }
        synchronized (this) {
            if (refreshTokenCallBacksQueue.size() != 1) {
                return;
            }
            this.isAutoLogout = autoLogout;
            baseRefreshToken(0);
        }
    }

    @Override
    public void baseRefreshToken(int retryCount) {
        refreshTokenObservable(extraParams).compose(RxSchedulers.io()).subscribe(new ResultCallback<JsonObject>() {
            @Override
            public void onError(int code, String msg, JsonObject data) {
                if (401 == code && isAutoLogout) {
                    // The queued callbacks are resolved before the logout prompt. Because the code
                    // is 401 none of them is notified, but lastResult records the failure.
                    solveTokenRefreshCallbacks(code, msg, data, false);
                    dealRx2Unlogin();
                } else {
                    if (retryCount < RETRY_COUNT_LIMIT) {
                        baseRefreshToken(retryCount + 1);
                    } else {
                        solveTokenRefreshCallbacks(code, msg, data, false);
                    }
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                try {
                    saveToken(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                solveTokenRefreshCallbacks(-1, "", jsonObject, true);
            }
        });
    }

    @Override
    public void getAuthCode(ResponseCallback<JsonObject> callback) {
        getAuthCodeObservable().compose(RxSchedulers.io()).subscribe(new CallbackAdapter<>(callback));
    }

    @Override
    public Observable<BaseData<JsonObject>> getAuthCodeObservable() {
        return AuthRequests.getAuthCode();
    }

    @Override
    public void cancelAuthorize(ResponseCallback<JsonObject> callback) {
        cancelAuthorizeObservable().compose(RxSchedulers.getScheduler(false)).subscribe(new CallbackAdapter<>(callback));
    }

    @Override
    public Observable<BaseData<JsonObject>> cancelAuthorizeObservable() {
        return AuthRequests.cancelAuthorize();
    }

    @Override
    public synchronized void solveGetCallbacks(int code, String msg, JsonObject data, boolean success) {
        lastResult = new LastResultBean(code, msg, data, success, System.currentTimeMillis());
        while (!getTokenCallBacksQueue.isEmpty()) {
            ResponseCallback<JsonObject> callback = getTokenCallBacksQueue.poll();
            if (callback == null) {
                return;
            }
            if (success) {
                callback.onResponse(data);
            } else {
                if (code != 401) {
                    callback.onFailure(code, msg, data);
                }
            }
        }
    }

    @Override
    public synchronized void solveTokenRefreshCallbacks(int code, String msg, JsonObject data, boolean success) {
        lastResult = new LastResultBean(code, msg, data, success, System.currentTimeMillis());
        while (!refreshTokenCallBacksQueue.isEmpty()) {
            ResponseCallback<JsonObject> callback = refreshTokenCallBacksQueue.poll();
            if (callback == null) {
                return;
            }
            if (success) {
                callback.onResponse(data);
            } else {
                if (code != 401) {
                    callback.onFailure(code, msg, data);
                }
            }
        }
    }

    @Override
    public synchronized void dealRx2Unlogin() {
        Activity activity = EpointAppManager.getInstance().getTopActivity();
        if (activity != null) {
            if (activity instanceof WplInitActivity) {
                mCommonInfoProvider.setLoginState(false);
                ToastUtil.showToast(activity.getString(com.quaralia.baidumap.R.string.login_expired));
            } else if (!activity.getIntent().getBooleanExtra("Token401-showRelogin", false)) {
                if (activity instanceof FrmBaseActivity) {
                    ((FrmBaseActivity) activity).hideLoading();//隐藏当前页面的loading遮罩
                }
                if (TextUtils.equals(ConfigStore.INSTANCE.getString("ejs_isByt"), "1")) {
                    DialogUtils.showConfirmDialog(activity, activity.getString(com.quaralia.baidumap.R.string.prompt), activity.getString(com.quaralia.baidumap.R.string.login_expired), false, (dialog, which) -> {
                        AppHelper.initAppConfig();
                        PageRouter.getsInstance().build("/activity/mainActivity").withInt("fromlogin", 0).navigation();
                    });
                } else {
                    if (mCommonInfoProvider.isLogin()) {
                        // The flag is set only in this branch, before the dialog opens, so
                        // repeated 401s do not stack dialogs; confirming the dialog clears the
                        // flag, logs the user out and calls relogin.
                        activity.getIntent().putExtra("Token401-showRelogin", true);
                        DialogUtils.showConfirmDialog(activity, activity.getString(com.quaralia.baidumap.R.string.prompt), activity.getString(com.quaralia.baidumap.R.string.login_expired), false, (dialog, which) -> {
                            mCommonInfoProvider.setLoginState(false);
                            activity.getIntent().putExtra("Token401-showRelogin", false);
                            EpointAppManager.getInstance().relogin();
                        });
                    }
                }
            }
        }
    }

    /**
     * Number of retries allowed after the first refresh attempt.
     */
    private static final int RETRY_COUNT_LIMIT = 3;
    /**
     * Window in milliseconds during which lastResult is replayed instead of sending a new request.
     */
    private static final long TIMEOUT_LIMIT = 2000L;

    /**
     * Snapshot of one request outcome with its wall-clock time in milliseconds, which
     * resultTimeout reads.
     */
    public static class LastResultBean {
        public int code;
        public String message;
        public JsonObject data;
        public boolean success;
        public long time;

        public LastResultBean(int code, String message, JsonObject data, boolean success, long time) {
            this.code = code;
            this.message = message;
            this.data = data;
            this.success = success;
            this.time = time;
        }
    }
}
