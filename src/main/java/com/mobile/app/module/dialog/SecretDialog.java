package com.mobile.app.module.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The secrecy declaration that the user must accept before using the work area: it cannot be
 * cancelled; accepting runs the confirm listener.
 */
public class SecretDialog extends AlertDialog {

    private Runnable onConfirm;

    /** infoTag names the declaration that the user accepts (the server's agreement code). */
    public SecretDialog(Activity activity, String infoTag, String content) {
        super(activity);
        setTitle("涉密声明");
        setMessage(content);
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "同意", (dialog, which) -> {
            if (onConfirm != null) {
                onConfirm.run();
            }
        });
    }

    public void setOnConfirmListener(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }
}
