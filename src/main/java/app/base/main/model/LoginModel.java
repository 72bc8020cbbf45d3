package app.base.main.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.app.restapi.EmpApiCall;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import org.json.JSONObject;

import java.util.Map;

import app.core.callback.ResponseCallback;
import app.home.contract.LoginView;
import app.valvirio.auth.WplAuthManager;
import lib.frame.app.model.ApiRequest;
import service.locator.ServiceLocator;

/**
 * Calls of the account login: the sign-on token, the user info, the tabs loaded once signed in and
 * the check of the user on the management platform. onLoginFailed forgets the token of an earlier
 * attempt, which the presenter does before each new one.
 */
public class LoginModel implements LoginView {

    private final ICommonInfoProvider provider = ServiceLocator.getService(ICommonInfoProvider.class);

    /** loads the signed-in user's bottom tabs, answering once they are kept */
    @Override
    public void checkLogin(ResponseCallback<JsonObject> responseCallback) {
        WplAuthManager.INSTANCE.checkLoginStatus(responseCallback);
    }

    /** asks the sign-on service for a token with the account and its password */
    @Override
    public void login(Context context, String username, String password, Map<String, String> params, ResponseCallback<JsonObject> responseCallback) {
        WplAuthManager.INSTANCE.requestSsoToken(username, password, null, responseCallback);
    }

    /** the signed-in user's info */
    @Override
    public void loadUserInfo(Context context, ResponseCallback<JsonObject> responseCallback) {
        WplAuthManager.INSTANCE.getUserInfo(context, responseCallback);
    }

    @Override
    public void clearLoginInfo() {
        provider.clearToken();
        provider.setLoginState(false);
    }

    /** the access token kept from the last sign-on, "" when there is none */
    @Override
    public String getLoginToken() {
        JSONObject token = provider.getToken();
        return token == null ? "" : token.optString("access_token");
    }

    @Override
    public void onLoginFailed() {
        provider.clearToken();
    }

    /** checks the user (by display name) and this device on the management platform */
    @Override
    public void checkUser(Context context, String loginId, String userGuid, String displayName, ResponseCallback responseCallback) {
        ApiRequest.request(EmpApiCall.checkUser(displayName), responseCallback);
    }
}
