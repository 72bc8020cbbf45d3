/*
 * Keeps one in-memory list of recent contacts that every method reads or changes.
 * loadRecentContacts replaces it from the contact plugin, and removeUser and updateUser change it
 * only after the plugin answers. getParentOUList and searchUser work on the list locally without a
 * call. Plugin requests carry a method name in their params, and failures pass straight to the
 * caller's callback.
 */
package lib.base.app.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quaralia.plugin.router.PluginRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.common.AppContext;
import app.core.callback.ResponseCallback;
import app.home.contract.OrgTreeView;

/**
 * The people the user contacted lately, kept by the server through the contact plugin. Each entry holds userguid,
 * displayname, ouguid and ouname.
 */
public class RecentContactModel implements OrgTreeView {
    private static final String PATH = "contact.provider.serverOperation";
    /** kept as one list, which the page's adapter shows */
    private final List<Map<String, String>> recent = new ArrayList<>();

    /**
     * Sends every request to the contact plugin's server operation path, with the application
     * context.
     */
    private static void call(Map<String, String> params, ResponseCallback<JsonObject> callback) {
        PluginRouter.getInstance().callByPath(AppContext.getApplication(), PATH, params, callback);
    }

    @Override
    public void loadRecentContacts(ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getRecentContacts");
        call(params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                List<Map<String, String>> list = null;
                if (data != null && data.has("userlist")) {
                    list = new Gson().fromJson(data.get("userlist"), new TypeToken<List<Map<String, String>>>() {
                    }.getType());
                }
                // Success replaces the list outright, so a response without userlist clears it,
                // while a failure leaves the list as it was.
                recent.clear();
                if (list != null) {
                    recent.addAll(list);
                }
                if (callback != null) {
                    // Success carries no data; the caller reads the list through
                    // getRecentContacts.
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

    @Override
    public List<Map<String, String>> getRecentContacts() {
        // Returns the live list, so it reflects later loads and edits.
        return recent;
    }

    /** the departments of the recent contacts, each once */
    @Override
    public List<Map<String, String>> getParentOUList() {
        // LinkedHashMap keeps the first-seen order and the ouname of the first user in each
        // department, so users in A, B, A give [A, B]. Users without an ouguid are left out.
        Map<String, Map<String, String>> ous = new LinkedHashMap<>();
        for (Map<String, String> user : recent) {
            String guid = user.get("ouguid");
            if (guid != null && !ous.containsKey(guid)) {
                Map<String, String> ou = new HashMap<>();
                ou.put("ouguid", guid);
                ou.put("ouname", user.get("ouname"));
                ous.put(guid, ou);
            }
        }
        return new ArrayList<>(ous.values());
    }

    /** takes the contact at index out of the recent list */
    @Override
    public void removeUser(int index, ResponseCallback callback) {
        // An index outside the list fails at once with code -1, and no plugin call is made.
        if (index < 0 || index >= recent.size()) {
            if (callback != null) {
                callback.onFailure(-1, "", null);
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteRecentContact");
        Map<String, String> user = recent.get(index);
        params.put("userguid", user.get("userguid"));
        call(params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // Removed as the entry read before the call, not by index, so a list that shifted
                // in the meantime still loses that contact.
                recent.remove(user);
                if (callback != null) {
                    callback.onResponse(data);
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

    /** the recent contacts whose name contains keyword */
    @Override
    public void searchUser(String keyword, ResponseCallback callback) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> user : recent) {
            String name = user.get("displayname");
            // A null keyword matches every contact, and a contact without a name matches only
            // then. Matching is case-sensitive.
            if (keyword == null || (name != null && name.contains(keyword))) {
                found.add(user);
            }
        }
        if (callback != null) {
            callback.onResponse(found);
        }
    }

    /** puts member at index in the recent list and tells the plugin */
    @Override
    public void updateUser(int index, Map<String, String> member, ResponseCallback<JsonObject> callback) {
        // Copies member so the added method key never lands in the caller's map; any method key
        // already in member is overwritten.
        Map<String, String> params = new HashMap<>(member);
        params.put("method", "addRecentContact");
        call(params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // An index in range replaces that entry; any other index, such as -1, puts member
                // at the front of the list.
                if (index >= 0 && index < recent.size()) {
                    recent.set(index, member);
                } else {
                    recent.add(0, member);
                }
                if (callback != null) {
                    callback.onResponse(data);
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
