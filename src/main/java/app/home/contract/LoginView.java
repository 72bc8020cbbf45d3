package app.home.contract;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.Map;

import app.core.callback.ResponseCallback;

/**
 * login takes the credentials plus an extra params map. checkUser reports through a raw callback,
 * while the other requests report a JsonObject.
 */
public interface LoginView {
    void checkLogin(ResponseCallback<JsonObject> responseCallback);

    void login(Context context, String username, String password, Map<String, String> params, ResponseCallback<JsonObject> responseCallback);

    void loadUserInfo(Context context, ResponseCallback<JsonObject> responseCallback);

    void clearLoginInfo();

    String getLoginToken();

    void onLoginFailed();

    void checkUser(Context context, String loginId, String userGuid, String displayName, ResponseCallback responseCallback);
}
