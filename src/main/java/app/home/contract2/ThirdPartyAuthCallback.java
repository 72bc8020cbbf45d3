/*
 * Authenticates with a context, instance id, login id and password, delivering the JSON result
 * through ResponseCallback.
 */
package app.home.contract2;

import android.content.Context;

import com.google.gson.JsonObject;

import app.core.callback.ResponseCallback;

public interface ThirdPartyAuthCallback {

    void authenticate(Context context, String uniqueInstanceId, String loginId, String password, ResponseCallback<JsonObject> callback);
}
