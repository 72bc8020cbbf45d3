/*
 * Runs the verification page's requests and turns each answer into one IView callback.
 * Picture-code and SMS requests go through LoginDataSourceImpl, while the code check goes through
 * BztApiCall wrapped in a SimpleRequest. Every callback first checks the view, so answers that
 * arrive after onDestroy are dropped.
 */
package com.quaralia.app.project.presenter;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.app.project.impl.IBztVerificationCode;
import com.quaralia.app.project.restapi.BztApiCall;
import com.quaralia.core.net.SimpleRequest;

import app.core.callback.ResponseCallback;
import app.home.contract2.LoginDataSource;
import app.home.impl.LoginDataSourceImpl;
import okhttp3.ResponseBody;
import retrofit2.Call;
import ui.search.PageHost;

/**
 * SMS verification before setting a password: asks whether a picture code is needed, sends the
 * SMS code, and checks the code the user typed (vcode type "6", as the picture code dialog uses).
 */
public class BztVerificationCodePresenter implements IBztVerificationCode.IPresenter {
    /**
     * Used both in the verify-type result given to the view and as the type of the code check, so
     * the two always match.
     */
    private static final String VCODE_TYPE = "6";
    private PageHost pageControl;
    private IBztVerificationCode.IView view;
    private final LoginDataSource loginModel;

    public BztVerificationCodePresenter(PageHost pageControl, IBztVerificationCode.IView view) {
        this.pageControl = pageControl;
        this.view = view;
        this.loginModel = new LoginDataSourceImpl();
    }

    /**
     * Does nothing; requests start only when the page calls the other methods.
     */
    @Override
    public void start() {
    }

    @Override
    public void checkNeedVerifyCode(String account) {
        loginModel.checkNeedVCode(account, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // An answer without "isneedvcode" gives the view no callback at all, so the page
                // then hears nothing.
                if (view != null && data != null && data.has("isneedvcode")) {
                    view.onVerifyTypeResult(VCODE_TYPE, data.get("isneedvcode").getAsString());
                }
            }

            @Override
            public void onFailure(int code, String message, JsonObject jsonObject) {
                if (view != null) {
                    // Only this failure swaps an empty or null server message for a fixed fallback
                    // text; the other failures pass the message on as it is.
                    view.onCodeFailure(TextUtils.isEmpty(message) ? "接口请求失败，请稍后重试" : message);
                }
            }
        });
    }

    @Override
    public void getPictureCode() {
        loginModel.genVerifyCode(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (view != null && data != null) {
                    view.onPictureCodeReceived(data);
                }
            }

            @Override
            public void onFailure(int code, String message, JsonObject jsonObject) {
                if (view != null) {
                    view.onCodeFailure(message);
                }
            }
        });
    }

    @Override
    public void sendSmsCode(String account) {
        loginModel.sendSmsVCode(account, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (view != null) {
                    // Passes the answer on even when it is null, unlike getPictureCode, which
                    // drops a null answer.
                    view.onSmsCodeSent(data);
                }
            }

            @Override
            public void onFailure(int code, String message, JsonObject jsonObject) {
                if (view != null) {
                    view.onCodeFailure(message);
                }
            }
        });
    }

    @Override
    public void checkVcode(String smsCode) {
        Call<ResponseBody> call = BztApiCall.checkVcode(VCODE_TYPE, smsCode);
        // A null call means no request could be built, so the view gets the same fallback text as
        // a failure and nothing is sent.
        if (call == null) {
            if (view != null) {
                view.onRequestFailed("接口请求失败，请稍后重试");
            }
            return;
        }
        new SimpleRequest(call, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (view != null) {
                    view.onVerifySuccess(data);
                }
            }

            @Override
            public void onFailure(int code, String message, JsonObject jsonObject) {
                if (view != null) {
                    view.onRequestFailed(message);
                }
            }
        }).call();
    }

    @Override
    public void onDestroy() {
        // Clearing the view makes every callback still in flight skip its work, since each one
        // checks for null first.
        view = null;
        pageControl = null;
    }
}
