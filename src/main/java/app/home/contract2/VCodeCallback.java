/*
 * Verification-code steps: check whether a login id needs one, send an SMS code with or without
 * verification, and generate a verify code.
 */
package app.home.contract2;

import com.google.gson.JsonObject;

import app.core.callback.ResponseCallback;

public interface VCodeCallback {
    void checkNeedVCode(String loginId, ResponseCallback<JsonObject> callback);
    void sendSmsVCode(String mobile, ResponseCallback<JsonObject> callback);
    void sendVCodeWithVerify(String mobile, ResponseCallback<JsonObject> callback);
    void genVerifyCode(ResponseCallback<JsonObject> callback);
}
