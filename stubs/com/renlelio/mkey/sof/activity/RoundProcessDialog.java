package com.renlelio.mkey.sof.activity;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// The round "working" dialog that the cert flows show while a request runs.
public class RoundProcessDialog {
    private Dialog dialog;

    public void showRoundProcessDialogloading(Context context) {
        dissmissProcessDialog(context);
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(context));
        dialog.show();
    }

    public void dissmissProcessDialog(Context context) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
