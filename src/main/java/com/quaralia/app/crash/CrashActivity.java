/*
 * Shows a crash report over a transparent, empty layout. onCreate must set the layout, then build
 * errorInfo, then show the dialog. The dialog's view button reads errorInfo, so it has to exist
 * before the user can click.
 */
package com.quaralia.app.crash;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.quaralia.app.R;

import android.app.AlertDialog;
import com.platform.core.util.common.DateUtil;
import platform.core.base.common.ui.ToastUtil;
import app.common.device.DeviceInfo;
import app.common.device.KeyboardUtil;

/**
 * Crash报错日志
 */
public final class CrashActivity extends Activity {

    public AlertDialog.Builder dialogBuilder;
    public String errorInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content view is a bare transparent RelativeLayout, so only the dialog is visible.
        setupLayout();
        buildErrorInfo();
        showErrorDialog();
    }
    //构建错误信息
    public void buildErrorInfo() {
        // The stack trace comes from the launching intent's "extra_errors" extra; when that extra
        // is absent, getStringExtra gives null and the text ends in "null".
        errorInfo = "Build version: " + DeviceInfo.getVersionName(this) +
            " \nCurrent date: " + DateUtil.getCurrentTime() +
            " \nDevice: " + KeyboardUtil.getDeviceInfo() +
            " \n \nStack trace:  " +
            " \n" + getIntent().getStringExtra("extra_errors");
    }
    //显示错误的提示框
    public void showErrorDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        // error_title is a format string, and the app name fills its placeholder.
        dialogBuilder.setTitle(String.format(getString(R.string.error_title), getString(R.string.app_name)));
        dialogBuilder.setMessage(getString(R.string.error_message));
        dialogBuilder.setPositiveButton(getString(R.string.error_look), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reuses the same builder: removing the positive button and swapping in errorInfo
                // yields a second dialog that shows the full report, with only the neutral and
                // negative buttons.
                dialogBuilder.setPositiveButton(null, null);
                dialogBuilder.setMessage(errorInfo);
                dialogBuilder.create().show();
            }
        });
        dialogBuilder.setNeutralButton(getString(R.string.error_commit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ToastUtil.showToast(getString(R.string.error_toast));
                // Both the commit button and the cancel button close the activity; commit only
                // adds a toast first.
                finish();
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialogBuilder.create().show();
    }

    //布局初始化
    public void setupLayout() {
        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.TRANSPARENT);
        this.setContentView(layout);
    }

}
