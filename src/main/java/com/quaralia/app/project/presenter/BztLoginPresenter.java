/*
 * Drives the login screen. It can check for an update at start, ask whether an account needs a
 * verification code, fetch a picture code, send an SMS code, and run the login chain. startLogin
 * requests an SSO token. If the response has an openid, it opens the /activity/bztBindWx route.
 * Otherwise it loads the user info, saves it, and loads the tab list before reporting success to
 * the view. isLogining marks an attempt in progress. onDestroy releases the updater and drops the
 * host and view references, and the callbacks null-check the view before using it.
 */
package com.quaralia.app.project.presenter;

import android.text.TextUtils;

import com.quaralia.app.project.impl.IBztLogin;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.google.gson.JsonObject;

import java.util.Map;

import app.home.contract2.LoginDataSource;
import app.home.contract2.LoginView;
import app.home.impl.LoginDataSourceImpl;
import app.base.main.util.AppUpdater;
import lib.frame.app.tools.cache.SessionCache;
import lib.frame.app.user.UserInfoStore;
import util.UserSession;
import app.core.callback.ResponseCallback;
import app.common.ConfigStore;
import platform.core.base.common.ui.ToastUtil;
import service.locator.ServiceLocator;
import ui.search.PageHost;

public class BztLoginPresenter implements IBztLogin.IPresenter {

