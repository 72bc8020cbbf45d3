/*
 * Presenter for the password login screen; it also covers face login, SMS code requests and
 * loading the account's display data. faceLogin and startLogin set the isLogining flag. Every
 * failure branch clears it, and so does getTabListAndRequestUserInfo, which both success paths end
 * in. start loads locally stored user info to show the avatar and name and keeps the phone number
 * used for the SMS timestamp key. getNetUserInfo reads binding flags from the server and stores
 * the admin contact values. onDestroy clears pageControl, and the async callbacks check it before
 * going further.
 */
package com.quaralia.app.presenter;

import android.text.TextUtils;

import com.quaralia.app.impl.ILoginPassword;
import com.google.gson.JsonObject;

import java.util.Map;

import app.core.callback.ResponseCallback;
import app.common.ConfigStore;
import app.home.contract.NoticeView;
import lib.core.app.util.helper.AvatarUtil;
import app.base.main.model.LoginPasswordModel;
import app.base.main.tracking.page.Tracker;
import app.base.main.util.AppUpdater;
import ui.search.PageHost;
import app.valvirio.auth.WplAuthManager;

/**
 * 密码登录presenter
 *
 */
public class LoginPasswordPresenter implements ILoginPassword.IPresenter {

    private final LoginPasswordModel loginPasswordModel;

    private final NoticeView loginPasswordView;

    private PageHost pageControl;

    /**
     * True from the start of faceLogin or startLogin until a callback reports success or failure;
     * the view reads it through isLogining.
     */
    private boolean isLogining = false;

    private String loginId = "";

    private String displayName = "";

    private String photoUrl = "";

    /**
     * Filled from local user info or setPhone and used only to build the SMS timestamp key.
     */
    private String phone = "";

    public String getDisplayName() {
        return displayName;
    }

    public String getLoginId() {
        return loginId;
    }

    public LoginPasswordModel getLoginPasswordModel() {
        return loginPasswordModel;
    }

    public NoticeView getLoginPasswordView() {
        return loginPasswordView;
    }

    public PageHost getPageControl() {
        return pageControl;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public LoginPasswordPresenter(PageHost pageControl, NoticeView loginPasswordView, String loginId) {
        this.pageControl = pageControl;
        this.loginPasswordView = loginPasswordView;
        this.loginId = loginId;
        loginPasswordModel = new LoginPasswordModel(loginId);
    }

    /**
     * 取脸的特征值
     *
     */
    public void faceLogin() {
        // Two async steps: fetch the face feature, then verify it. Any null reply or failure
        // clears the flag and shows a notice.
        isLogining = true;
        loginPasswordModel.getFaceFeature(pageControl.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                if (result != null) {
                    // A reply without "faceFeature" still goes to verification, with an empty
                    // string as the feature.
                    String faceFeature = "";
                    if (result.has("faceFeature")) {
                        faceFeature = result.get("faceFeature").getAsString();
                    }
                    // pageControl is null after onDestroy; the flow stops here so verifyFace never
                    // runs without a context.
                    if (pageControl == null) {
                        isLogining = false;
                        return;
                    }
                    loginPasswordModel.verifyFace(pageControl.getContext(), faceFeature,
                            new ResponseCallback<JsonObject>() {
                                @Override
                                public void onResponse(JsonObject result) {
                                    if (result != null) {
                                        // A verified face follows the same final step as password
                                        // login, so the flag is cleared in
                                        // getTabListAndRequestUserInfo.
                                        getTabListAndRequestUserInfo();
                                    } else {
                                        isLogining = false;
                                        if (loginPasswordView != null) {
                                            loginPasswordView.showNotice(null);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg, JsonObject error) {
                                    isLogining = false;
                                    if (loginPasswordView != null) {
                                        loginPasswordView.showNotice(errorMsg);
                                    }
                                }
                            });
                } else {
                    isLogining = false;
                    if (loginPasswordView != null) {
                        loginPasswordView.showNotice(null);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject error) {
                isLogining = false;
                if (loginPasswordView != null) {
                    loginPasswordView.showNotice(null);
                }
            }
        });
    }

    /**
     * 获取当前用户本地的名字
     */
    public void getLocalUserInfo() {
        // The true argument asks the model for stored user info. Missing keys fall back to empty
        // strings, and the view gets ("", "") when there is no data or on failure.
        loginPasswordModel.loadUserInfo(true, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                if (result != null) {
                    displayName = result.has("displayname") ? result.get("displayname").getAsString() : "";
                    photoUrl = result.has("photourl") ? result.get("photourl").getAsString() : "";
                    // The cellphone value is kept in phone so that a later getSmsCode builds its
                    // timestamp key from it.
                    phone = result.has("cellphone") ? result.get("cellphone").getAsString() : "";
                    loginPasswordView.showPair(photoUrl, displayName);
                } else {
                    loginPasswordView.showPair("", "");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject error) {
                loginPasswordView.showPair("", "");
            }
        });
    }

    /**
     * 获取网络用户信息
     */
    public void getNetUserInfo() {
        // The false argument asks for server user info. Each binding flag is true only when its
        // key is present and its value is the integer 1, e.g. "facebinding":0 or a missing key
        // gives false.
        loginPasswordModel.loadUserInfo(false, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                boolean isFaceBinding = result.has("facebinding") && result.get("facebinding").getAsInt() == 1;
                boolean isPhoneBinding = result.has("cellphonebinding") && result.get("cellphonebinding").getAsInt() == 1;
                boolean isReliabledevice = result.has("isreliabledevice") && result.get("isreliabledevice").getAsInt() == 1;
                String admin = result.has("admin") ? result.get("admin").getAsString() : "";
                String cellPhone = result.has("cellphone") ? result.get("cellphone").getAsString() : "";
                String adminPhone = result.has("adminphone") ? result.get("adminphone").getAsString() : "";
                // The admin name and phone are saved to ConfigStore for use outside this
                // presenter; a missing key saves an empty string.
                ConfigStore.INSTANCE.putString("admin", admin);
                ConfigStore.INSTANCE.putString("adminphone", adminPhone);
                loginPasswordView.setOptions(isFaceBinding, isPhoneBinding, cellPhone, isReliabledevice);
                // onRestore is called after setOptions on success and alone on failure, so the
                // view is restored either way.
                loginPasswordView.onRestore();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject error) {
                loginPasswordView.onRestore();
            }
        });
    }

