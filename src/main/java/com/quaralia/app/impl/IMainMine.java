package com.quaralia.app.impl;

/**
 * Contract of the MainMine screen; its presenter is created by name through ComponentFactory.
 */
public interface IMainMine {
    interface IPresenter {
        void changeOU(String ouguid);
        void onDestroy();
        void start();
        void checkSecondOu();
        void ouChangedSuccess();
    }
}
