package lib.frame.app.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.core.rxjava.bean.BaseData;

import app.core.callback.ResponseCallback;
import app.valvirio.auth.WplAuthManager;
import io.reactivex.Observable;

/**
 * Calls of the login checks: what an account has bound, face and SMS verification, and what is
 * loaded once the account is signed in.
 */
public class LoginCheckModel {
    protected final String loginId;

    public LoginCheckModel() {
        this("");
    }

    public LoginCheckModel(String loginId) {
        this.loginId = loginId;
    }

    /** runs a request off the main thread and answers the callback on it */
    public static void request(Observable<BaseData<JsonObject>> call, ResponseCallback<JsonObject> callback) {
        ApiRequest.request(call, callback);
    }

    /**
     * What the account has bound: facebinding, cellphonebinding, isreliabledevice, cellphone,
     * admin and adminphone.
     */
    public void queryBindingInfo(ResponseCallback<JsonObject> callback) {
        getAccountInfo(loginId, callback);
    }

    /** the same facts for any login id */
    public void getAccountInfo(String loginId, ResponseCallback<JsonObject> callback) {
        request(SystemApiCall.checkLoginId(loginId), callback);
    }

    /** the face feature from the face plugin, under "faceFeature" */
    public void getFaceFeature(Context context, ResponseCallback<JsonObject> callback) {
        WplAuthManager.INSTANCE.getFaceFeature(context, callback);
    }

    /** asks the sign-on service for a token by face; loadType "34" is the face login */
    public void loginByFace(Context context, String loginId, String faceFeature, String loadType, ResponseCallback<JsonObject> callback) {
        WplAuthManager.INSTANCE.requestSsoToken(loginId, faceFeature, loadType, callback);
    }

    /** the SMS code for loginId, or for phone when no login id is given */
    public void requestSmsCode(String loginId, String phone, ResponseCallback<JsonObject> callback) {
        request(SystemApiCall.sendSmsCode(loginId, phone), callback);
    }

    public void requestUserInfo(Context context, ResponseCallback<JsonObject> callback) {
        WplAuthManager.INSTANCE.getUserInfo(context, callback);
    }

    /** loads the bottom tabs of the signed-in user and keeps them */
    public void getTabList() {
        WplAuthManager.INSTANCE.fetchTabList(null);
    }
}
