/*
 * Builds a three-field password form in code and, on submit, runs a chain of four asynchronous
 * steps: encrypt the old password through the sm plugin, have the server check it, encrypt the new
 * one, have the server set it. Each step starts only from the previous step's success callback.
 * Any failure hides the loading view and toasts the server message or a generic failure text,
 * which ends the chain. Back is ignored while the intent carries is_force_modify_pwd true.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.HashMap;
import java.util.Map;

import app.core.callback.ResponseCallback;
import lib.frame.app.model.ApiRequest;

/**
 * Changing the password: the old one is checked, then the new one is set. Both travel SM2
 * encrypted. When the change is forced ("is_force_modify_pwd"), the page cannot be left.
 */
@Route(path = "/activity/changepwd")
public class ChangePwdActivity extends FrmBaseActivity {
    private EditText oldInput;
    private EditText newInput;
    private EditText confirmInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        oldInput = passwordInput(R.string.login_hint_pwd);
        newInput = passwordInput(R.string.pwd_input_new);
        confirmInput = passwordInput(R.string.pwd_confirm_new);
        Button submit = new Button(this);
        submit.setText(R.string.confirm);
        submit.setOnClickListener(v -> submit());
        root.addView(oldInput);
        root.addView(newInput);
        root.addView(confirmInput);
        root.addView(submit);
        setLayout(root);
    }

    private EditText passwordInput(int hint) {
        EditText input = new EditText(this);
        input.setHint(hint);
        // The text class with the password variation masks the typed characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return input;
    }

    private void submit() {
        String oldPwd = oldInput.getText().toString();
        String newPwd = newInput.getText().toString();
        // Both the old and the new field must be filled; the empty-field toast reuses the password
        // hint text.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            toast(getString(R.string.login_hint_pwd));
            return;
        }
        // An empty confirm field with a filled new field fails here as a mismatch.
        if (!newPwd.equals(confirmInput.getText().toString())) {
            toast(getString(R.string.pwd_notsame_error));
            return;
        }
        // Loading stays up across all four steps; only the final success or a failure callback
        // hides it.
        showLoading();
        // Read the nesting inside out: old "a1", new "b2" gives encrypt("a1"), then
        // checkPassword(cipher), then encrypt("b2"), then setPassword(cipher), then the success
        // toast and finish. The new password is sent only after the server accepts the old one.
        encrypt(oldPwd, encOld -> ApiRequest.request(SystemApiCall.checkPassword(encOld), new Step(
                () -> encrypt(newPwd, encNew -> ApiRequest.request(SystemApiCall.setPassword(encNew), new Step(() -> {
                    hideLoading();
                    toast(getString(R.string.modify_pwd_success));
                    finish();
                }))))));
    }

    private interface Then {
        void run(String value);
    }

    /** SM2-encrypts plaintext with the sm plugin */
    private void encrypt(String plaintext, Then then) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "encryptSM2");
        params.put("plaintext", plaintext);
        PluginRouter.getInstance().callByPath(this, "sm.provider.operation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // A reply without a "result" member is treated as a failure, so then never runs
                // without a cipher text.
                if (result != null && result.has("result")) {
                    then.run(result.get("result").getAsString());
                } else {
                    onFailure(-1, getString(R.string.modify_pwd_fail), null);
                }
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
                hideLoading();
                toast(TextUtils.isEmpty(message) ? getString(R.string.modify_pwd_fail) : message);
            }
        });
    }

    /** goes on when a request succeeds; shows its message when it fails */
    private class Step implements ResponseCallback<JsonObject> {
        private final Runnable next;

        Step(Runnable next) {
            this.next = next;
        }

        @Override
        public void onResponse(JsonObject data) {
            next.run();
        }

        @Override
        public void onFailure(int code, String message, JsonObject data) {
            hideLoading();
            toast(TextUtils.isEmpty(message) ? getString(R.string.modify_pwd_fail) : message);
        }
    }

    @Override
    public void onBackPressed() {
        // With the forced flag set, back does nothing and the page stays until a successful change
        // calls finish.
        if (!getIntent().getBooleanExtra("is_force_modify_pwd", false)) {
            super.onBackPressed();
        }
    }
}
