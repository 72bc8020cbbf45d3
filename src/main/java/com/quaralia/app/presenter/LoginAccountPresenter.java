/*
 * Handles account login. It can run a forced update check and a pending automatic login on start,
 * and logs in with a code. On code login success it fetches user info; on a 1001 failure it looks
 * up the account's phone and face bindings for the prompt. The isLogining flag blocks a second
 * login while one is running. The result callbacks clear it and report to the view through
 * onConfirm or onInput.
 */
package com.quaralia.app.presenter;

import android.text.TextUtils;

import com.quaralia.app.impl.ILoginAccount;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.google.gson.JsonObject;

import java.util.Map;

import app.home.contract.LoginByCodeView;
import app.home.contract.PromptView;
import lib.frame.app.model.LoginCheckModel;
import app.login.LoginModel;
import app.base.main.model.LoginPasswordModel;
import lib.frame.app.stats.record.StatsHelper;
import app.core.callback.ResponseCallback;
import app.base.main.util.AppUpdater;
import app.common.AppContext;
import app.common.ConfigStore;
import service.locator.ServiceLocator;
import app.valvirio.auth.JumpResultHandler;
import app.valvirio.auth.WplAuthManager;
import ui.search.PageHost;

import kotlin.Unit;

public class LoginAccountPresenter implements ILoginAccount.IPresenter {

    private PageHost pageControl;
    private PromptView view;
    private LoginByCodeView model;
    private AppUpdater updateApp;
    /**
     * Guards startLogin against overlapping requests. It is cleared in every result path shown,
     * and also by the auto-login result.
     */
    private boolean isLogining = false;


    public LoginAccountPresenter(PageHost pageControl, PromptView view) {
        this.pageControl = pageControl;
        this.view = view;
        model = new LoginPasswordModel();
    }

    @Override
    public void start() {
        //检测app是否需要强制更新
        if (pageControl != null && pageControl.getActivity().getIntent().getBooleanExtra("needCheckUpdate", false)) {
            updateApp = new AppUpdater(pageControl);
            updateApp.setSilent(true);
            updateApp.setCancelable(false);
            updateApp.check();
        }
        /**
         * 2、静默登录(自动登录)
         */
        if (pageControl != null && JumpResultHandler.INSTANCE.exchangePendingLogin((String s) -> handleAutoLoginResult(s))) {
            pageControl.showPrompt("自动登录", false);
        }

        //记录日志
        StatsHelper.instance.record(null);
    }

    @Override
    public void onDestroy() {
        if (updateApp != null) {
            updateApp.release();
            updateApp = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
        if (view != null) {
            view = null;
        }
        if (model != null) {
            model = null;
        }

    }

    @Override
    public void startLogin(final String loginId, String code, Map<String, String> param) {
        // A repeated call while a login is in flight is ignored.
        if(isLogining) return;

        isLogining = true;
        if (pageControl != null) {
            model.loginByCode(AppContext.getApplication(), loginId, code,param, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    getTabListAndRequestUserInfo();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject response) {
                    isLogining = false;
                    if (view != null) {
                        // Code 1001 does not show the error message. It switches to the binding
                        // lookup so the view can offer another way to verify.
                        if (errorCode == 1001) {
                            checkLoginId(loginId);
                            return;
                        }
                        view.onInput(errorMsg);
                    }
                }
            });
        }
    }

    /**
     * 验证loginId是否绑定手机号、人脸
     */
    public void checkLoginId(final String loginId) {
        // Each missing field falls back to false or an empty string. Whatever values result,
        // including empty ones, overwrite the stored admin and adminphone entries.
        new LoginCheckModel(loginId).queryBindingInfo(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                boolean isFaceSupport;
                boolean isPhoneSupport;
                String cellphone = "";
                String admin ="";
                String adminPhone ="";
                if (response.has("facebinding")) {
                    isFaceSupport = response.get("facebinding").getAsInt() == 1;
                } else {
                    isFaceSupport = false;
                }
                if (response.has("cellphonebinding")) {
                    isPhoneSupport = response.get("cellphonebinding").getAsInt() == 1;
                } else {
                    isPhoneSupport = false;
                }
                if (response.has("cellphone")) {
                    cellphone = response.get("cellphone").getAsString();
                }
                if (response.has("admin")) {
                    admin = response.get("admin").getAsString();
                }
                if (response.has("adminphone")) {
                    adminPhone = response.get("adminphone").getAsString();
                }
                ConfigStore.INSTANCE.putString("admin", admin);
                ConfigStore.INSTANCE.putString("adminphone", adminPhone);
                if (view != null) {
                    view.showPrompt(loginId, isPhoneSupport, isFaceSupport, cellphone);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject response) {
                if (view != null) {
                    // If the lookup fails, the prompt is still shown, with no phone or face option
                    // and no number.
                    view.showPrompt(loginId, false, false, "");
                }
            }
        });
    }

    @Override
    public void authorizedLoginFinish() {
        getTabListAndRequestUserInfo();
    }

    @Override
    public Boolean isFirstLogin() {
        // The flag is stored per user, under the loginid with "_isUnBox" appended. Any value other
        // than "YES", including none, counts as a first login.
        return !TextUtils.equals(ConfigStore.INSTANCE.getString(ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("loginid") + "_isUnBox"), "YES");
    }

    /**
     * An empty result means success, so onConfirm is called; otherwise the string is shown through
     * onInput. It returns null to satisfy the Kotlin Unit-returning lambda.
     */
    private Unit handleAutoLoginResult(String s) {
        isLogining = false;
        if (view == null) {
            return null;
        }
        if(TextUtils.isEmpty(s)) {
            view.onConfirm();
            return null;
        }
        view.onInput(s);
        return null;
    }

    public void getTabListAndRequestUserInfo(){
        // Ends the login attempt either way: success confirms and failure shows the server
        // message.
        WplAuthManager.INSTANCE.fetchUserInfo(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                isLogining = false;
                if (view != null) {
                    view.onConfirm();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject response) {
                isLogining = false;
                if (view != null) {
                    view.onInput(errorMsg);
                }
            }
        });
    }

    public PageHost getPageControl() {
        return pageControl;
    }

    public PromptView getView() {
        return view;
    }

    public LoginByCodeView getModel() {
        return model;
    }

    public AppUpdater getUpdateApp() {
        return updateApp;
    }

    public boolean isLogining() {
        return isLogining;
    }

}
