/*
 * Contract for a startup presenter covering launch image, skip, privacy prompt, hot start and
 * teardown.
 */
package com.quaralia.app.impl;

import java.io.File;

import app.home.contract.OpenCloseView;

public interface IInit {
    interface IPresenter {
    void onDestroy();

    void clickOnJump();

    void start();

    File getLanuchPicFile();

    void appHotStart();

    void showPrivacy(OpenCloseView openCloseView, String currentRole,String domain);

    boolean getIsFull();
}
}
