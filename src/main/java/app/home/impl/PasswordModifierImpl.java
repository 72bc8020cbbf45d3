/*
 * Changes a password by encrypting the old and new values with Sm2Crypto, building the edit
 * request with a fixed "1" first argument, and sending it through SimpleRequest, whose outcome is
 * forwarded to the caller's callback when that callback is not null.
 */
package app.home.impl;

import retrofit2.Call;
import okhttp3.ResponseBody;
import app.home.contract2.PasswordModifier;

import com.quaralia.app.project.restapi.BztApiCall;
import com.quaralia.core.net.SimpleRequest;
import com.google.gson.JsonObject;

import shared.frame.security.Sm2Crypto;
import app.core.callback.ResponseCallback;


public class PasswordModifierImpl implements PasswordModifier {
    @Override
    public void changePassword(String oldPassword, String newPassword, final ResponseCallback<JsonObject> callback) {
        // Stays null if encryption or request building throws. In that case nothing is sent and
        // the callback is told of the failure.
        Call<ResponseBody> request = null;

        try {
            request = BztApiCall.editPassWord("1", Sm2Crypto.encrypt(oldPassword), Sm2Crypto.encrypt(newPassword));
        } catch (Exception e) {
            // The exception's message is passed on with code -1, and if the callback is null the
            // failure is only printed.
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(-1, e.getMessage(), null);
            }
        }

        if (request != null) {
            // The request is sent even when the callback is null, and its results are then
            // discarded.
            new SimpleRequest(request, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    if (callback != null) {
                        callback.onResponse(response);
                    }
                }

                @Override
                public void onFailure(int errorCode, String error, JsonObject response) {
                    if (callback != null) {
                        callback.onFailure(errorCode, error, response);
                    }
                }
            }).call();
        }
    }
}
