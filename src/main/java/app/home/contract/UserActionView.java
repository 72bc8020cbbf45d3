package app.home.contract;

import android.content.Context;

import com.google.gson.JsonObject;

import app.core.callback.ResponseCallback;

/**
 * Account actions. Each returns void and delivers its JsonObject result only through the callback.
 * Calls that need device state also take a Context.
 */
public interface UserActionView {
    void checkVersion(String version, String ver, ResponseCallback<JsonObject> responseCallback);

    void queryStatus(String name, String phone, ResponseCallback<JsonObject> responseCallback);

    void loadUser(ResponseCallback<JsonObject> responseCallback);

    void bindAccount(Context context, String phone, String name, ResponseCallback<JsonObject> responseCallback);

    void loginWithToken(Context context, ResponseCallback<JsonObject> responseCallback);

    void registerAccount(Context context, String phone, String name, ResponseCallback<JsonObject> responseCallback);
}
