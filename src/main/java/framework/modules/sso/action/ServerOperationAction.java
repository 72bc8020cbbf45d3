package framework.modules.sso.action;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.Map;

import app.auth2.TokenManager;
import app.auth2.TokenPresenter;
import app.core.callback.ResponseCallback;
import plugin.handler.PluginHandler;

/**
 * The SSO plugin's server actions, by "method": getToken (loginid, password, authcode),
 * refreshToken (autologout, "0" to keep the session on failure), getAuthCode, cancelAuthorize.
 * Subclasses choose the token model.
 */
public class ServerOperationAction extends PluginHandler {

    public TokenManager getSsoModel() {
        return TokenPresenter.getInstance();
    }

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        String method = params == null ? null : params.get("method");
        if ("getToken".equals(method)) {
            getSsoModel().getToken(context, params.get("loginid"), params.get("password"), params.get("authcode"), callback);
        } else if ("refreshToken".equals(method)) {
            getSsoModel().refreshToken(!"0".equals(params.get("autologout")), callback);
        } else if ("getAuthCode".equals(method)) {
            getSsoModel().getAuthCode(callback);
        } else if ("cancelAuthorize".equals(method)) {
            getSsoModel().cancelAuthorize(callback);
        } else if (callback != null) {
            callback.onFailure(-1, "unknown method: " + method, null);
        }
    }
}
