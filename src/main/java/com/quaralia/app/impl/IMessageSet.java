package com.quaralia.app.impl;

/**
 * Contract of the MessageSet screen; its presenter is created by name through ComponentFactory.
 */
public interface IMessageSet {
    interface IPresenter {
        void delete();
        void ignoreAll();
        void onDestroy();
        void setNoDisturb(Boolean disturb);
        void setTopOrNot(Boolean top);
        void start();
    }
}
