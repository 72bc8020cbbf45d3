/*
 * Declares login-side operations: loading the tab list and user info, fetching an SSO token from
 * credentials plus extra fields, exposing the login id, and the verification-code steps, each load
 * reporting through ResponseCallback.
 */
package app.home.contract2;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.Map;

import app.core.callback.ResponseCallback;

public interface LoginDataSource
{
    void loadTabList(ResponseCallback<JsonObject> callback);
    void loadUserInfo(Context context, ResponseCallback<JsonObject> callback);
    void getSsoToken(Context context, String account, String password, Map<String, String> map, ResponseCallback<JsonObject> callback);
    String getLoginId();

    void checkNeedVCode(String account, ResponseCallback<JsonObject> callback);
    void sendSmsVCode(String account, ResponseCallback<JsonObject> callback);
    void genVerifyCode(ResponseCallback<JsonObject> callback);
}
