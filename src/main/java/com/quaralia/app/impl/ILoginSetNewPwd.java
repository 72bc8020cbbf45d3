package com.quaralia.app.impl;

/**
 * Contract of the LoginSetNewPwd screen; its presenter is created by name through ComponentFactory.
 */
public interface ILoginSetNewPwd {
    interface IPresenter {
        void start();
        void changePassword(String opwd, String npwd, String cpwd);
        void onDestroy();
    }
}
