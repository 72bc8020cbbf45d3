package com.mobile.app.module.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/** The home page's important-notice dialog: its title and text, closed with one button. */
public class MainPageDialog extends AlertDialog {

    public MainPageDialog(Activity activity, String title, String content) {
        super(activity);
        setTitle(title);
        setMessage(content);
        setButton(BUTTON_POSITIVE, "我知道了", (dialog, which) -> dialog.dismiss());
    }
}
