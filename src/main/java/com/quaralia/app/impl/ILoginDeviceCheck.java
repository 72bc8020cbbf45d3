package com.quaralia.app.impl;

/**
 * Contract of the LoginDeviceCheck screen; its presenter is created by name through ComponentFactory.
 */
public interface ILoginDeviceCheck {
    interface IPresenter {
        void start();
        void addReliableByFace(String loginId);
        void getSmsCode(String phone);
        void setPhone(String phone);
    }
}
