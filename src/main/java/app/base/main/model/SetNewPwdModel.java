package app.base.main.model;

import com.google.gson.JsonObject;
import com.quaralia.app.restapi.SystemApiCall;

import app.core.callback.ResponseCallback;
import app.home.contract.AccountDataView;
import lib.frame.app.model.LoginCheckModel;

/**
 * Resets the password of an account whose SMS code was checked.
 */
public class SetNewPwdModel extends LoginCheckModel implements AccountDataView {

    /** loginId, the SMS code and the new password */
    @Override
    public void requestData(String loginId, String smsCode, String newPassword, ResponseCallback<JsonObject> callback) {
        request(SystemApiCall.changePasswordBySms(loginId, smsCode, newPassword), callback);
    }
}