    /**
     * 获取验证码
     */
    @Override
    public void getSmsCode() {
        // Requests a code for the login id, with an empty string as the second argument.
        loginPasswordModel.requestSmsCode(loginId, "", new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // The send time in epoch milliseconds is stored as soon as the request succeeds,
                // before the reply is examined.
                ConfigStore.INSTANCE.putString(smsGetLastTimekey(phone), String.valueOf(System.currentTimeMillis()));
                String message = "";
                // The view gets the reply's "code" value, or an empty string when the reply is
                // null or has no code.
                if (result != null && result.has("code")) {
                    message = result.get("code").getAsString();
                }
                loginPasswordView.onMessage(message);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject error) {
                if (error != null && error.has("errorcode")) {
                    // JsonElement.toString keeps the quotes of a JSON string, so "\"004\"" matches
                    // the string value and "004" matches the bare text. For this code the view is
                    // dismissed first and then shows the message.
                    String code = error.get("errorcode").toString();
                    if (TextUtils.equals(code, "\"004\"") || TextUtils.equals(code, "004")) {
                        loginPasswordView.dismiss();
                        loginPasswordView.showSubtitle(errorMsg);
                        return;
                    }
                }
                if (loginPasswordView != null) {
                    loginPasswordView.showSubtitle(errorMsg);
                }

            }
        });
    }


    /**
     * Builds the ConfigStore key for the last SMS send time. A masked number containing "*" is
     * used as is, e.g. "138****0000" gives "last_time_138****0000". Any other value, including an
     * empty one, goes through AvatarUtil.getKey first.
     */
    public String smsGetLastTimekey(String mobile) {

        if (!TextUtils.isEmpty(mobile) && mobile.contains("*")) {
            return "last_time_" + mobile;
        }
        return "last_time_" + AvatarUtil.getKey(mobile);
    }

    public void getTabListAndRequestUserInfo() {
        // Last step of both password and face login. The flag is cleared on either outcome;
        // success calls onLoginSuccess and failure shows the error.
        WplAuthManager.INSTANCE.fetchUserInfo(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                isLogining = false;
                loginPasswordView.onLoginSuccess();

            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject error) {
                isLogining = false;
                loginPasswordView.showNotice(errorMsg);
            }
        });
    }

    public AppUpdater getUpdateApp() {
        return updateApp;
    }

    private AppUpdater updateApp;

    /**
     * 登录
     *
     * @param url    url
     * @param params 参数
     */

    @Override
    public void startLogin(final String url, Map<String, String> params) {
        // The flag is set even when pageControl is null, in which case no request is made.
        isLogining = true;
        if (pageControl != null) {
            loginPasswordModel.login(pageControl.getContext(), url, params, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject result) {
                    // The reply body is not read; success only moves on to the user info step
                    // while the page is still alive.
                    if (pageControl != null) {
                        getTabListAndRequestUserInfo();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject error) {
                    isLogining = false;
                    if (loginPasswordView != null) {
                        // Error code 1001 makes the view reload instead of showing the message.
                        if (errorCode == 1001) {
                            loginPasswordView.onReload();
                        } else {
                            loginPasswordView.showNotice(errorMsg);
                        }
                    }
                }
            });
        }

    }

    @Override
    public void setPhone(String phone) {
        // An empty or null phone is ignored, so the value from local user info stays.
        if (!TextUtils.isEmpty(phone)) {
            this.phone = phone;
        }
    }


    @Override
    public boolean isLogining() {
        return isLogining;
    }

    @Override
    public void onDestroy() {

        // Cancels a running update check and drops pageControl, which stops the pending callbacks
        // at their null checks.
        if (updateApp != null) {
            updateApp.cancel();
            updateApp = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
    }

    @Override
    public void start() {
        // Only the stored user info is loaded at start; the server info is requested separately
        // through getNetUserInfo.
        getLocalUserInfo();
        Tracker.INSTANCE.onPageStart(null);
    }

}
