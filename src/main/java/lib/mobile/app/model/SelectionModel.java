/*
 * Keeps the user's department list for switching. loadStatus asks the contact plugin's server
 * operation for the list, stores it in items and marks each entry's isLogin against the signed-in
 * department from getSelectedId. Until a response arrives, getItems is empty and isBind is false,
 * so callers run loadStatus first and read the list from its callback.
 */
package lib.mobile.app.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.plugin.router.PluginRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.callback.ResponseCallback;
import app.home.contract.SelectionView;
import service.locator.ServiceLocator;

/**
 * The user's second departments (ous), from the contact plugin; the user can switch between them.
 * Each item holds ouguid, ouname and isLogin ("1" for the one signed in).
 */
public class SelectionModel implements SelectionView {
    private final Context context;
    /**
     * A successful response replaces the whole list; a failure leaves the previous list in place.
     */
    private List<Map<String, String>> items = new ArrayList<>();

    public SelectionModel(Context context) {
        this.context = context;
    }

    /** the user belongs to more than one department */
    @Override
    public boolean isBind() {
        return items.size() > 1;
    }

    @Override
    public List<Map<String, String>> getItems() {
        return items;
    }

    /** the department the user is signed in with */
    @Override
    public String getSelectedId() {
        ICommonInfoProvider provider = ServiceLocator.getService(ICommonInfoProvider.class);
        return provider == null ? "" : provider.getUserInfo().optString("ouguid");
    }

    @Override
    public void loadStatus(ResponseCallback<Void> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getsecondoulist_v8");
        PluginRouter.getInstance().callByPath(context, "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                List<Map<String, String>> list = null;
                if (data != null && data.has("oulist")) {
                    // Gson reads "oulist" as string-to-string maps. A JSON null there yields null,
                    // and the list below then becomes empty.
                    list = new Gson().fromJson(data.get("oulist"), new TypeToken<List<Map<String, String>>>() {
                    }.getType());
                }
                items = list == null ? new ArrayList<>() : list;
                String current = getSelectedId();
                for (Map<String, String> item : items) {
                    // isLogin is recomputed on each load. For example, with department "A" signed
                    // in, the item whose ouguid is "A" gets "1" and every other item gets "0".
                    item.put("isLogin", current.equals(item.get("ouguid")) ? "1" : "0");
                }
                if (callback != null) {
                    // Success carries no data; the caller reads the new list through getItems.
                    callback.onResponse(null);
                }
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
