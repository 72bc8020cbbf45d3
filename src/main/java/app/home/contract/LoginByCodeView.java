/*
 * One login request taking a Context, username, password and an extra string map, answered through
 * a JsonObject callback.
 */
package app.home.contract;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.Map;

import app.core.callback.ResponseCallback;

public interface LoginByCodeView {
    void loginByCode(Context context, String username, String password, Map<String, String> map, ResponseCallback<JsonObject> responseCallback);
}
