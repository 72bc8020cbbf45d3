/*
 * Obtains and refreshes OAuth tokens through TokenService and passes each network result to every
 * callback that queued for it. getToken and refreshToken each keep a queue from the superclass.
 * The first caller starts one request and later callers only join the queue. solveGetCallbacks or
 * solveTokenRefreshCallbacks drains the queue when the request ends and records the outcome in
 * lastResult, which refreshToken replays for two seconds instead of sending a new request. A
 * successful body goes through saveToken before callbacks hear of success, and a 401 with
 * auto-logout on triggers notifyRelogin.
 */
package app.auth2;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.common.ConfigStore;
import framework.modules.core.util.encrypt.KeyDeriver;
import app.framework.auth2.api.TokenService;
import app.core.callback.ResponseCallback;
import app.network.rx.RxSchedulers;
import app.framework.core.data.callback.CallbackAdapter;
import app.network.callback.ResultCallback;
import app.framework.core.data.storage.Preferences;
import service.locator.ServiceLocator;

import io.reactivex.Observable;

public class TokenPresenter extends TokenManager {
    /**
     * Counts extra refresh attempts after the first one. baseRefreshToken starts at 0 and retries
     * while the count is below 3, so at most four requests run.
     */
    private static final int RETRY_COUNT_LIMIT = 3;
    /**
     * Age in milliseconds within which resultTimeout replays lastResult to a new refresh caller.
     */
    private static final long TIMEOUT_LIMIT = 2000L;
    /**
     * Set while a refresh request chain runs and cleared at the end of solveTokenRefreshCallbacks,
     * so the next refreshToken starts a new chain.
     */
    private volatile boolean isRefreshToken = false;
    private static volatile TokenPresenter tokenPresenter;
    /**
     * Outcome of the latest token fetch or refresh, written by both solve methods while they hold
     * the instance lock.
     */
    private CachedResult lastResult;

    /**
     * Calls the superclass destroy and drops the singleton. The next getInstance then builds a
     * fresh presenter, and its constructor stores the REST URL again.
     */
    public static synchronized void destroySsoModel() {
        if (tokenPresenter != null) {
            tokenPresenter.destroy();
            tokenPresenter = null;
        }
    }

    /**
     * Double-checked locking: the volatile field lets threads that skip the synchronized block see
     * a fully built instance.
     */
    public static TokenPresenter getInstance() {
        if (tokenPresenter == null) {
            synchronized (TokenPresenter.class) {
                if (tokenPresenter == null) {
                    tokenPresenter = new TokenPresenter();
                }
            }
        }
        return tokenPresenter;
    }

    // Answers the callback with the last result if it is younger than TIMEOUT_LIMIT
    private boolean resultTimeout(ResponseCallback<JsonObject> callback) {
        if (callback != null) {
            // Example: a result stored at 10000 ms is replayed to a call at 11500, since 11500 -
            // 2000 = 9500 <= 10000, but not to a call at 12001. A null callback never gets a
            // replay.
            if (lastResult != null && (System.currentTimeMillis() - TIMEOUT_LIMIT) <= lastResult.timestamp) {
                if (lastResult.success) {
                    callback.onResponse(lastResult.body);
                } else {
                    callback.onFailure(lastResult.code, lastResult.message, lastResult.body);
                }
                return true;
            }
        }
        return false;
    }

    public TokenPresenter() {
        // Makes the configured REST base URL end with a slash before storing it in Preferences, so
        // a value ending in api becomes api/. A null value is stored as null.
        String url = ConfigStore.INSTANCE.getString("oauth-rest-url");
        if (url != null && !url.endsWith("/")) {
            url = url + "/";
        }
        Preferences.getInstance().put("oauth-rest-url", url);
    }

    @Override
    public void getAuthCode(ResponseCallback<JsonObject> callback) {
        getAuthCodeObservable()
                .compose(RxSchedulers.io())
                .subscribe(new CallbackAdapter<>(callback));
    }

    public Observable<BaseData<JsonObject>> cancelAuthorizeObservable() {
        return TokenService.cancelAuthorize();
    }

