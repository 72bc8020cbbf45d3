/*
 * Single operation to change a password, reporting the JSON result through ResponseCallback.
 */
package app.home.contract2;

import com.google.gson.JsonObject;

import app.core.callback.ResponseCallback;

public interface PasswordModifier {
    void changePassword(String oldPassword, String newPassword, ResponseCallback<JsonObject> callback);
}
