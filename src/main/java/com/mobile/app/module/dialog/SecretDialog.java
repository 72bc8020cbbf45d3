package com.mobile.app.module.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.gson.JsonObject;
import com.quaralia.app.project.restapi.BztApiCall;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.mobileframenew.mshield.myt.upperversion.R;

import app.core.callback.ResponseCallback;
import platform.core.base.common.ui.ToastUtil;

/**
 * The secrecy declaration that the user must accept before using the work area: it cannot be
 * cancelled; accepting records the consent on the server (consentAgreement), then runs the
 * confirm listener.
 */
public class SecretDialog extends AlertDialog {

    private Runnable onConfirm;

    /** infoTag names the declaration that the user accepts (the server's agreement code), infoVersion its version. */
    public SecretDialog(Activity activity, String infoTag, String infoVersion) {
        super(activity);
        setTitle("涉密声明");
        setMessage(activity.getString(R.string.bzt_secret_notice));
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "同意", (dialog, which) -> new SimpleRequest<>(BztApiCall.consentAgreement(infoTag, infoVersion),
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject data) {
                        if (onConfirm != null) {
                            onConfirm.run();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                        ToastUtil.showToast(errorMsg);
                        SecretDialog.this.show();
                    }
                }).call());
    }

    public void setOnConfirmListener(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }
}
