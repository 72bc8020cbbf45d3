/*
 * Manages the access token for the sub-site single sign-on as a lazily created singleton built on
 * TokenPresenter. getLatestToken reads a cached token off the main thread and, if isExpires
 * reports it expired, blocks in getNewToken, which drives refreshToken through a latch.
 * refreshToken queues callers' callbacks behind one shared callback and starts requestToken only
 * when no request is running. A successful reply goes to saveToken, a 401 with auto-logout to
 * dealUnlogin, and a network failure during refresh to a bounded retry. The ConfigStore flag
 * "ejs_isByt" equal to "1" switches where getLatestToken and saveToken keep the token: the ejs_*
 * keys, or the common-info provider plus "key_userToken".
 */
package com.quaralia.workarea.bzt.plugin.sso;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.quaralia.app.project.restapi.BztApiCall;
import com.quaralia.baidumap.R;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.EpointAppManager;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.sso.bean.TokenBean;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.auth2.TokenManager;
import app.auth2.TokenPresenter;
import app.util.AppHelper;
import app.core.callback.ResponseCallback;
import app.core.net.RetrofitFactory;
import app.common.AppContext;
import app.common.ConfigStore;
import app.common.device.KeyboardUtil;
import app.common.util.MessageTipUtil;
import log.tree.Logger;
import service.locator.ServiceLocator;
import app.popup.DialogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：本子站单点登录
 */
@Deprecated
public class BztSsoModel extends TokenPresenter
{

    /**
     * Singleton held by getInstance and cleared by destroySsoModel; a later getInstance builds a
     * new one.
     */
    private static BztSsoModel tokenPresenter;

