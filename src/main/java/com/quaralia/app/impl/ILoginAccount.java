package com.quaralia.app.impl;

import java.util.Map;

/**
 * Contract of the LoginAccount screen; its presenter is created by name through ComponentFactory.
 */
public interface ILoginAccount {
    interface IPresenter {
        void start();
        void onDestroy();
        void startLogin(String loginId, String code, Map<String, String> param);
        void authorizedLoginFinish();
        Boolean isFirstLogin();
    }
}
