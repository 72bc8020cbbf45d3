/*
 * SMS and login requests: sending and verifying a code, logging in by phone or by login id with a
 * code, and loading user info or the tab list. Each request is answered through a JsonObject
 * callback. Both login variants and loadUserInfo also take a Context.
 */
package app.home.contract;

import android.content.Context;

import com.google.gson.JsonObject;

import app.core.callback.ResponseCallback;

public interface UserActionView {
    void sendSmsCode(String loginId, String phone, ResponseCallback<JsonObject> responseCallback);

    void verifySmsCode(String loginId, String smsCode, ResponseCallback<JsonObject> responseCallback);

    void fetchTabList(ResponseCallback<JsonObject> responseCallback);

    void smsLoginByPhone(Context context, String phone, String smsCode, ResponseCallback<JsonObject> responseCallback);

    void loadUserInfo(Context context, ResponseCallback<JsonObject> responseCallback);

    void smsLoginByLoginId(Context context, String loginId, String smsCode, ResponseCallback<JsonObject> responseCallback);
}
