package base.frame.app.main.tab.account;

import com.google.gson.JsonObject;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.plugin.router.PluginRouter;

import java.util.HashMap;
import java.util.Map;

import app.common.AppContext;
import app.core.callback.ResponseCallback;
import lib.frame.app.model.LoginCheckModel;

/**
 * Calls about the signed-in account: what it has bound, its password, its face and its photo.
 */
public class AccountModel extends LoginCheckModel {

    /** facebinding and cellphonebinding of loginId */
    public void getBindingStatus(String loginId, ResponseCallback<JsonObject> callback) {
        request(SystemApiCall.checkLoginId(loginId), callback);
    }

    public void changePassword(String newPassword, ResponseCallback<JsonObject> callback) {
        request(SystemApiCall.setPassword(newPassword), callback);
    }

    /** records the user's face with the face plugin */
    public void registerFace(ResponseCallback<JsonObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "registerFace");
        PluginRouter.getInstance().callByPath(AppContext.getApplication(), "arcface.provider.operation", params, callback);
    }

    /** uploads the picture at path as the user's photo, through the contact plugin */
    public void uploadHead(String path, ResponseCallback<JsonObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "uploadheadphoto");
        params.put("path", path);
        PluginRouter.getInstance().callByPath(AppContext.getApplication(), "contact.provider.serverOperation", params, callback);
    }
}