    @Override
    public void cancelAuthorize(ResponseCallback<JsonObject> callback) {
        // Unlike getAuthCode, this composes with RxSchedulers.main(false) instead of
        // RxSchedulers.io().
        cancelAuthorizeObservable()
                .compose(RxSchedulers.main(false))
                .subscribe(new CallbackAdapter<>(callback));
    }


    public Observable<BaseData<JsonObject>> refreshTokenObservable(Map<String, String> params) {
        return TokenService.refreshToken(params);
    }

    public Observable<BaseData<JsonObject>> getTokenObservable(String loginId, String password, Map<String, String> params) {
        return TokenService.getToken(loginId, password, params);
    }

    public Observable<BaseData<JsonObject>> getAuthCodeObservable() {
        return TokenService.getAuthCode();
    }

    /**
     * Sends the credentials plus the superclass extraParams and resolves every queued getToken
     * callback with the outcome. Success is reported with code -1 only after saveToken stores the
     * body. If saving throws, callbacks get a failure with code 0 and the exception message.
     */
    public void requestToken(String username, String pwd) {
        getTokenObservable(username, pwd, extraParams)
                .compose(RxSchedulers.io())
                .subscribe(new ResultCallback<JsonObject>() {
                    @Override
                    public void onError(int code, String message, JsonObject body) {
                        // A 401 asks for relogin when auto-logout is on, and the queued callbacks
                        // still receive the failure.
                        if (401 == code) {
                            if (isAutoLogout) {
                                dealRx2Unlogin();
                            }
                        }
                        solveGetCallbacks(code, message, body, false);
                    }

                    @Override
                    public void onSuccess(JsonObject body) {
                        try {
                            saveToken(body);
                        } catch (Exception e) {
                            e.printStackTrace();
                            solveGetCallbacks(0, e.getMessage(), body, false);
                            return;
                        }
                        solveGetCallbacks(-1, "", body, true);
                    }
                });
    }


