/*
 * Shows the app's version and checks for a newer one through a single AppUpdater, created on the
 * first check and kept until onDestroy releases it. The check runs once quietly on opening;
 * checkUpdate() runs it again with the updater's result dialog. Each answer shows either the
 * update layout, whose button opens the update dialog, or the latest-version layout.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.bean.UpdateBean;
import com.quaralia.app.databinding.ActivityAboutBinding;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import app.base.main.util.AppUpdater;
import app.core.callback.ResponseCallback;
import lib.frame.core.service.util.AppUtil;

/**
 * About the app: its name and version, and whether a newer version is out.
 */
@Route(path = "/activity/aboutActivity")
public class AboutActivity extends FrmBaseActivity {
    public ActivityAboutBinding binding;
    private AppUpdater updater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAboutBinding.inflate(LayoutInflater.from(this));
        setLayout(binding.getRoot());
        setTitle(getString(R.string.about_title));
        binding.tvVersion.setText("V" + AppUtil.getVersionName(this));
        // Does nothing once onDestroy has released and cleared the updater.
        binding.updateButton.setOnClickListener(v -> {
            if (updater != null) {
                updater.showUpdateDialog();
            }
        });
        checkUpdate(true);
    }

    public void checkUpdate() {
        checkUpdate(false);
    }

    /** auto: checked on opening the page, without loading or result dialog */
    public void checkUpdate(boolean auto) {
        if (updater == null) {
            updater = new AppUpdater(this);
        }
        // An auto check is quiet: auto true gives setShowResult(false).
        updater.setShowResult(!auto);
        updater.requestUpdate(new ResponseCallback<UpdateBean>() {
            @Override
            public void onResponse(UpdateBean data) {
                // The updater is null-checked because the answer can arrive after onDestroy has
                // cleared it; exactly one of the two layouts is visible afterwards.
                boolean hasNew = updater != null && updater.hasNewVersion();
                binding.updateLayout.setVisibility(hasNew ? View.VISIBLE : View.GONE);
                binding.latestLayout.setVisibility(hasNew ? View.GONE : View.VISIBLE);
                if (!auto && updater != null) {
                    updater.showCheckResult();
                }
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
            }
        });
    }

    @Override
    public void onDestroy() {
        if (updater != null) {
            updater.release();
            updater = null;
        }
        super.onDestroy();
    }
}