    //获取公共信息的model
    private final ICommonInfoProvider mCommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);

    //异步获取最新的有效token的任务
    private Disposable getLatestTokenDisposable;

    /**
     * Releases the current instance's pending work through destroy before dropping it, so the next
     * getInstance starts with empty callback queues.
     */
    public static synchronized void destroySsoModel() {
        if (tokenPresenter != null) {
            tokenPresenter.destroy();
            tokenPresenter = null;
        }
    }

    public static BztSsoModel getInstance() {
        if (tokenPresenter == null) {
            synchronized (BztSsoModel.class) {
                if (tokenPresenter == null) {
                    tokenPresenter = new BztSsoModel();
                }
            }
        }
        return tokenPresenter;
    }

    /**
     * Replaces the in-memory token. getLatestToken uses it only when "ejs_isByt" is not "1",
     * because that mode re-reads the token from the store on each call.
     */
    public void setTokenBean(TokenBean tokenBean) {
        this.tokenBean = tokenBean;
    }

    /**
     * 该方法属于耗时阻塞方法 获准最新的有效token<br/>
     * 新开一个线程，调用本方法，不要在UI线程调用<br/>
     */
    private JsonObject getNewToken() throws Exception {
        // Filled from the callback thread with either the token fields or code, errorText and
        // data. The caller waits on the latch before reading it.
        final JsonObject result = new JsonObject();
        final Exception[] failure = new Exception[1];
        //用于同步请求token，不同线程的返回顺序问题
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        refreshToken(true, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (response != null) {
                    for (String key : response.keySet()) {
                        result.add(key, response.get(key));
                    }
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(int code, String error, JsonObject response) {
                result.addProperty("code", code);
                result.addProperty("errorText", error);
                result.add("data", response);
                failure[0] = new Exception(error);
                countDownLatch.countDown();
            }
        });

        //等待前面的异步任务执行完毕之后才返回
        //最多等20秒，如果20秒都没有获取到的话，抛出获取失败的异常
        countDownLatch.await(20, TimeUnit.SECONDS);
        // A timed-out await leaves result empty, so the generic failure is thrown. failure[0] is
        // checked after this because onFailure also fills result.
        if (result.size() <= 0) throw new Exception("获取数据失败");
        if (failure[0] != null) throw failure[0];
        try {
            //不是有效的token时解析失败
            gson.fromJson(result, TokenBean.class);
            return result;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new Exception(result.get("errorText").getAsString());
        }
    }

    /**
     * 处理token失效
     */
    @Override
    public synchronized void dealUnlogin(retrofit2.Response<ResponseBody> response) {
        // checkToken is true when the rejected request carried no Authorization header, or carried
        // the one in use now, so the session itself is no longer valid. If the request used an
        // older header, the token has since been replaced, so only the callback is told, with code
        // 1001, and no dialog is shown.
        boolean checkToken = checkToken(response);
        if (!checkToken) {//未登录或token非有效
            if (callBack != null) callBack.onFailure(1001, null, null);
            return;
        }
        Activity activity = EpointAppManager.getInstance().getTopActivity();
        if (activity != null) {
            //由于是弹窗，而且弹窗消失时loading可能已经退出，为了保证拖动的loading不会因为弹窗而显示出来
            if (activity instanceof FrmBaseActivity) {
                ((FrmBaseActivity)activity).hideLoading();
            }
            // In "ejs_isByt" mode, confirming the dialog re-runs app setup and routes to the main
            // activity. Otherwise the activity's intent is marked with "Token401-showRelogin"
            // while the dialog is up, and confirming logs the user out through exitToLogin.
            if (TextUtils.equals(ConfigStore.INSTANCE.getString( "ejs_isByt"), "1")) {
                DialogUtils.showAlertDialog(activity, activity.getString(R.string.prompt), activity.getString(R.string.login_expired), false, (dialog, which) -> {
                    AppHelper.initAppConfig();
                    PageRouter.getsInstance().build("/activity/mainActivity").withInt("fromlogin", 0).navigation();
                });
            }else {
                activity.getIntent().putExtra("Token401-showRelogin", true);
                DialogUtils.showAlertDialog(activity, activity.getString(R.string.prompt), activity.getString(R.string.login_expired), false, (dialog, which) -> exitToLogin(activity, dialog, which));
            }

        }


    }
    /**
     * token是否已经失效
     */
    private boolean checkToken(retrofit2.Response<ResponseBody> response) {
        // Compares the header this request actually sent with the one RetrofitFactory would send
        // now.
        String header = response.raw().request().header("Authorization");
        return TextUtils.isEmpty(header) || TextUtils.equals(RetrofitFactory.getAuthorization(), header);
    }
    private void exitToLogin(Activity activity, DialogInterface dialog, int which) {
        // Clears the login state before finishing all activities, and resets the relogin marker
        // that dealUnlogin set on this activity's intent.
        mCommonInfoProvider.setLoginState(false);
        activity.getIntent().putExtra("Token401-showRelogin", false);
        EpointAppManager.getInstance().finishAllActivities();
    }
    @Override
    public void destroy() {
        // Cancels only the subscription from the latest getLatestToken call. The queues and shared
        // callbacks are cleared so a later refreshToken builds a fresh shared callback.
        if (getLatestTokenDisposable != null && !getLatestTokenDisposable.isDisposed()) {
            getLatestTokenDisposable.dispose();
        }
        refreshTokenCallBacksQueue.clear();
        getTokenCallBacksQueue.clear();
        refreshTokenUniCallback = null;
        getTokenUniCallback = null;
    }

    @Override
    public void getLatestToken(final ResponseCallback<JsonObject> callBack) {
        // The emitted nanoTime value is ignored. just() only starts the chain so that map runs on
        // TokenManager.singleScheduler, where the blocking getNewToken may wait, and results
        // arrive on the main thread.
        getLatestTokenDisposable = io.reactivex.Observable.just(System.nanoTime()).map(new io.reactivex.functions.Function<Object, JsonObject>() {
            @Override
            public JsonObject apply(Object o) throws Exception {
                // Thrown errors, this one and any from getNewToken, reach the error consumer below
                // and become onFailure(-1, message).
                if (!mCommonInfoProvider.isLogin()) {
                    throw new Exception("当前用户身份获取失败");
                }

                ConfigStore configStore= ConfigStore.INSTANCE;
                // In this mode the token that saveToken stored under "ejs_subToken_object" is read
                // every time. Otherwise the in-memory token is kept, and only a null one falls
                // back to the provider's token, then to "key_userToken".
                if(TextUtils.equals(configStore.getString("ejs_isByt"), "1")){
                    tokenBean= gson.fromJson(configStore.getString("ejs_subToken_object"), TokenBean.class);
                } else {
                    //获取缓存中的有效token
                    if (tokenBean == null)
                        tokenBean = gson.fromJson(mCommonInfoProvider.getToken().toString(), TokenBean.class);
                    if (tokenBean == null)
                        tokenBean = gson.fromJson(configStore.getString("key_userToken"), TokenBean.class);
                }
                //检查是否过期
                if (isExpires(tokenBean)) {
                    // An expired token triggers a blocking refresh, and its result or thrown error
                    // is what the callback receives.
                    return getNewToken();
                } else {
                    return gson.toJsonTree(tokenBean).getAsJsonObject();
                }

            }
        }).subscribeOn(TokenManager.singleScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject response) throws Exception {
                        if (callBack != null) {
                            callBack.onResponse(response);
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


    /**
     * 从网络刷新token<br/>
     * refresh用于提供一种功能：即使当前accessToken没过期，但想获取一个新的accessToken，只要refreshToken有效即可
     *
     * @param isAutoLogout 刷新中token过期是否自动跳转到重登， true，跳到登录页 false，不自动跳，角标回调
     * @param callback     刷新后的回调
     */
    @Override
    public void refreshToken(boolean isAutoLogout, ResponseCallback<JsonObject> callback) {
        //将所有refresh的请求回调放进队列
        if (callback != null) refreshTokenCallBacksQueue.offer(callback);
        // Each non-null callback is queued first. The shared callback is created once from the
        // queue, and the second null check inside the lock keeps two threads from creating two.
        if (refreshTokenUniCallback == null) {
            synchronized (this) {
                if (refreshTokenUniCallback == null) {
                    refreshTokenUniCallback = getUniCallback(refreshTokenCallBacksQueue);
                }
            }
        }
        synchronized (this) {
            // When a request is already running, nothing new is sent and the caller's callback
            // only stays queued. Otherwise the shared callback also becomes callBack, which
            // dealUnlogin reports through, and this call's isAutoLogout choice is stored for the
            // 401 check.
            if (!checkIsRequesting(refreshTokenUniCallback)) {
                this.callBack = refreshTokenUniCallback;
                this.isAutoLogout = isAutoLogout;
                requestToken(BztApiCall.refreshToken(ssoConfigBean, extraParams), true, refreshTokenUniCallback);
            }
        }
    }
    @Override
    public void requestToken(retrofit2.Call<ResponseBody> call, final boolean isRefresh, final ResponseCallback<JsonObject> callBack) {
        // With no call to send, the callback is told at once with code 0, and isGettingToken is
        // left unchanged.
        if (call == null) {
            callBack.onFailure(0, null, null);
        } else {
            isGettingToken = true;
            new SimpleRequest(call, new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                    isGettingToken = false;
                    // A reply of any kind restores the full retry budget for later refreshes.
                    if (isRefresh) refreshTokenMaxCount = 3;
                    int code = response.code();
                    ResponseBody body = response.body();
                    // Error replies carry their content in errorBody, so it is read when body is
                    // null.
                    if (body == null) body = response.errorBody();
                    String res = null;
                    if (body != null) {
                        try {
                            res = body.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    String errorText = "";
                    JsonObject jsonObject = null;
                    // Only HTTP 200 is parsed, as {"status":{"code","text"},"custom":{...}}. A
                    // status code of 200 or 1 means success, and the "custom" object is saved and
                    // passed on. A parse error or any other status code falls through to onFailure
                    // with the text and object gathered so far.
                    if (HttpURLConnection.HTTP_OK == code && res != null) {
                        try {
                            jsonObject = new JsonParser().parse(res).getAsJsonObject();
                            JsonObject statusJsonObject =jsonObject.get("status").getAsJsonObject();
                            int tag = statusJsonObject.get("code").getAsInt();
                            if (statusJsonObject.has("text")) {
                                errorText = statusJsonObject.get("text").getAsString();
                            }
                            if (tag == 200 || tag == 1) {
                                JsonObject customJsonObject = jsonObject.get("custom").getAsJsonObject();
                                saveToken(customJsonObject);
                                if (callBack != null) {
                                    callBack.onResponse(customJsonObject);
                                }
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (HttpURLConnection.HTTP_UNAUTHORIZED == code && isAutoLogout) {
                        dealUnlogin(response);
                        return;
                    }
                    if (callBack != null) {
                        callBack.onFailure(code, errorText, jsonObject);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                    isGettingToken = false;
                    if (isRefresh) {//如果是刷新token则重试并减少剩余次数
                        // Worked example: with the budget at 3, three network failures in a row
                        // each decrement it and call refreshToken again (3→2→1→0). The fourth
                        // failure finds it below 1, resets it to 3 and reports onFailure(0). With
                        // no network (type -1), the first failure is reported at once.
                        if (refreshTokenMaxCount < 1 || -1 == KeyboardUtil.getNetworkType(AppContext.getApplication())) {
                            refreshTokenMaxCount = 3;
                            if (callBack != null) {
                                callBack.onFailure(0, "", null);
                            }
                            return;
                        }
                        refreshTokenMaxCount--;
                        refreshToken(isAutoLogout, callBack);
                    } else {
                        if (callBack != null) {
                            callBack.onFailure(0, "", null);
                        }
                    }
                }
            }).setAutoRefreshToken(false).call();
        }
    }

    /**
     * 保存token信息
     *
     * @param jsonObject 授权后返回的管理信息
     */
    @Override
    public void saveToken(JsonObject jsonObject) throws JSONException {
        //        这块要加锁，防止子线程调保存的时候，主线程拿到的是过期token
        synchronized (this) {
            long currentTime = System.currentTimeMillis();//获取当期系统时间 毫秒
            long advanceRefreshToken = MessageTipUtil.parseInt(180, 180);
            ConfigStore configStore= ConfigStore.INSTANCE;
            if(TextUtils.equals(configStore.getString("ejs_isByt"), "1")){
                // This local TokenBean shadows the field, so the in-memory token is not updated in
                // this mode. getLatestToken reads the token back from "ejs_subToken_object"
                // instead.
                TokenBean tokenBean = gson.fromJson(jsonObject, TokenBean.class);
                configStore.putString("ejs_subToken", tokenBean.access_token);
                long expires_in = tokenBean.expires_in;
                // Worked example, taking advanceRefreshToken as 180 and expires_in as 7200:
                // expires_since1970 = now + 7,200,000 − 180,000 = now + 7,020,000 ms, so the token
                // counts as expired three minutes early.
                long expires_since1970 = currentTime + expires_in * 1000 - advanceRefreshToken * 1000;
                tokenBean.expires_since1970 = expires_since1970;
                // The expiry is also written into the stored JSON, so the TokenBean parsed from it
                // later carries expires_since1970.
                jsonObject.addProperty("expires_since1970", expires_since1970);
                configStore.putString("ejs_subToken_object", jsonObject.toString());
                configStore.putString("ejs_subToken",tokenBean.access_token);
                configStore.putString("ejs_access_token",tokenBean.access_token);
                String ejsSubInfo= configStore.getString("ejs_subInfo");
                // The refresh token in "ejs_subInfo" is replaced only when that stored JSON
                // already has a "refreshToken" key. With no stored info, nothing is written.
                if(!TextUtils.isEmpty(ejsSubInfo)){
                    JsonObject subInfoJson=new JsonParser().parse(ejsSubInfo).getAsJsonObject();
                    if(subInfoJson.has("refreshToken")){
                        subInfoJson.remove("refreshToken");
                        subInfoJson.addProperty("refreshToken",tokenBean.refresh_token);
                        configStore.putString("ejs_subInfo", subInfoJson.toString());
                        configStore.putString("ejs_subInfo",subInfoJson.toString());
                        configStore.putString("ejs_refreshToken",tokenBean.refresh_token);
                    }
                }
            }else {
                // Updates the in-memory token that getLatestToken reads, then copies the JSON,
                // with its expiry, into the provider and "key_userToken", the two fallbacks
                // getLatestToken uses when the field is null.
                tokenBean = gson.fromJson(jsonObject, TokenBean.class);
                lastGetTokenTime = String.valueOf(currentTime);//获取当期系统时间 毫秒
                //过期时间提前advanceRefreshToken秒
                long expires_in = tokenBean.expires_in;
                long expires_since1970 = currentTime + expires_in * 1000 - advanceRefreshToken * 1000;
                tokenBean.expires_since1970 = expires_since1970;
                jsonObject.addProperty("expires_since1970", expires_since1970);
                mCommonInfoProvider.setToken(new JSONObject(jsonObject.toString()));
                configStore.putString("key_userToken", jsonObject.toString());
                configStore.putString("key_userGetTokenTime", lastGetTokenTime);
            }

        }
    }

}
