/*
 * SMS verification contract: the page drives the presenter through IPresenter, and the presenter
 * reports each outcome back through IView.
 */
package com.quaralia.app.project.impl;

import com.google.gson.JsonObject;

/** SMS verification page contract: the page's presenter and the page as its view. */
public interface IBztVerificationCode {
    interface IPresenter {
        void start();

        void checkNeedVerifyCode(String account);

        void getPictureCode();

        void sendSmsCode(String account);

        void checkVcode(String smsCode);

        void onDestroy();
    }

    /**
     * The presenter's methods return nothing, so every result and failure of its requests reaches
     * the page only through these callbacks.
     */
    interface IView {
        void onVerifyTypeResult(String verifyType, String verifyFlag);

        void onCodeFailure(String errorMsg);

        void onPictureCodeReceived(JsonObject data);

        void onSmsCodeSent(JsonObject data);

        void onVerifySuccess(JsonObject jsonRet);

        void onRequestFailed(String errorMsg);

        void showMessageDialog(String message);
    }
}
