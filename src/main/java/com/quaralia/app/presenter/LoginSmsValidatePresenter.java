/*
 * Drives SMS-code login: it sends a code by login id or phone, records the send time for a resend
 * countdown, verifies or logs in with the code, and then loads user info and the tab list before
 * reporting success. Network work goes through the SmsLoginModel in model, and results come back
 * through callbacks on the SearchActionView. A successful login runs smsLoginByLoginId or
 * smsLoginByPhone, then requestUserInfo, then requestTab, each step starting only after the
 * previous one answers. Send times live in ConfigStore under keys from smsGetLastTimekey, which
 * getSmsCode writes and smsTimeLag reads.
 */
package com.quaralia.app.presenter;

import android.text.TextUtils;

import com.quaralia.app.impl.ILoginSmsValidate;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import util.UserSession;
import lib.core.app.util.helper.AvatarUtil;
import app.home.contract.SearchActionView;
import app.home.contract.UserActionView;
import app.login.LoginModel;
import app.core.callback.ResponseCallback;
import lib.frame.app.model.SmsLoginModel;
import app.common.ConfigStore;
import app.common.util.MessageTipUtil;
import service.locator.ServiceLocator;
import ui.search.PageHost;

public class LoginSmsValidatePresenter implements ILoginSmsValidate.IPresenter
{
    private final ICommonInfoProvider commonInfoProvider;

    /**
     * Set only by setLoginId and read by getSmsCodeByLoginId, smsLoginByLoginId and verifySms, so
     * it stays null until set.
     */
    private String loginId;
    private final PageHost pageControl;
    private final SearchActionView view;
    private final UserActionView model;

