package lib.frame.app.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.core.rxjava.bean.BaseData;

import app.core.callback.ResponseCallback;
import app.home.contract.UserActionView;
import app.valvirio.auth.WplAuthManager;
import io.reactivex.Observable;

/**
 * Calls of the SMS login: sending and checking the code, signing in with it by login id or by
 * phone (the answer is kept as the sign-on token), and loading the user and the tabs afterwards.
 */
public class SmsLoginModel extends LoginCheckModel implements UserActionView {

    /** sends an SMS code to loginId's phone, or to phone */
    @Override
    public void sendSmsCode(String loginId, String phone, ResponseCallback<JsonObject> callback) {
        requestSmsCode(loginId, phone, callback);
    }

    /** checks the SMS code of loginId */
    @Override
    public void verifySmsCode(String loginId, String smsCode, ResponseCallback<JsonObject> callback) {
        request(SystemApiCall.verifySms(loginId, smsCode), callback);
    }

    /** loads and keeps the bottom tabs */
    @Override
    public void fetchTabList(ResponseCallback<JsonObject> callback) {
        WplAuthManager.INSTANCE.fetchTabList(callback);
    }

    /** signs in by phone number with its SMS code */
    @Override
    public void smsLoginByPhone(Context context, String phone, String smsCode, ResponseCallback<JsonObject> callback) {
        signIn(SystemApiCall.smsLogin("", phone, smsCode), callback);
    }

    /** the signed-in user's info */
    @Override
    public void loadUserInfo(Context context, ResponseCallback<JsonObject> callback) {
        requestUserInfo(context, callback);
    }

    /** signs in by login id with its SMS code */
    @Override
    public void smsLoginByLoginId(Context context, String loginId, String smsCode, ResponseCallback<JsonObject> callback) {
        signIn(SystemApiCall.smsLogin(loginId, "", smsCode), callback);
    }

    private void signIn(Observable<BaseData<JsonObject>> call, ResponseCallback<JsonObject> callback) {
        request(call, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject token) {
                WplAuthManager.INSTANCE.saveToken(token == null ? null : token.toString(), callback);
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
                if (callback != null) {
                    callback.onFailure(code, message, data);
                }
            }
        });
    }
}
