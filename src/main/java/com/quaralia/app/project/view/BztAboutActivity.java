/*
 * About screen that shows the app version and checks for updates through an AppUpdater created on
 * first use. A tap on the update button runs a manual check, which shows a loading hint and then
 * the update dialog. Every response switches the layout between the update panel and the
 * up-to-date panel. onDestroy releases and clears the updater, and the response handler checks for
 * that before using it.
 */
package com.quaralia.app.project.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaralia.app.bean.UpdateBean;
import com.quaralia.app.view.AboutActivity;
import com.quaralia.mobileframenew.mshield.myt.upperversion.R;
import com.google.gson.JsonObject;

import app.base.main.util.AppUpdater;
import app.util.AppHelper;
import app.core.callback.ResponseCallback;

public class BztAboutActivity extends AboutActivity {
    public AppUpdater updatePresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_version)).setText("V" + AppHelper.getAppVersion());
        binding.updateButton.setOnClickListener(this::onUpdateClick);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updatePresenter != null) {
            updatePresenter.release();
            // Clearing the field makes a response that arrives after destroy see null and return
            // early.
            updatePresenter = null;
        }
    }

    private void onUpdateClick(View view) {
        checkUpdate();
    }

    @Override
    public void checkUpdate() {
        // The no-argument form counts as a manual check, so the loading hint and the update dialog
        // are both shown.
        checkUpdate(false);
    }

    @Override
    public void checkUpdate(boolean auto) {
        // The updater is built once per activity and reused; later calls only change its loading
        // flag.
        if (pageControl != null && updatePresenter == null) {
            updatePresenter = new AppUpdater(pageControl);
            updatePresenter.setAutoCheck(true);
            updatePresenter.setCancelable(true);
        }
        updatePresenter.setShowLoading(!auto);
        // A check already in flight is not restarted, so repeated taps send one request; the
        // loading flag set above still takes effect.
        if (updatePresenter.isChecking()) return;
        if (!auto) {
            showLoading(getString(R.string.about_checkupdate));
        }
        updatePresenter.requestUpdate(new ResponseCallback<UpdateBean>() {
            @Override
            public void onResponse(UpdateBean data) {
                hideLoading();
                // Guards against a response that arrives after onDestroy has released the updater.
                if (updatePresenter == null) return;
                if (updatePresenter.hasNewVersion()) {
                    binding.updateLayout.setVisibility(View.VISIBLE);
                    binding.latestLayout.setVisibility(View.GONE);
                } else {
                    binding.updateLayout.setVisibility(View.GONE);
                    binding.latestLayout.setVisibility(View.VISIBLE);
                }
                // Automatic checks only switch the panels; only a manual check opens the dialog.
                if (!auto) {
                    updatePresenter.showUpdateDialog();
                }
            }

            @Override
            public void onFailure(int code, String message, JsonObject result) {
                // The failure message is shown as a hint through pageControl, and only when
                // pageControl exists.
                if (pageControl != null) {
                    hideLoading();
                    pageControl.setHint(message);
                }
            }
        });
    }
}
