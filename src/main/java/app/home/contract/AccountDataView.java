/*
 * Declares one request taking a login id, SMS code and new password, answered through a JsonObject
 * callback.
 */
package app.home.contract;

import com.google.gson.JsonObject;

import app.core.callback.ResponseCallback;

public interface AccountDataView {
    void requestData(String loginId, String smsCode, String newPassword, ResponseCallback<JsonObject> responseCallback);
}
