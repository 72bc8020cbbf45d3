package com.quaralia.app.project.impl;

/** Change-password contract: what the page asks of its presenter. */
public interface IBztEditPassword {
    interface IPresenter {
        void editPassWord(String oldPwd, String pwd);

        void start();

        void onDestroy();
    }
}
