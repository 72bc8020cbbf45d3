package com.quaralia.app.presenter;

import com.google.gson.JsonObject;

import lib.frame.app.event.ErrorEvent;
import app.core.callback.ResponseCallback;
import lib.frame.plugin.bus.ELog;

/**
 * 应用参数请求回调
 */
public class InitPresenter$3 implements ResponseCallback {
    /**
     * Handles the app config response started by InitPresenter.requestAppConfig.
     */
    public final InitPresenter presenter;

    public InitPresenter$3(InitPresenter presenter) {
        this.presenter = presenter;
    }

    private void tryGoLater() {
        presenter.tryGo();
    }

    @Override
    public void onResponse(Object object) {
        // The launch config load is not waited on, and its result is ignored.
        presenter.getInitModel().loadFestival(new ResponseCallback<Void>() {
            @Override
            public void onResponse(Void object) {
            }

            @Override
            public void onFailure(int code, String message, JsonObject response) {
            }
        });
        // Set before the delayed tryGo so that call can open the login page.
        presenter.isGetAppParamsSuccess = true;
        if (presenter.handler != null) {
            presenter.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The return value is ignored; timed messages already queued keep running
                    // unless tryGo clears them.
                    tryGoLater();
                }
            }, presenter.during);
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMsg, JsonObject response) {
        // On failure the flag stays false, so the timed checks end in initView.onReset.
        ELog.log(new ErrorEvent(errorMsg));
    }

    public static Object asObject(String s) {
        return s;
    }
}