    @Override
    public void getToken(Context context, String username, String loginInfo, String pwdType, ResponseCallback<JsonObject> getTokenResult) {
        synchronized (this) {
            // A null callback is not queued, so with an empty queue the size check below returns
            // without sending anything.
            if (getTokenResult != null) {
                getTokenCallBacksQueue.offer(getTokenResult);
            }
            // Only the first queued caller starts a request; the rest wait for its result
            if (getTokenCallBacksQueue.size() != 1) {
                return;
            }

            // An empty username falls back to the loginid of the current user from
            // ICommonInfoProvider.
            if (TextUtils.isEmpty(username)) {
                ICommonInfoProvider provider = ServiceLocator.getService(ICommonInfoProvider.class);
                JSONObject userInfo = provider.getUserInfo();
                username = userInfo.optString("loginid");
            }
            // pwdType decides how loginInfo becomes the password. 0 sends it unchanged and 1 runs
            // it through KeyDeriver.derive. Any other value, null included, has the plugin at
            // sm.provider.operation encrypt it with SM2, using the configured public key when one
            // is set.
            if (TextUtils.equals("0", pwdType)) {
                requestToken(username, loginInfo);
            } else if (TextUtils.equals("1", pwdType)) {
                requestToken(username, KeyDeriver.derive(loginInfo));
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("method", "encryptSM2");
                params.put("plaintext", loginInfo);
                String publicKey = ConfigStore.INSTANCE.getString("sm2-public-key");
                if (!TextUtils.isEmpty(publicKey)) {
                    params.put("pubk", publicKey);
                }
                // Copied into an effectively final local because the callback below captures it.
                String finalUsername = username;
                PluginRouter.getInstance().callByPath(context, "sm.provider.operation", params, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject result) {
                        // The encrypted password is the string stored under result in the plugin's
                        // reply.
                        JsonElement result1 = result.get("result");
                        String asString = result1.getAsString();
                        requestToken(finalUsername, asString);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg, JsonObject customInfo) {
                        // A failed encryption ends the request with code 0, a fixed message and no
                        // body.
                        solveGetCallbacks(0, "密码加密失败", null, false);
                    }
                });
            }
        }
    }

    /**
     * Records the outcome for resultTimeout, then delivers it to each queued getToken callback in
     * queue order. It is synchronized so getToken cannot enqueue while the queue is being drained.
     */
    public synchronized void solveGetCallbacks(int code, String message, JsonObject body, boolean success) {
        lastResult = new CachedResult(code, message, body, success, System.currentTimeMillis());
        while (!getTokenCallBacksQueue.isEmpty()) {
            ResponseCallback<JsonObject> callback = getTokenCallBacksQueue.poll();
            if (callback == null) return;
            if (success) {
                callback.onResponse(body);
            } else {
                callback.onFailure(code, message, body);
            }
        }
    }


    public synchronized void dealRx2Unlogin() {
        notifyRelogin();
    }

    @Override
    public void refreshToken(boolean isAutoLogout, ResponseCallback<JsonObject> callback) {
        // A caller within TIMEOUT_LIMIT of the last result gets that result replayed and is never
        // queued.
        if (resultTimeout(callback))
            return;
        if (callback != null) {
            // The callback is queued before the lock is taken, so a caller arriving during a
            // running refresh is answered when that refresh drains the queue.
            refreshTokenCallBacksQueue.offer(callback);
        }
        synchronized (this) {
            if (isRefreshToken) {
                return;
            }
            // Only the caller that sets the flag starts a request. isAutoLogout comes from that
            // caller and applies to the whole retry chain.
            isRefreshToken = true;
            this.isAutoLogout = isAutoLogout;
            baseRefreshToken(0);
        }
    }

    /**
     * Any failure other than a 401 with auto-logout on retries with the count raised by one.
     * Example: failures at counts 0, 1 and 2 each retry, and a failure at count 3 resolves the
     * callbacks with that failure.
     */
    public void baseRefreshToken(int retryCount) {
        refreshTokenObservable(extraParams)
                .compose(RxSchedulers.io())
                .subscribe(new ResultCallback<JsonObject>() {
                    @Override
                    public void onError(int code, String message, JsonObject body) {
                        // A 401 with auto-logout on skips the retries: relogin is requested and
                        // the callbacks fail at once.
                        if (code == 401 && isAutoLogout) {
                            dealRx2Unlogin();
                            solveTokenRefreshCallbacks(code, message, body, false);
                            return;
                        }
                        if (retryCount < RETRY_COUNT_LIMIT) {
                            baseRefreshToken(retryCount + 1);
                        } else {
                            solveTokenRefreshCallbacks(code, message, body, false);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject body) {
                        try {
                            saveToken(body);
                        } catch (Exception e) {
                            e.printStackTrace();
                            solveTokenRefreshCallbacks(0, e.getMessage(), body, false);
                            return;
                        }
                        solveTokenRefreshCallbacks(-1, "", body, true);
                    }
                });
    }

    /**
     * Works like solveGetCallbacks but for refresh callbacks. Clearing isRefreshToken after the
     * drain lets the next refreshToken start a request.
     */
    public synchronized void solveTokenRefreshCallbacks(int code, String message, JsonObject body, boolean success) {
        lastResult = new CachedResult(code, message, body, success, System.currentTimeMillis());
        while (!refreshTokenCallBacksQueue.isEmpty()) {
            ResponseCallback<JsonObject> callback = refreshTokenCallBacksQueue.poll();
            if (callback == null) return;
            if (success) {
                callback.onResponse(body);
            } else {
                callback.onFailure(code, message, body);
            }
        }
        isRefreshToken = false;
    }

    /**
     * Snapshot of one finished request: the success flag, error code and message, body, and the
     * wall-clock time in milliseconds that resultTimeout compares against.
     */
    public static class CachedResult {
        public int code;
        public String message;
        public JsonObject body;
        public boolean success;
        public long timestamp;

        public CachedResult(int code, String message, JsonObject body, boolean success, long timestamp) {
            this.code = code;
            this.message = message;
            this.body = body;
            this.success = success;
            this.timestamp = timestamp;
        }
    }
}
