/*
 * Verifies a login on a new device, either by face or by SMS code. The face path is a chain of
 * async calls: capture a face feature, log in with it, save the returned token through a plugin
 * router call, then load the tab list and user info. Any failure or empty response along the chain
 * calls the view's onFinish. The SMS path records when a code was sent under a key built from the
 * stored phone, and reports the returned code or the failure to the view.
 */
package com.quaralia.app.presenter;

import android.text.TextUtils;

import com.quaralia.app.impl.ILoginDeviceCheck;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import app.home.contract.FilterView;
import lib.core.app.util.helper.AvatarUtil;
import app.common.ConfigStore;
import lib.frame.app.model.LoginCheckModel;
import util.UserSession;
import app.core.callback.ResponseCallback;
import app.common.AppContext;
import service.locator.ServiceLocator;
import ui.search.PageHost;

public class LoginDeviceCheckPresenter implements ILoginDeviceCheck.IPresenter {

    private final PageHost pageControl;
    private final LoginCheckModel model;
    private final FilterView view;
    /**
     * Set by addReliableByFace and exposed through getLoginId.
     */
    private String loginId ="";
    /**
     * Set through setPhone. getSmsCode builds its timestamp key from this field, not from its own
     * argument.
     */
    private String phone ="";

    public LoginDeviceCheckPresenter(PageHost pageControl, FilterView view) {
        this.pageControl = pageControl;
        this.view = view;
        this.model = new LoginCheckModel();
    }

    @Override
    public void start() {

    }

    @Override
    public void addReliableByFace(final String loginId) {
        this.loginId = loginId;
        /**
         * 采集人脸特征
         */
        model.getFaceFeature(pageControl.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (response != null) {
                    // A response without faceFeature still goes on to login with an empty feature.
                    String faceFeature = response.has("faceFeature") ? response.get("faceFeature").getAsString() : "";
                    model.loginByFace(pageControl.getContext(), loginId, faceFeature, "34", new ResponseCallback<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject response) {
                            Map<String, String> param = new HashMap<>();
                            param.put("method", "saveToken");
                            // The whole face-login response is saved as the token string.
                            param.put("smslogintoken", response.toString());
                            PluginRouter.getInstance().callByPath(AppContext.getApplication(), "sso.provider.localOperation", param, new ResponseCallback<JsonObject>() {
                                @Override
                                public void onResponse(JsonObject response) {
                                    //验证成功，登录用户
                                    if (pageControl != null) {
                                        // Skipped if pageControl is gone. The tab list is
                                        // requested without waiting, and only the user-info result
                                        // reaches the view.
                                        model.getTabList();
                                        requestUserInfo();
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg, JsonObject response) {
                                    if (view != null) {
                                        view.onFinish();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg, JsonObject response) {
                            if (view != null) {
                                view.onFinish();
                            }
                        }
                    });
                } else {
                    if (view != null) {
                        view.onFinish();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject response) {
                if (view != null) {
                    view.onFinish();
                }
            }
        });
    }

    @Override
    public void getSmsCode(final String phone) {
        model.requestSmsCode(phone, "", new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                //缓存本次短信发送时间
                ConfigStore.INSTANCE.putString(smsGetLastTimekey(LoginDeviceCheckPresenter.this.phone), String.valueOf(System.currentTimeMillis()));
                String vCode = "";
                if (response != null && response.has("code")) {
                    vCode = response.get("code").getAsString();
                }
                view.onSmsCodeSent(vCode);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject response) {
                if (response != null && response.has("errorcode")) {
                    // toString on a JSON string value keeps its quotes, so both the quoted and
                    // bare forms of "004" are matched. That case resets the view before reporting
                    // the failure.
                    String errorcode = response.get("errorcode").toString();
                    if (TextUtils.equals(errorcode, "\"004\"") || TextUtils.equals(errorcode, "004")) {
                        view.onReset();
                        view.onSmsCodeFail(errorMsg);
                        return;
                    }
                }
                if (view != null) {
                    view.onSmsCodeFail(errorMsg);
                }
            }
        });
    }

    /**
     * A phone that is empty or has no '*' is passed through AvatarUtil.getKey before prefixing. A
     * masked number such as "12*34" gives "last_time_12*34" directly.
     */
    public String smsGetLastTimekey(String phone) {
        String key = "";
        if (TextUtils.isEmpty(phone) || !phone.contains("*")) {
            key = AvatarUtil.getKey(phone);
            key = "last_time_" + key;
        } else {
            // 含*的号码直接拼接
            key = "last_time_" + phone;
        }
        return key;
    }

    @Override
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void requestUserInfo() {
        model.requestUserInfo(pageControl.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (response != null) {
                    String userinfo = response.toString();
                    // Saves the raw user-info JSON and reloads the session before telling the view
                    // that verification succeeded. A null response ends the flow instead.
                    ServiceLocator.getService(ICommonInfoProvider.class).setUserInfo(userinfo);
                    UserSession.getInstance().reload();
                    if (view != null) {
                        view.onVerifySuccess();
                    }
                } else {
                    if (view != null) {
                        view.onFinish();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject response) {
                if (view != null) {
                    view.onFinish();
                }
            }
        });
    }

    public PageHost getPageControl() {
        return pageControl;
    }

    public LoginCheckModel getModel() {
        return model;
    }

    public FilterView getView() {
        return view;
    }

    public String getLoginId() {
        return loginId;
    }
}
