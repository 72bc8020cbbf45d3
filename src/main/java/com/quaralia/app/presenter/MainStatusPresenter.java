/*
 * Ties a view's visibility to a two-step settings round trip on an AppStartLoader. refreshData
 * calls saveSettings, and only after it succeeds calls loadSettings. The view's onShow runs only
 * when both steps succeed, and onHide runs if either step fails. start does nothing, so the owner
 * has to call refreshData to trigger the round trip.
 */
package com.quaralia.app.presenter;

import com.quaralia.app.impl.IMainStatus;
import com.google.gson.JsonObject;

import app.core.callback.ResponseCallback;
import app.home.contract.SettingsView;
import app.home.contract.VisibilityView;
import app.portal.AppStartLoader;

public class MainStatusPresenter implements IMainStatus.IPresenter {

    public final SettingsView model;
    public final VisibilityView iView;

    public MainStatusPresenter(VisibilityView iView) {
        this.model = new AppStartLoader();
        this.iView = iView;
    }

    public SettingsView getModel() {
        return model;
    }

    public VisibilityView getiView() {
        return iView;
    }

    //刷新
    @Override
    public void refreshData() {
        this.model.saveSettings(new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage, JsonObject resultObj) {
                getiView().onHide();
            }

            @Override
            public void onResponse(Object data) {
                // The load is nested inside the save's success callback, so it starts only after
                // the save succeeds, and a failed save never reaches loadSettings.
                model.loadSettings(new ResponseCallback() {
                    @Override
                    public void onFailure(int errorCode, String errorMessage, JsonObject resultObj) {
                        getiView().onHide();
                    }

                    @Override
                    public void onResponse(Object data) {
                        MainStatusPresenter.this.iView.onShow();
                    }
                });
            }
        });
    }

    @Override
    public void start() {

    }
}
