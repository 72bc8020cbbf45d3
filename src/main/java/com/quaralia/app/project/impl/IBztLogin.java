package com.quaralia.app.project.impl;

import java.util.Map;

/** 八桂登录 contract: what the login page asks of its presenter. */
public interface IBztLogin {
    interface IPresenter {
        void start();

        void checkNeedVerifyCode(String account);

        void getPictureCode();

        void sendSmsCode(String account);

        boolean isLogining();

        void startLogin(String loginId, String password, Map<String, String> params);

        void onDestroy();
    }
}
