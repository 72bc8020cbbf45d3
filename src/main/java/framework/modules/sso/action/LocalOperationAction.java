package framework.modules.sso.action;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.Map;

import app.auth2.TokenManager;
import app.auth2.TokenPresenter;
import app.base.sso.operation.SsoLocalOperation;
import app.core.callback.ResponseCallback;
import plugin.handler.PluginHandler;

/**
 * The SSO plugin's local actions, by "method": getLatestToken answers the kept token,
 * destroySsoModel drops the token model (on logout). Subclasses choose the token model.
 */
public class LocalOperationAction extends PluginHandler {

    public TokenManager getSsoModel() {
        return TokenPresenter.getInstance();
    }

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        String method = params == null ? null : params.get("method");
        if ("getLatestToken".equals(method)) {
            getSsoModel().getLatestToken(callback);
        } else if ("destroySsoModel".equals(method)) {
            TokenManager.destroySsoModel();
            if (callback != null) {
                callback.onResponse(new JsonObject());
            }
        } else if ("saveToken".equals(method) || "getToken".equals(method)) {
            // the kept token, as the sso plugin's own local operation keeps it, in this action's token model
            new SsoLocalOperation() {
                @Override
                public TokenManager getSsoModel() {
                    return LocalOperationAction.this.getSsoModel();
                }
            }.invoke(context, params, callback);
        } else if (callback != null) {
            callback.onFailure(-1, "unknown method: " + method, null);
        }
    }
}
