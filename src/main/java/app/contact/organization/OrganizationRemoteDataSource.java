/*
 * Fetches one node of the organization tree through the plugin router and converts the JSON reply
 * into an OrganizationBean holding sub-units and users. setOuGuidAndDimensionGuid stores the
 * parent unit and dimension that later loadOrganizations calls send. The load type chooses the
 * local or the server provider path.
 */
package app.contact.organization;

import com.quaralia.app.v820.main.contact.bean.OrganizationBean;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.AppContext;
import app.core.callback.ResponseCallback;

public class OrganizationRemoteDataSource implements OrganizationDataSource {

    public final Gson gson = new Gson();
    public String parentOuGuid;
    public String dimensionGuid;

    @Override
    public void loadOrganizations(ResponseCallback<OrganizationBean> callback, int type) {
        Map<String, String> params = new HashMap<>(4);
        params.put("method", "getOuAndUserListDimension");
        params.put("photourl_optimize", "1");
        // A guid that has not been set is sent as an empty string rather than null.
        params.put("parentouguid", parentOuGuid == null ? "" : parentOuGuid);
        params.put("dimensionguid", dimensionGuid == null ? "" : dimensionGuid);
        String routerPath;
        // Only type 0 uses the local provider; any other value, such as 1 or -1, goes to the
        // server.
        if (type == 0) {
            routerPath = "contact.provider.localOperation";
        } else {
            routerPath = "contact.provider.serverOperation";
        }
        PluginRouter.getInstance().callByPath(AppContext.getApplication(), routerPath, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject t) {
                OrganizationBean organizationBean = new OrganizationBean();
                try {
                    // Parsing can fail on a non-array value under "oulists" or "userlist", on a
                    // null reply, or on any Gson error. The catch reports each of these with code
                    // -1 and the raw reply, and onResponse is not called.
                    List<OrganizationBean.OulistBean> oulistData = gson.fromJson(t.getAsJsonArray("oulists"), new TypeToken<List<OrganizationBean.OulistBean>>() {
                    }.getType());
                    List<OrganizationBean.UserlistBean> userListData = gson.fromJson(t.getAsJsonArray("userlist"), new TypeToken<List<OrganizationBean.UserlistBean>>() {
                    }.getType());
                    organizationBean.setOulist(oulistData);
                    organizationBean.setUserlist(userListData);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onFailure(-1, e.getMessage(), t);
                    return;
                }

                // With a null callback, both success and failure results are dropped.
                if (callback != null)
                    callback.onResponse(organizationBean);
            }

            @Override
            public void onFailure(int errorCode, String msg, JsonObject result) {
                // Router failures pass through with their own code, message and payload.
                if (callback != null)
                    callback.onFailure(errorCode, msg, result);
            }
        });
    }

    @Override
    public void setOuGuidAndDimensionGuid(String parentOuGuid, String dimensionGuid) {
        this.parentOuGuid = parentOuGuid;
        this.dimensionGuid = dimensionGuid;
    }
}
