package com.quaralia.app.impl;

/**
 * Contract of the LoginDeviceCode screen; its presenter is created by name through ComponentFactory.
 */
public interface ILoginDeviceCode {
    interface IPresenter {
        void addReliableDevice(String smscode);
        void start();
        void addReliableDevice(String password, String smscode);
    }
}
