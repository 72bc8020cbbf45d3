/*
 * Requests app parameters for the login gate and moves to login on success. On failure it hides
 * the loading state and opens a page with the error text. Once refresh() has been called, each
 * failure also schedules another request two seconds later through the handler, so retries repeat
 * until one succeeds or the presenter is destroyed.
 */
package com.quaralia.app.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.impl.InitStatus;
import com.google.gson.JsonObject;

import app.home.contract.LoginGateView;
import lib.frame.app.model.LaunchModel;
import app.core.callback.ResponseCallback;
import ui.search.PageHost;

public class InitStatusPresenter implements InitStatus.IPresenter {

    private PageHost pageControl;
    public LoginGateView iView;

    /**
     * Stays true once set, so every later failure schedules another retry.
     */
    public boolean refresh = false;

    /**
     * Message 0 is the delayed retry sent from the failure path.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                requestConfig();
            }
        }
    };
    public final LaunchModel model = new LaunchModel();

    @Override
    public void start() {
        requestConfig();
    }

    public InitStatusPresenter(PageHost pageControl, LoginGateView iView) {
        this.iView = iView;
        this.pageControl = pageControl;
    }

    @Override
    public void requestConfig() {
        model.loadAppParams(new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                if (iView != null) {
                    iView.goLogin();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject response) {
                // After onDestroy, pageControl is null, so a late failure neither touches the UI
                // nor schedules a retry.
                if (pageControl != null) {
                    pageControl.hideLoading();
                    String error = "";
                    // An empty or null server message falls back to the app_error_data string.
                    if (TextUtils.isEmpty(errorMsg)) {
                        error = pageControl.getContext().getString(R.string.app_error_data);
                    } else {
                        error = errorMsg;
                    }
                    pageControl.openPage(error);
                    if (refresh) {
                        handler.sendEmptyMessageDelayed(0, 2000);
                    }
                }
            }
        });
    }

    @Override
    public void refresh() {
        refresh = true;
    }

    @Override
    public void onDestroy() {
        if (iView != null) {
            iView = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public boolean isRefresh() {
        return refresh;
    }

    public LoginGateView getiView() {
        return iView;
    }

    public PageHost getPageControl() {
        return pageControl;
    }

    public Handler getHandler() {
        return handler;
    }

    public LaunchModel getModel() {
        return model;
    }
}
