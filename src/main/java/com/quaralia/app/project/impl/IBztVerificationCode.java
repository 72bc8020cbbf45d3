package com.quaralia.app.project.impl;

/** SMS verification page contract: what the page asks of its presenter. */
public interface IBztVerificationCode {
    interface IPresenter {
        void start();

        void checkNeedVerifyCode(String account);

        void getPictureCode();

        void sendSmsCode(String account);

        void checkVcode(String smsCode);

        void onDestroy();
    }
}
