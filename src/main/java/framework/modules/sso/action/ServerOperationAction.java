package framework.modules.sso.action;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.Map;

import app.auth2.TokenManager;
import app.auth2.TokenPresenter;
import app.base.sso.operation.SsoServerOperation;
import app.core.callback.ResponseCallback;
import plugin.handler.PluginHandler;

/**
 * The SSO plugin's server actions: the sso plugin's own server operation (getToken, refreshToken,
 * cancelToken, getAuthCode) on the token model that subclasses choose.
 */
public class ServerOperationAction extends PluginHandler {

    public TokenManager getSsoModel() {
        return TokenPresenter.getInstance();
    }

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        new SsoServerOperation() {
            @Override
            public TokenManager getSsoModel() {
                return ServerOperationAction.this.getSsoModel();
            }
        }.invoke(context, params, callback);
    }
}
