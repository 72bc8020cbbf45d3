/*
 * Manages one app-wide SSO token: it logs in with an encrypted password, refreshes the token when
 * its computed expiry has passed, and persists the token through the common-info provider and
 * ConfigStore. getToken and refreshToken both feed requestToken, which parses the server envelope,
 * saves a successful token with saveToken, and sends the outcome to a per-operation "uni"
 * callback. That callback drains a queue of waiting callers, so concurrent callers share one
 * network request while isGettingToken is true. getLatestToken runs on a dedicated single-thread
 * scheduler, where it may block in getNewToken until a refresh finishes, and it reports back on
 * the Android main thread.
 */
package app.auth2;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.Call;
import okhttp3.ResponseBody;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.content.Context;
import android.text.TextUtils;

import com.quaralia.core.R;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.sso.bean.SsoConfigBean;
import com.quaralia.sso.bean.TokenBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import app.core.net.RetrofitFactory;
import app.core.callback.ResponseCallback;
import app.event.MessageEvent;
import app.common.util.MessageTipUtil;
import app.common.AppContext;
import app.common.device.KeyboardUtil;
import app.common.ConfigStore;
import service.locator.ServiceLocator;
import app.framework.sso.api.SsoRequestFactory;

import io.reactivex.functions.Function;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;


public class TokenManager {

    /**
     * Extra request parameters handed to SsoRequestFactory for both login and refresh; null until
     * setExtraParams is called.
     */
    public Map<String, String> extraParams;

    public SsoConfigBean ssoConfigBean;

    /**
     * Current token; its expires_since1970 is the absolute expiry in epoch milliseconds that
     * saveToken computes and isExpires reads.
     */
    public TokenBean tokenBean;

    public Gson gson = new Gson();

    /**
     * True from the moment requestToken starts a call until either HTTP callback fires;
     * checkIsRequesting reads it to make later callers wait on the queue instead of sending a
     * second request.
     */
    public volatile boolean isGettingToken = false;

    /**
     * Retry budget for refresh calls that fail at the network level; it is reset to 3 whenever any
     * HTTP response arrives or the budget runs out.
     */
    @Deprecated
    public volatile int refreshTokenMaxCount = 3;

    /**
     * Value passed to the most recent refreshToken call; requestToken reads it for 401 handling
     * and passes it on when retrying.
     */
    public volatile boolean isAutoLogout = false;

    /**
     * Callers waiting for the refresh in flight; refreshTokenUniCallback empties it when the
     * result arrives.
     */
    public LinkedBlockingQueue<ResponseCallback<JsonObject>> refreshTokenCallBacksQueue = new LinkedBlockingQueue<>();
    @Deprecated
    public volatile ResponseCallback<JsonObject> refreshTokenUniCallback;

    /**
     * Callers waiting for a login; getTokenUniCallback empties it the same way.
     */
    public LinkedBlockingQueue<ResponseCallback<JsonObject>> getTokenCallBacksQueue = new LinkedBlockingQueue<>();
    @Deprecated
    public volatile ResponseCallback<JsonObject> getTokenUniCallback;

    /**
     * Uni callback of the most recently started login or refresh; dealUnlogin reports the 1001
     * failure to it.
     */
    public ResponseCallback<JsonObject> callBack;

