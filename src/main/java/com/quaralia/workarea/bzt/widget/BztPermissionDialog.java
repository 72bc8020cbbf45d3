package com.quaralia.workarea.bzt.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Explains why a permission is asked for before the system request: the confirm button runs the
 * request, the other closes the dialog.
 */
public class BztPermissionDialog extends AlertDialog {

    public BztPermissionDialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_NEGATIVE, "取消", (dialog, which) -> dialog.dismiss());
    }

    public void setConfirmButton(Runnable onConfirm) {
        setButton(BUTTON_POSITIVE, "去授权", (dialog, which) -> onConfirm.run());
    }
}
