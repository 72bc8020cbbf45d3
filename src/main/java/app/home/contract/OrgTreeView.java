package app.home.contract;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import app.core.callback.ResponseCallback;

/**
 * Users are addressed by their int index here, while other contracts use String ids. updateUser
 * reports a JsonObject; the other calls use raw callbacks.
 */
public interface OrgTreeView {
    void loadRecentContacts(ResponseCallback responseCallback);

    List<Map<String, String>> getRecentContacts();

    List<Map<String, String>> getParentOUList();

    void removeUser(int index, ResponseCallback responseCallback);

    void searchUser(String keyword, ResponseCallback responseCallback);

    void updateUser(int index, Map<String, String> member, ResponseCallback<JsonObject> responseCallback);
}