    public LoginSmsValidatePresenter(PageHost pageControl, SearchActionView view) {
        this.commonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);
        this.pageControl = pageControl;
        this.view = view;
        this.model = new SmsLoginModel();
    }

    /**
     * 根据两个时间戳，返回相隔秒数
     */
    private int getDiffSec(long end, long start) {
        // Integer division drops the remainder, so 25999 ms between the timestamps counts as 25
        // seconds.
        long sec = (end - start) / 1000L;
        return MessageTipUtil.parseInt(String.valueOf(sec));
    }

    public String getLoginId() {
        return loginId;
    }

    public UserActionView getModel() {
        return model;
    }

    public PageHost getPageControl() {
        return pageControl;
    }

    public void getSmsCode(String loginId, final String phone) {
        model.sendSmsCode(loginId, phone, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                // Stores the send time in milliseconds under this phone's key, and smsTimeLag
                // reads it back to work out how much of the resend wait remains.
                ConfigStore.INSTANCE.putString(smsGetLastTimekey(phone), String.valueOf(System.currentTimeMillis()));
                view.onSmsCodeSent();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                // The errorcode element is compared through toString, so a JSON string 004 arrives
                // with its quotes and a bare 004 without. Both forms trigger onRefresh before the
                // failure message and return here, while any other code falls through to the plain
                // failure report.
                if (errorObject != null && errorObject.has("errorcode")) {
                    JsonElement errorCodeJE = errorObject.get("errorcode");
                    String error_code = errorCodeJE.toString();
                    if (!TextUtils.equals(error_code, "\"004\"") && !TextUtils.equals(error_code, "004")) {
                        //do nothing
                    }
                    else {
                        view.onRefresh();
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

    @Override
    public void getSmsCodeByLoginId() {
        getSmsCode(loginId, "");
    }

    @Override
    public void getSmsCodeByPhoneNumber(String phoneNumber) {
        getSmsCode("", phoneNumber);
    }

    public SearchActionView getView() {
        return view;
    }


    /**
     * 本地没有缓存的tabList时才请求，完成后通知界面
     */
    public void requestTab() {
        // Reads loginid from the stored user info, which requestUserInfo has just replaced, so the
        // cache key belongs to the user who logged in.
        String loginId = commonInfoProvider.getUserInfo().optString("loginid");
        String tabList = ConfigStore.INSTANCE.getString("tab_list_" + loginId);
        if (TextUtils.isEmpty(tabList)) {
            // The response and the failure both end in onSmsLoginSuccess, so the outcome of the
            // tab fetch does not change what the view is told.
            model.fetchTabList(new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject object) {
                    if (view != null)
                        view.onSmsLoginSuccess();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                    if (view != null)
                        view.onSmsLoginSuccess();
                }
            });
        }
        else {
            if (view != null)
                view.onSmsLoginSuccess();
        }
    }

    public void requestUserInfo() {
        model.loadUserInfo(pageControl.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                // A null body counts as a failed login. A non-null one is saved as the user info
                // and the session is reloaded from it, and only then does requestTab run.
                if (object != null) {
                    String userinfo = object.toString();
                    ServiceLocator.getService(ICommonInfoProvider.class).setUserInfo(userinfo);
                    UserSession.getInstance().reload();
                    requestTab();
                }
                else if (view != null) {
                    view.onLoginFail();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                if (view != null) {
                    view.onLoginFail();
                }
            }
        });
    }

    @Override
    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    @Override
    public String smsGetLastTimekey(String data) {
        //含*号时直接拼接，否则先转换
        if (!TextUtils.isEmpty(data) && data.contains("*")) {
            return "last_time_" + data;
        }
        else {
            return "last_time_" + AvatarUtil.getKey(data);
        }
    }

    @Override
    public void smsLoginByLoginId(String smsCode) {
        model.smsLoginByLoginId(pageControl.getContext(), loginId, smsCode, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                // Login success does not notify the view directly; it continues to
                // requestUserInfo, which ends in onSmsLoginSuccess or onLoginFail.
                requestUserInfo();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                view.onSmsVerifyFail();
            }
        });
    }

    @Override
    public void smsLoginByPhone(String phoneNum, String smsCode) {
        model.smsLoginByPhone(pageControl.getContext(), phoneNum, smsCode, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                requestUserInfo();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                view.onSmsVerifyFail();
            }
        });
    }

    @Override
    public Integer smsTimeLag(String smskey) {
        // With sms-expire-time 90 and a code sent 25 s ago, lag is 25 and 65 is returned. If the
        // code was sent 100 s ago, time is -10 and null is returned. A stored value that
        // Long.parseLong rejects is printed and also yields null.
        String lastTimeKey = smsGetLastTimekey(smskey);
        String s_time = ConfigStore.INSTANCE.getString(lastTimeKey);
        if (!TextUtils.isEmpty(s_time)) {
            try {
                long s_time_l = Long.parseLong(s_time);
                // 获取当前时间
                long now = System.currentTimeMillis();
                int lag = getDiffSec(now, s_time_l);
                int time = smsTimeLagPlat() - lag;
                if (time > 0) {
                    return time;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        //没有值或已超时，返回null
        return null;
    }

    @Override
    public int smsTimeLagPlat() {
        // Unset config keeps 60. A configured 20 is raised to 30, and 120 is returned unchanged.
        // If parsing throws NumberFormatException, the value stays at 60.
        int expire_time_i = 60;//默认时间
        String expire_time = ConfigStore.INSTANCE.getString("sms-expire-time");

        if (!TextUtils.isEmpty(expire_time)) {
            try {
                expire_time_i = MessageTipUtil.parseInt(expire_time);
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // 如果从平台获取的秒数不大于30，则等待时间为30秒
        if (expire_time_i <= 30) {
            expire_time_i = 30;
        }
        return expire_time_i;
    }

    @Override
    public void start() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void verifySms(String smsCode) {
        // Uses the loginId field rather than a phone number, so setLoginId must have run first.
        model.verifySmsCode(loginId, smsCode, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                // When the response is null or has no "code", an empty code is passed, so onSmsVerifySuccess
                // is called on every success.
                String code = "";
                if (object != null && object.has("code")) {
                    code = object.get("code").getAsString();
                }
                view.onSmsVerifySuccess(code);

            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                view.onSmsVerifyFail();
            }
        });
    }


}