    private final ICommonInfoProvider mCommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);
    /**
     * Set when startLogin begins. Cleared when user info arrives and on each failure path, but not
     * when the openid branch navigates away.
     */
    private boolean isLogining = false;
    private PageHost pageControl;
    private LoginView loginView;
    //检查更新
    private AppUpdater updateApp;
    private final LoginDataSource loginModel;

    public BztLoginPresenter(PageHost pageControl, LoginView loginView) {
        this.pageControl = pageControl;
        this.loginView = loginView;
        this.loginModel = new LoginDataSourceImpl();
    }

    @Override
    public void start() {
        if (pageControl != null) {
            // The update check runs only when the intent has needCheckUpdate=true. The updater is
            // kept in a field so onDestroy can release it.
            boolean needCheckUpdate = pageControl.getActivity().getIntent().getBooleanExtra("needCheckUpdate", false);
            if (needCheckUpdate) {
                updateApp =new AppUpdater(pageControl);
                updateApp.setShowProgress(true);
                updateApp.setAutoCheck(true);
                updateApp.check();
            }
        }
        if (loginView != null) {
            // Passes the login id held by the data source to the view.
            loginView.showQuitMessage(loginModel.getLoginId());
        }

        // Clears the cached session data each time the screen starts.
        SessionCache.instance.setData(null);
    }

    @Override
    public void checkNeedVerifyCode(String account) {
        loginModel.checkNeedVCode(account, new ResponseCallback<JsonObject>() {

            @Override
            public void onResponse(JsonObject data) {

                // The view is updated only when the response has "isneedvcode", and the value is
                // passed as a string along with the account. Without that key nothing is shown.
                if (data.has("isneedvcode")){
                    String needCode = data.get("isneedvcode").getAsString();
                    if (loginView != null) {
                        loginView.showAccountInfo(account, needCode);
                    }
                }

            }

            @Override
            public void onFailure(int errorCode, String errorMessage, JsonObject jsonObject) {
                // Falls back to a fixed message when the server gives no text.
                if (!TextUtils.isEmpty(errorMessage)){
                    ToastUtil.showToast(errorMessage);
                } else {
                    ToastUtil.showToast("接口请求失败，请稍后重试");
                }
            }
        });
    }

    @Override
    public void getPictureCode() {
        loginModel.genVerifyCode(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (loginView != null) {
                    loginView.showLoginData(data);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, JsonObject jsonObject) {
                if (!TextUtils.isEmpty(errorMessage)){
                    ToastUtil.showToast(errorMessage);
                } else {
                    ToastUtil.showToast("接口请求失败，请稍后重试");
                }
            }
        });
    }

    @Override
    public void sendSmsCode(String account) {
        loginModel.sendSmsVCode(account, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (loginView != null) {
                    loginView.showExtraData(data);
                }

            }

            @Override
            public void onFailure(int errorCode, String errorMessage, JsonObject jsonObject) {
                // Unlike the other two requests, a failure here goes to the view's notice rather
                // than a toast, even when the message is empty.
                if (loginView != null) {
                    loginView.showNotice(errorMessage);
                }
            }
        });
    }

    @Override
    public boolean isLogining() {
        return isLogining;
    }

    @Override
    public void startLogin(String loginId, String password, Map<String, String> params) {
        isLogining = true;
        if (pageControl != null) {
            loginModel.getSsoToken(pageControl.getContext(), loginId, password, params, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject data) {
                    // The presence of "openid" decides the path. With it, the user is sent to the
                    // bind route and user info is not loaded here.
                    if (data.has("openid")){
                        PageRouter.getsInstance().build("/activity/bztBindWx")
                                .withString("openid",data.get("openid").getAsString())
                                .navigation();
                    } else {
                        if (pageControl != null) {
                            requestUserInfoAndTabList();
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage, JsonObject jsonObject) {
                    isLogining = false;
                    if (pageControl != null) {
                        // Hides the host's loading indicator, since the attempt is over.
                        pageControl.hideLoading();
                    }
                    if (loginView != null){
                        loginView.showLoginError(errorMessage);
                    }
                }

            });
        }
    }

    /**
     * 获取用户信息，tab列表信息
     */
    public void requestUserInfoAndTabList() {
        // pageControl is used without a check here, and startLogin checks it before calling.
        loginModel.loadUserInfo(pageControl.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // Cleared as soon as user info arrives, before the tab list request finishes.
                isLogining = false;
                if (data != null) {
                    // User info is saved before the tab list is requested, so it stays stored even
                    // if the tab list fails.
                    saveUserInfoDeal(data);
                    //获取tab列表
                    loginModel.loadTabList(new ResponseCallback<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject data) {
                            if (loginView != null){
                                // The tab list response is not read here; its arrival only signals
                                // success.
                                loginView.onLoginSuccess();
                            }

                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage, JsonObject jsonObject) {
                            isLogining = false;
                            if (loginView != null){
                                loginView.showLoginError(errorMessage);
                            }
                        }
                    });
                } else {
                    if (loginView != null){
                        // A null payload reports a login error with a null message.
                        loginView.showLoginError(null);
                    }
                }

            }

            @Override
            public void onFailure(int errorCode, String errorMessage, JsonObject jsonObject) {
                isLogining = false;
                if (loginView != null){
                    loginView.showLoginError(errorMessage);
                }
            }
        });
    }

    /**
     * 处理返回的用户信息
     *
     * @param data
     */
    public void saveUserInfoDeal(JsonObject data) {
        String userInfo = data.toString();
        // The serialized user info is stored in two places: the common info provider, and
        // UserInfoStore keyed by "loginid". The data must contain "loginid", because Gson's get
        // returns null for a missing key and getAsString would then throw.
        mCommonInfoProvider.setUserInfo(userInfo);
        UserInfoStore.save(data.get("loginid").getAsString(), userInfo);

        // Reloaded after both stores are written, so the session picks up the new user data.
        UserSession.getInstance().reload();

        // The flag is written only when "iszaojia" is "1". Nothing in this class clears it.
        if (data.has("iszaojia") && TextUtils.equals(data.get("iszaojia").getAsString(), "1"))
            ConfigStore.INSTANCE.putString("bzt_is_in_zao_jia_url", "1");
    }


    @Override
    public void onDestroy() {
        if (updateApp != null) {
            // Release the updater before dropping the reference so its resources are freed.
            updateApp.release();
            updateApp=null;
        }

        if (pageControl != null) {
            pageControl = null;
        }
        if (loginView != null) {
            loginView = null;
        }
    }
}
