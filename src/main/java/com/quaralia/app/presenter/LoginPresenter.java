/*
 * Presenter for the main login screen. start may run an update check, when the intent extra
 * "needCheckUpdate" is true, and passes the stored login token to the view. startLogin sends the
 * credentials, and on success shows a toast and hides loading. requestUserInfo loads the user,
 * saves it and reloads the session, then calls checkLogin and then checkEMP, which decides between
 * onLoginSuccess and onLogout. isLogining marks a login in progress and is cleared on the failure
 * and logout paths. onDestroy drops the view and the page, and later callbacks skip their view
 * calls when these are null.
 */
package com.quaralia.app.presenter;

import android.text.TextUtils;

import com.quaralia.app.impl.ILogin;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.google.gson.JsonObject;

import java.util.Map;

import platform.core.base.common.ui.ToastUtil;
import app.core.callback.ResponseCallback;
import app.home.contract.LoginResultView;
import app.home.contract.LoginView;
import app.base.main.model.LoginModel;
import app.base.main.tracking.page.Tracker;
import app.base.main.util.AppUpdater;
import util.UserSession;
import service.locator.ServiceLocator;
import ui.search.PageHost;

import org.json.JSONObject;

/**
 * Login界面的Presenter层实现
 */
public class LoginPresenter implements ILogin.IPresenter {

    /**
     * Declared as LoginView but built as a LoginModel; every server request in this presenter goes
     * through it.
     */
    private final LoginView loginModel;

    private LoginResultView loginView;

    private PageHost pageControl;

    private AppUpdater updateApp;

    private boolean isLogining = false;

    public LoginView getLoginModel() {
        return loginModel;
    }

    public LoginResultView getLoginView() {
        return loginView;
    }

    public PageHost getPageControl() {
        return pageControl;
    }

    public AppUpdater getUpdateApp() {
        return updateApp;
    }

    /**
     * create presenter.
     *
     * @param pageControl
     * @param loginView
     */
    public LoginPresenter(PageHost pageControl, LoginResultView loginView) {
        this.pageControl = pageControl;
        this.loginView = loginView;
        loginModel = new LoginModel();
    }

    /**
     * Checks the user on the management platform with the loginid, userguid and displayname from
     * the stored user info, so that info must be saved first. The callback is raw, so the response
     * is cast by hand.
     */
    public void checkEMP() {
        JSONObject userJson = ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo();
        // The three identity values are read with optString, so a missing key is sent as an empty
        // string.
        loginModel.checkUser(pageControl.getContext(), userJson.optString("loginid"), userJson.optString("userguid"), userJson.optString("displayname"), new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject error) {
                isLogining = false;
                if (loginView != null) {
                    loginView.onLoginError(errorMsg);
                }
            }

            @Override
            public void onResponse(Object object) {
                JsonObject result = (JsonObject) object;
                // Code 1010 ends the attempt with a logout. Any other code counts as success,
                // provided the page and the view still exist.
                if (result.get("code").getAsInt() == 1010) {
                    isLogining = false;
                    if (loginView != null) {
                        loginView.onLogout();
                    }
                } else {
                    if (pageControl != null) {
                        if (loginView != null) {
                            loginView.onLoginSuccess();
                        }
                    }
                }
            }
        });
    }

    /**
     * start the presenter.
     */
    @Override
    public void start() {
        // The update check runs only when the activity's intent carries "needCheckUpdate" set to
        // true. It checks automatically and hides the progress display.
        if (pageControl != null && pageControl.getActivity().getIntent().getBooleanExtra("needCheckUpdate", false)) {
            updateApp = new AppUpdater(pageControl);
            updateApp.setAutoCheck(true);
            updateApp.setShowProgress(false);
            updateApp.check();
        }
        if (loginView != null) {
            // The view is given the stored login token from the model on every start.
            loginView.onAccountChanged(loginModel.getLoginToken());
        }

        Tracker.INSTANCE.onPageStart(null);
    }

    /**
     * make a login request.
     *
     * @param api    api
     * @param userId userid
     * @param params params
     */
    @Override
    public void startLogin(String api, String userId, Map<String, String> params) {
        isLogining = true;
        // The model's onLoginFailed runs before each new request.
        loginModel.onLoginFailed();
        if (pageControl != null) {
            loginModel.login(pageControl.getContext(), api, userId, params, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject result) {
                    // Success only shows a toast and hides the loading state; the reply is not
                    // read here.
                    ToastUtil.show("token请求成功");
                    if (pageControl != null) {
                        pageControl.hideLoading();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject error) {
                    isLogining = false;
                    if (loginView != null) {
                        loginView.onLoginError(errorMsg);
                    }
                }
            });
        }
    }

    @Override
    public boolean isLogining() {
        return isLogining;
    }

    /**
     * pause the presenter.
     */
    @Override
    public void onDestroy() {
        // The update check is cancelled and the view and page are dropped. Callbacks that arrive
        // later find them null and skip their view calls.
        if (updateApp != null) {
            updateApp.cancel();
            updateApp = null;
        }
        if (loginView != null) {
            loginView = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
    }

    /**
     * 获取当前用户的细节信息<Br>
     */
    public void requestUserInfo() {
        loginModel.loadUserInfo(pageControl.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                if (result != null) {
                    // The "sequenceid" requirement applies only when message access control is off
                    // and the provider reports the listed plugin set as enabled.
                    if (!ServiceLocator.getService(ICommonInfoProvider.class).isMsgAccessControl() && ServiceLocator.getService(ICommonInfoProvider.class).pluginEnable("rongy|ccim|fastmsg|qim")) {
                        // A missing or empty "sequenceid" reports an error and returns. The return
                        // sits inside the view null check, so with no view the flow goes on to
                        // save the user.
                        if (!result.has("sequenceid") || TextUtils.isEmpty(result.get("sequenceid").getAsString())) {
                            //未配置即时通讯id 。
                            if (loginView != null) {
                                isLogining = false;
                                loginView.onLoginError("缺少即时通讯id");
                                return;
                            }
                        }
                    }
                    // The user info must be saved before checkEMP, which reads loginid, userguid
                    // and displayname back from the provider.
                    ServiceLocator.getService(ICommonInfoProvider.class).setUserInfo(result.toString());
                    UserSession.getInstance().reload();
                    // checkEMP runs only after checkLogin succeeds and only while the page exists;
                    // a failure clears the flag and reports the message.
                    loginModel.checkLogin(new ResponseCallback<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject result) {
                            if (pageControl != null) {
                                checkEMP();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg, JsonObject error) {
                            isLogining = false;
                            if (loginView != null) {
                                loginView.onLoginError(errorMsg);
                            }
                        }
                    });
                } else {
                    //登录的用户细节信息为空
                    isLogining = false;
                    if (loginView != null) {
                        loginView.onLoginError(null);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject error) {
                isLogining = false;
                if (loginView != null) {
                    loginView.onLoginError(errorMsg);
                }
            }
        });
    }

    @Override
    public void clearLoginInfo() {
        //清空用户信息
        loginModel.clearLoginInfo();
    }

    @Override
    public void initFaceLoginView(String appRelation) {


    }
}
