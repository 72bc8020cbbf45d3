/*
 * Collects feedback in a five-line text field and sends it with EmpApiCall.feedback. The page
 * closes only after the server accepts the text.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.restapi.EmpApiCall;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import app.core.callback.ResponseCallback;
import lib.frame.app.model.ApiRequest;

/**
 * Sending feedback about the app: the text goes to the feedback service with the user and device.
 */
@Route(path = "/activity/feedback")
public class FeedbackActivity extends FrmBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.feedback_title));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText content = new EditText(this);
        content.setMinLines(5);
        Button send = new Button(this);
        send.setText(R.string.confirm);
        send.setOnClickListener(v -> {
            // The text is trimmed, so input of only spaces is refused as empty and never sent.
            String text = content.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                toast(getString(R.string.feedback_empty));
                return;
            }
            // Both callbacks hide the loading view, so it stays up until the request settles.
            showLoading();
            ApiRequest.request(EmpApiCall.feedback(text), new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject data) {
                    hideLoading();
                    toast(getString(R.string.feedback_success));
                    // After the success toast, finishing returns to the previous page.
                    finish();
                }

                @Override
                public void onFailure(int code, String message, JsonObject data) {
                    hideLoading();
                    toast(TextUtils.isEmpty(message) ? getString(R.string.data_error) : message);
                }
            });
        });
        root.addView(content);
        root.addView(send);
        setLayout(root);
    }
}
