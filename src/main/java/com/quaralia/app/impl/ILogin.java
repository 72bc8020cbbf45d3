package com.quaralia.app.impl;

import java.util.Map;

/**
 * Contract of the Login screen; its presenter is created by name through ComponentFactory.
 */
public interface ILogin {
    interface IPresenter {
        void start();
        void startLogin(String api, String userId, Map<String, String> params);
        boolean isLogining();
        void onDestroy();
        void clearLoginInfo();
        void initFaceLoginView(String appRelation);
    }
}
