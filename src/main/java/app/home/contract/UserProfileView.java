/*
 * Profile contract. The token, a headers map, the name, the user id and the login state are read
 * synchronously, while logout and fetchProfile report through a JsonObject callback.
 */
package app.home.contract;

import com.google.gson.JsonObject;

import java.util.Map;

import app.core.callback.ResponseCallback;

public interface UserProfileView {
    String getToken();

    Map<String, String> getHeaders();

    String getName();

    String getUserId();

    boolean isLogin();

    void logout(ResponseCallback<JsonObject> responseCallback);

    void clearCache();

    void fetchProfile(ResponseCallback<JsonObject> responseCallback);
}
