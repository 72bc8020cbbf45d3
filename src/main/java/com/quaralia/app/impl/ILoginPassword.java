package com.quaralia.app.impl;

import java.util.Map;

/**
 * Contract of the LoginPassword screen; its presenter is created by name through ComponentFactory.
 */
public interface ILoginPassword {
    interface IPresenter {
        void faceLogin();
        void getNetUserInfo();
        void getSmsCode();
        void startLogin(String url, Map<String, String> params);
        void setPhone(String phone);
        boolean isLogining();
        void onDestroy();
        void start();
    }
}
