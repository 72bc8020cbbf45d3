package app.home.contract;

import android.content.Context;

import com.google.gson.JsonObject;

import app.core.callback.ResponseCallback;

/**
 * Account actions. Each returns void and delivers its JsonObject result only through the callback.
 * Calls that need device state also take a Context.
 */
public interface UserActionView {
    void checkVersion(String loginId, String phone, ResponseCallback<JsonObject> responseCallback);

    void queryStatus(String loginId, String smsCode, ResponseCallback<JsonObject> responseCallback);

    void loadUser(ResponseCallback<JsonObject> responseCallback);

    void bindAccount(Context context, String phone, String smsCode, ResponseCallback<JsonObject> responseCallback);

    void loginWithToken(Context context, ResponseCallback<JsonObject> responseCallback);

    void registerAccount(Context context, String loginId, String smsCode, ResponseCallback<JsonObject> responseCallback);
}
