package com.quaralia.app.presenter;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.quaralia.plugin.router.PluginRouter;

import java.util.HashMap;
import java.util.Map;

import app.core.callback.ResponseCallback;

/**
 * When a call comes in, tells who in the company is calling: the contact plugin's server operation
 * (the server's contact/getUserInfoByPhone) is asked for the person with that phone number, and
 * their name and department are shown.
 */
public class ComingCallPresenter {
    private final Context context;

    public ComingCallPresenter(Context context) {
        this.context = context.getApplicationContext();
    }

    public void onCallStateChanged(int state, String phoneNum) {
        if (state != TelephonyManager.CALL_STATE_RINGING || TextUtils.isEmpty(phoneNum)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "getUserInfoByPhone");
        params.put("phone", phoneNum);
        PluginRouter.getInstance().callByPath(context, "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject user) {
                if (user == null || !user.has("displayname")) {
                    return;
                }
                String text = user.get("displayname").getAsString();
                if (user.has("ouname")) {
                    text += " " + user.get("ouname").getAsString();
                }
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
            }
        });
    }
}
