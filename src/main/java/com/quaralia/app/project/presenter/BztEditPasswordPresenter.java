/*
 * Sends a password change through PasswordModifierImpl and shows the host's loading indicator
 * while the request runs. When the request ends, it hides the indicator and hands the response or
 * error message to the view. onDestroy drops the host and view references, and both callbacks
 * check them for null, so a reply that arrives after destruction updates nothing.
 */
package com.quaralia.app.project.presenter;

import com.quaralia.app.project.impl.IBztEditPassword;
import com.google.gson.JsonObject;

import app.home.contract2.LoginInfoCallback;
import app.home.contract2.PasswordModifier;
import app.home.impl.PasswordModifierImpl;
import app.core.callback.ResponseCallback;
import ui.search.PageHost;

public class BztEditPasswordPresenter implements IBztEditPassword.IPresenter {

    private PageHost pageControl;
    private LoginInfoCallback view;
    private final PasswordModifier model;

    public BztEditPasswordPresenter(PageHost pageControl, LoginInfoCallback view) {
        this.pageControl = pageControl;
        this.view = view;
        this.model = new PasswordModifierImpl();
    }

    @Override
    public void editPassWord(String oldPwd, String pwd) {
        if (model != null) {
            // pageControl is used here without a null check, so this method must not be called
            // after onDestroy.
            pageControl.showLoading();
            model.changePassword(oldPwd, pwd, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject data) {
                    // The host may have been cleared by onDestroy while the request was in flight.
                    if (pageControl != null) {
                        pageControl.hideLoading();
                    }
                    if (view != null) {
                        view.notifyData(data);
                    }
                }

                @Override
                public void onFailure(int code, String errMsg, JsonObject data) {
                    if (pageControl != null) {
                        pageControl.hideLoading();
                    }
                    if (view != null) {
                        // Only the message is passed on; the error code and payload are dropped.
                        view.notifyError(errMsg);
                    }
                }
            });
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void onDestroy() {

        // Clearing both references lets the page and view be collected even if a request is still
        // pending.
        if (pageControl != null) {
            pageControl = null;
        }
        if (view != null) {
            view = null;
        }
    }
}
