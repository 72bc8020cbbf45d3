package com.quaralia.app.impl;

/**
 * Contract of the nitStatus screen; its presenter is created by name through ComponentFactory.
 */
public interface InitStatus {
    interface IPresenter {
        void start();
        void requestConfig();
        void refresh();
        void onDestroy();
    }
}