    /**
     * One worker thread at priority 10 (Thread.MAX_PRIORITY), so getLatestToken calls run one
     * after another and their blocking wait stays off the main thread.
     */
    public static Scheduler singleScheduler = RxJavaPlugins.createSingleScheduler(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setName("Epoint-Thread-sso-getLatestToken");
            thread.setPriority(10);
            return thread;
        }
    });

    private static volatile TokenManager instance;

    private Disposable getLatestTokenDisposable;

    /**
     * Epoch milliseconds, as a string, of the last successful token save; it is mirrored under
     * "key_userGetTokenTime".
     */
    public String lastGetTokenTime;

    /**
     * Double-checked lazy singleton; the volatile field makes the fully built instance visible to
     * other threads.
     */
    public static TokenManager getInstance() {
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on TokenManager.class, the same lock getInstance uses, so a teardown cannot
     * interleave with creation; the next getInstance builds a fresh manager from stored config.
     */
    public synchronized static void destroySsoModel() {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }


    /**
     * Restores state from ConfigStore: the last fetch time, client id and scope, and any stored
     * token JSON, which is pushed to the common-info provider and also parsed into tokenBean.
     */
    public TokenManager() {
        lastGetTokenTime = ConfigStore.INSTANCE.getString("key_userGetTokenTime");

        SsoConfigBean ssoConfigBean = new SsoConfigBean();
        ssoConfigBean.oauthclientid = ConfigStore.INSTANCE.getString("oauth-client-id");
        ssoConfigBean.oauthscope = ConfigStore.INSTANCE.getString("oauth-client-scope");
        setSsoInfo(ssoConfigBean);

        String userTokenJson = ConfigStore.INSTANCE.getString("key_userToken");
        // If the stored JSON cannot be parsed, the exception is only printed, and tokenBean stays
        // null, which isExpires treats as expired.
        if (!TextUtils.isEmpty(userTokenJson)) {//token对象非空
            try {
                ICommonInfoProvider service = ServiceLocator.getService(ICommonInfoProvider.class);
                service.setToken(new JSONObject(userTokenJson));
                tokenBean = gson.fromJson(userTokenJson, TokenBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setExtraParams(Map<String, String> extras) {
        extraParams = extras;
    }

    public void setSsoInfo(SsoConfigBean ssoInfo) {
        this.ssoConfigBean = ssoInfo;
    }

    public SsoConfigBean getSsoInfo() {
        return this.ssoConfigBean;
    }

    /**
     * The auth-code request runs with auto-refresh turned off; when the factory yields no call,
     * the callback gets status -1 with no text.
     */
    public void getAuthCode(final ResponseCallback<JsonObject> callback) {
        Call<ResponseBody> call = SsoRequestFactory.getAuthCode();
        if (null != call) {
            new SimpleRequest(call, callback).setAutoRefreshToken(false).call();
        } else if (null != callback) {
            callback.onFailure(-1, null, null);
        }
    }


    /**
     * Login is checked on the worker thread; if no user is logged in, the thrown exception reaches
     * the error consumer, which calls onFailure(-1, message, null) on the main thread.
     */
    public void getLatestToken(final ResponseCallback<JsonObject> callback) {
        getLatestTokenDisposable = Single.just(System.nanoTime())
                .map(new Function<Object, JsonObject>() {
                    @Override
                    public JsonObject apply(Object itemId) throws Exception {
                        boolean isLogin = ServiceLocator.getService(ICommonInfoProvider.class).isLogin();
                        if (isLogin) {
                            // The provider's token is the primary source; the persisted
                            // "key_userToken" JSON is used only when that parse gives null.
                            tokenBean = gson.fromJson(ServiceLocator.getService(ICommonInfoProvider.class).getToken().toString(), TokenBean.class);
                            if (tokenBean == null) {
                                tokenBean = gson.fromJson(ConfigStore.INSTANCE.getString("key_userToken"), TokenBean.class);
                            }
                            // Refresh runs with isAutoLogout true, so a 401 here also leads to
                            // the relogin handling.
                            if (isExpires(tokenBean)) {
                                return getNewToken();
                            } else {
                                return gson.toJsonTree(tokenBean).getAsJsonObject();
                            }
                        } else {
                            throw new Exception("当前用户身份获取失败");
                        }
                    }
                })
                .subscribeOn(singleScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject object) throws Exception {
                        if (callback != null) {
                            callback.onResponse(object);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (callback != null) {
                            callback.onFailure(-1, throwable.getMessage(), null);
                        }
                    }
                });

    }

    /**
     * Bridges the asynchronous refreshToken into a blocking call and waits at most 20 seconds; it
     * must only run off the main thread, as getLatestToken arranges.
     */
    private JsonObject getNewToken() throws Exception {
        final JsonObject result = new JsonObject();
        // A one-element array, so the anonymous callback can record a failure; a non-null entry
        // means onFailure ran, even with a null errorText, which is stored as "".
        final String[] failureText = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        refreshToken(true, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {

                if (null != response) {
                    for (String key : response.keySet()) {
                        result.add(key, response.get(key));
                    }
                }
                latch.countDown();

            }

            @Override
            public void onFailure(int statusCode, String errorText, JsonObject jsonObject) {
                result.addProperty("code", statusCode);
                result.addProperty("errorText", errorText);
                result.add("data", jsonObject);
                failureText[0] = errorText == null ? "" : errorText;
                latch.countDown();
            }
        });
        // When the wait times out with no callback, result is empty and the method throws the
        // generic data-fetch error below.
        latch.await(20, TimeUnit.SECONDS);
        // A reported failure is thrown with its errorText. A JsonSyntaxException while mapping
        // the result onto TokenBean also turns it into an exception carrying errorText.
        if (failureText[0] != null) {
            throw new Exception(failureText[0]);
        }
        if (result.size() > 0) {
            try {
                gson.fromJson(result, TokenBean.class);
            } catch (com.google.gson.JsonSyntaxException e) {
                e.printStackTrace();
                throw new Exception(result.get("errorText").getAsString());
            }
            return result;
        } else {
            throw new Exception("获取数据失败");
        }
    }


    /**
     * Example: expires_since1970 = 0 or a negative value counts as expired; a value 5,000 ms in
     * the future counts as valid; once currentTimeMillis passes it, the token is expired.
     */
    public boolean isExpires(TokenBean token){
        if (token == null) {
            return true;
        }
        final long expiresTime = token.expires_since1970;
        return !(expiresTime > 0 && expiresTime > System.currentTimeMillis());
    }

    /**
     * The caller's callback is queued first, so a request already in flight still delivers its
     * result here even though this call returns early.
     */
    public void getToken(Context context, String loginId, String clearPassword, final String authCode, final ResponseCallback<JsonObject> callback) {
        if (callback != null) {
            getTokenCallBacksQueue.offer(callback);
        }
        if (getTokenUniCallback == null) {
            synchronized (this) {
                if (getTokenUniCallback == null) {
                    getTokenUniCallback = getUniCallback(getTokenCallBacksQueue);
                }
            }
        }
        synchronized (this) {
            if (checkIsRequesting(getTokenUniCallback)) {
                return;
            }
            this.callBack = getTokenUniCallback;
            final String userName;
            // With no loginId given, the "loginid" of the stored user info is used.
            if (TextUtils.isEmpty(loginId)) {
                JSONObject userInfo = ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo();
                userName = userInfo.optString("loginid");
            } else {
                userName = loginId;
            }
            // The password is encrypted by the plugin reached at "sm.provider.operation"; its
            // "result" string is what the login request sends.
            Map<String, String> params = new HashMap<String, String>();
            params.put("method", "encryptSM2");
            params.put("plaintext", clearPassword);

            PluginRouter.getInstance().callByPath(context,
                    "sm.provider.operation",
                    params,
                    new ResponseCallback<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject response) {
                            String encrypt = response.get("result").getAsString();
                            Call<ResponseBody> requestBodyCall = SsoRequestFactory.getToken(
                                    ssoConfigBean, userName, encrypt, extraParams);
                            // Login requests use autoRefresh false, so a network failure is
                            // reported at once and never retried.
                            requestToken(requestBodyCall, false, getTokenUniCallback);

                        }

                        @Override
                        public void onFailure(int statusCode, String errorText, JsonObject jsonObject) {
                            // An encryption failure is sent to every queued login caller with
                            // status 0.
                            getTokenUniCallback.onFailure(0, "密码加密失败", null);
                        }
                    });


        }
    }

    /**
     * If the token is still valid, the callback gets onResponse(null) at once and no request is
     * made, so callers must accept a null response.
     */
    public void refreshTokenIfExpires(boolean isAutoLogout, ResponseCallback<JsonObject> callback) {
        if (isExpires(tokenBean)) {
            refreshToken(isAutoLogout, callback);
        } else {
            if (null != callback) {
                callback.onResponse(null);
            }
        }
    }

    /**
     * 刷新token
     */
    public void refreshToken(boolean isAutoLogout, ResponseCallback<JsonObject> callback) {
        if (callback != null) {
            refreshTokenCallBacksQueue.offer(callback);
        }
        if (refreshTokenUniCallback == null) {
            synchronized (this) {
                if (refreshTokenUniCallback == null) {
                    refreshTokenUniCallback = getUniCallback(refreshTokenCallBacksQueue);
                }
            }
        }
        synchronized (this) {
            // Only a running refresh counts here; a running login request does not. A caller
            // arriving mid-refresh returns here, but its callback is already queued, so the running
            // request's result reaches it.
            if (checkIsRequesting(refreshTokenUniCallback) && this.callBack == refreshTokenUniCallback) {
                return;
            }
            this.callBack = refreshTokenUniCallback;
            // Stored on the shared field, so the latest caller's choice controls 401 handling for
            // this request and any retries.
            this.isAutoLogout = isAutoLogout;
            Call<ResponseBody> requestBodyCall = SsoRequestFactory.refreshToken(ssoConfigBean, extraParams);
            requestToken(requestBodyCall, true, refreshTokenUniCallback);
        }
    }

    public void notifyRelogin() {
        EventBus.getDefault().post(new MessageEvent(257));
    }

    public void cancelAuthorize(ResponseCallback<JsonObject> callback) {
        Call<ResponseBody> requestBodyCall = SsoRequestFactory.cancelAuthorize(ssoConfigBean);
        new SimpleRequest(requestBodyCall, callback).call();
    }


    /**
     * Sends a login or refresh request. A null call fails the callback with status 0 at once; this
     * step requires callback to be non-null.
     */
    public void requestToken(Call<ResponseBody> requestBodyCall, final boolean autoRefresh, final ResponseCallback<JsonObject> callback) {
        if (requestBodyCall == null) {
            callback.onFailure(0, null, null);
            return;
        }
        // Set before the call starts, so a caller arriving meanwhile queues its callback instead
        // of sending a duplicate request.
        isGettingToken = true;
        new SimpleRequest(requestBodyCall, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                isGettingToken = false;
                refreshTokenMaxCount = 3;
                int code = response.code();
                ResponseBody body = response.body();
                // Non-2xx responses have a null body(), so errorBody() is read instead, which
                // keeps the error text available for the 200 check below.
                if (body == null) {
                    body = response.errorBody();
                }
                String result = null;
                try {
                    if (body != null) {
                        result = body.string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                JsonObject bodyJson = null;
                String text = "";
                // Expects {"status":{"code":..,"text":..},"custom":{..token..}}. Status 1 or 200
                // counts as success; any other status fails with the HTTP code (200), the status
                // text and the whole envelope.
                if (200 == code && result != null) {
                    try {
                        bodyJson = new JsonParser().parse(result).getAsJsonObject();
                        JsonObject statusJson = bodyJson.get("status").getAsJsonObject();
                        int status = statusJson.get("code").getAsInt();
                        if (statusJson.has("text") && statusJson.get("text") != null) {
                            text = statusJson.get("text").getAsString();
                        }
                        if (status == 1 || status == 200) {
                            JsonObject data = bodyJson.get("custom").getAsJsonObject();

                            saveToken(data);

                            if (callback != null) {
                                callback.onResponse(data);
                            }
                            return;
                        } else {
                            if (callback != null) {
                                callback.onFailure(code, text, bodyJson);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (401 == code) {
                    // For a 401 with auto-logout, a mismatched Authorization header means
                    // dealUnlogin has already failed callBack with 1001, so the method returns.
                    // Otherwise relogin is signalled and the 401 failure below is sent as well.
                    if (isAutoLogout) {
                        dealUnlogin(response);
                        if (!checkToken(response)) {
                            return;
                        }
                    }
                }

                if (callback != null) {
                    callback.onFailure(code, text, bodyJson);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isGettingToken = false;
                // Example: with the budget at 3 and a network available, the first three network
                // failures each re-enter refreshToken; the fourth finds the budget at 0, resets it
                // to 3 and reports failure 0. isGettingToken is cleared first, so the retry is not
                // blocked as a running request.
                if (autoRefresh) {

                    if (refreshTokenMaxCount >= 1
                            && KeyboardUtil.getNetworkType(AppContext.getApplication()) != -1) {//存在网络
                        refreshTokenMaxCount--;
                        refreshToken(isAutoLogout, callback);
                        return;
                    } else {
                        refreshTokenMaxCount = 3;
                    }
                }

                if (null != callback) {
                    callback.onFailure(0, "", null);
                }

            }
        }).setAutoRefreshToken(false).call();
    }

    /**
     * Disposing stops any pending getLatestToken delivery; clearing the queues drops waiting
     * callers without notifying them, and nulling the uni callbacks makes the next request build
     * new ones.
     */
    public void destroy() {
        if (getLatestTokenDisposable != null && !getLatestTokenDisposable.isDisposed()) {
            getLatestTokenDisposable.dispose();
        }
        refreshTokenCallBacksQueue.clear();
        getTokenCallBacksQueue.clear();
        refreshTokenUniCallback = null;
        getTokenUniCallback = null;
    }

    /**
     * 统一的登录超时处理
     */
    public synchronized void dealUnlogin(Response<ResponseBody> response) {
        if (!checkToken(response)) {
            if (callBack != null) {
                callBack.onFailure(1001, null, null);
            }
        } else {
            notifyRelogin();
        }
    }

    /**
     * Example: expires_in = 7200 with the default 180-second margin gives expiry = now + 7,200,000
     * − 180,000 = now + 7,020,000 ms. The value is written into both tokenBean and data, so
     * callers and the provider see the same expiry.
     */
    public synchronized void saveToken(JsonObject data) throws JSONException {
        long gmtnow = System.currentTimeMillis();
        tokenBean = gson.fromJson(data, TokenBean.class);
        lastGetTokenTime = String.valueOf(gmtnow);
        // The margin comes from the sso_expires_margin resource, with 180 given to the parser as
        // the fallback.
        int gapTime = MessageTipUtil.parseInt(
                AppContext.getApplication().getString(R.string.sso_expires_margin), 180);
        long expiresTimeString = gmtnow + tokenBean.expires_in * 1000L - gapTime * 1000;
        tokenBean.expires_since1970 = expiresTimeString;
        data.addProperty("expires_since1970", expiresTimeString);
        ICommonInfoProvider service = ServiceLocator.getService(ICommonInfoProvider.class);
        service.setToken(new JSONObject(data.toString()));

        ConfigStore.INSTANCE.putString("key_userGetTokenTime", lastGetTokenTime);
    }

    /**
     * The argument is not consulted; the answer depends only on isGettingToken.
     */
    public boolean checkIsRequesting(ResponseCallback callback) {
        if (isGettingToken) {
            return true;
        }
        return false;
    }

    /**
     * 请求头中的token为空或与当前token一致时返回true
     */
    private boolean checkToken(Response<ResponseBody> response) {
        // Reads the Authorization header of the request that was actually sent and compares it
        // with the one RetrofitFactory now supplies.
        String token = response.raw().request().header("Authorization");

        if (TextUtils.isEmpty(token)) {
            return true;
        }

        if (TextUtils.equals(RetrofitFactory.getAuthorization(), token)) {
            return true;
        }
        return false;
    }

    /**
     * Builds a fan-out callback: each result goes to every callback queued at that moment, and
     * each is polled off so it is notified only once. Callbacks added while the drain runs are
     * notified too, as the loop rechecks isEmpty.
     */
    public ResponseCallback<JsonObject> getUniCallback(
            final LinkedBlockingQueue<ResponseCallback<JsonObject>> callBacksQueue) {
        return new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                //依次通知队列中等待的所有回调
                ResponseCallback<JsonObject> callBackItem = null;
                while (!callBacksQueue.isEmpty()) {
                    callBackItem = callBacksQueue.poll();
                    if (callBackItem != null) {
                        callBackItem.onResponse(response);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, String errorText, JsonObject jsonObject) {
                ResponseCallback<JsonObject> callBackItem = null;
                while (!callBacksQueue.isEmpty()) {
                    callBackItem = callBacksQueue.poll();
                    if (callBackItem != null) {
                        callBackItem.onFailure(statusCode, errorText, jsonObject);
                    }
                }
            }
        };
    }
}
