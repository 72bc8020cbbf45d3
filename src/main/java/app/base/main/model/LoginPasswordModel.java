package app.base.main.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import java.util.Map;

import app.core.callback.ResponseCallback;
import app.home.contract.LoginByCodeView;
import app.home.contract.TabWidgetView;
import app.valvirio.auth.WplAuthManager;
import lib.frame.app.model.LoginCheckModel;
import service.locator.ServiceLocator;

/**
 * Calls of the password login and of trusting a new device.
 */
public class LoginPasswordModel extends LoginCheckModel implements TabWidgetView, LoginByCodeView {

    public LoginPasswordModel() {
        super();
    }

    public LoginPasswordModel(String loginId) {
        super(loginId);
    }

    /** signs in with the password; the user info is fetched afterwards */
    public void login(Context context, String password, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        WplAuthManager.INSTANCE.loginWithPassword(loginId, password, null, callback);
    }

    /** signs in with the account and its password; a new device answers error 1001 */
    @Override
    public void loginByCode(Context context, String loginId, String password, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        WplAuthManager.INSTANCE.loginWithPassword(loginId, password, null, callback);
    }

    /** signs in with the face feature */
    public void verifyFace(Context context, String faceFeature, ResponseCallback<JsonObject> callback) {
        loginByFace(context, loginId, faceFeature, "34", callback);
    }

    /**
     * local: the user info kept on this device; otherwise what the account has bound, from the
     * server.
     */
    public void loadUserInfo(boolean local, ResponseCallback<JsonObject> callback) {
        if (local) {
            ICommonInfoProvider provider = ServiceLocator.getService(ICommonInfoProvider.class);
            String info = provider == null ? null : provider.getUserInfo().toString();
            callback.onResponse(info == null ? null : JsonParser.parseString(info).getAsJsonObject());
        } else {
            queryBindingInfo(callback);
        }
    }

    /** trusts this device with the code of a trusted device; the password is encrypted */
    @Override
    public void addReliableDevice(String loginId, String password, String code, ResponseCallback<JsonObject> callback) {
        request(SystemApiCall.addReliableByDeviceCode(loginId, password, code), callback);
    }

    /** the signed-in user's info */
    @Override
    public void fetchUserInfo(Context context, ResponseCallback<JsonObject> callback) {
        requestUserInfo(context, callback);
    }

    /** loads and keeps the bottom tabs, then answers */
    @Override
    public void loadTopTabs(ResponseCallback<JsonObject> callback) {
        WplAuthManager.INSTANCE.fetchTabList(callback);
    }
}
