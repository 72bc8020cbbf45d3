package com.quaralia.app.impl;

/**
 * Contract of the MainStatus screen; its presenter is created by name through ComponentFactory.
 */
public interface IMainStatus {
    interface IPresenter {
        void refreshData();
        void start();
    }
}
