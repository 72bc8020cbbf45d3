/*
 * Sends contact-group requests to the contact.provider.serverOperation plugin path and passes the
 * outcome to a caller's callback. Each method builds a parameter map whose method entry selects
 * the server operation. fetchGroupList and getGroupMembers also parse the response into groupList
 * and contactData, which the caller reads through the getters once its callback runs. The add,
 * edit, delete and member-add calls parse nothing and report success with a null response.
 * Failures pass errorCode, errorMsg and the error object through unchanged, and every callback may
 * be null.
 */
package app.contact.group;

import android.content.Context;

import com.quaralia.app.v820.main.contact.bean.ContactData;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.callback.ResponseCallback;
import app.common.AppContext;

public class MyGroupRepository {
    /**
     * Context handed to each plugin call; the no-argument constructor uses the application
     * context.
     */
    public final Context context;
    public final Gson gson;
    /**
     * Last parsed group list: null until fetchGroupList gets its first response, and an empty list
     * after a response that cannot be parsed.
     */
    public List<Map<String, String>> groupList;
    /**
     * Last parsed member data; a failed parse keeps the earlier value.
     */
    public ContactData contactData;

    public MyGroupRepository() {
        this.context = AppContext.getApplication();
        this.gson = new Gson();
    }

    public MyGroupRepository(Context context) {
        this.context = context;
        this.gson = new Gson();
    }

    /**
     * 获取分组列表
     *
     * @param type     分组类型
     */
    public void fetchGroupList(String type, ResponseCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>(2);
        map.put("method", "getgrouplist_v8");
        map.put("type", type);
        PluginRouter.getInstance().callByPath(context, "contact.provider.serverOperation", map, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                try {
                    // getAsJsonArray returns null when grouplist is absent and Gson then yields
                    // null, which the check below turns into an empty list; a grouplist that is
                    // not an array throws and also ends as an empty list.
                    MyGroupRepository.this.groupList = gson.fromJson(response.getAsJsonArray("grouplist"), new TypeToken<List<Map<String, String>>>() {
                    }.getType());
                    if (MyGroupRepository.this.groupList == null) {
                        MyGroupRepository.this.groupList = new ArrayList<>();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyGroupRepository.this.groupList = new ArrayList<>();
                }
                // Unlike the other methods here, this passes the raw response on as well as
                // storing the parsed groupList.
                if (callback != null) callback.onResponse(response);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorResponse) {
                if (callback != null) callback.onFailure(errorCode, errorMsg, errorResponse);
            }
        });
    }

    /**
     * 加载分组成员
     *
     * @param strgroupguid 当前组主键
     */
    public void getGroupMembers(String strgroupguid, ResponseCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>(3);
        map.put("method", "getGroupMemberList");
        // The type entry is present but empty for this request.
        map.put("type", "");
        map.put("groupguid", strgroupguid);
        PluginRouter.getInstance().callByPath(context, "contact.provider.serverOperation", map, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                try {
                    // The whole response object, not one field of it, is mapped onto ContactData.
                    MyGroupRepository.this.contactData = gson.fromJson(response, new TypeToken<ContactData>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The callback gets null even on success, so callers must read getContactData.
                if (callback != null) callback.onResponse(null);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorResponse) {
                if (callback != null) callback.onFailure(errorCode, errorMsg, errorResponse);
            }
        });
    }

    public void addGroup(String groupname, ResponseCallback<JsonObject> callback) {
        Map<String, String> addGroupMap = new HashMap<>(3);
        addGroupMap.put("method", "addMyGroup");
        addGroupMap.put("groupname", groupname);
        // New groups are always created with type personal.
        addGroupMap.put("type", "personal");

        PluginRouter.getInstance().callByPath(context, "contact.provider.serverOperation", addGroupMap, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (callback != null) callback.onResponse(null);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorResponse) {
                if (callback != null) callback.onFailure(errorCode, errorMsg, errorResponse);
            }
        });
    }

    public void editGroup(String groupguid, String targetGroupName, ResponseCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>(3);
        map.put("method", "editMyGroup");
        map.put("groupguid", groupguid);
        map.put("groupname", targetGroupName);
        PluginRouter.getInstance().callByPath(context, "contact.provider.serverOperation", map, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (callback != null) callback.onResponse(null);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorResponse) {
                if (callback != null) callback.onFailure(errorCode, errorMsg, errorResponse);
            }
        });
    }

    public void deleteGroup(String groupguid, ResponseCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>(2);
        map.put("method", "deleteMyGroup");
        map.put("groupguid", groupguid);
        PluginRouter.getInstance().callByPath(context, "contact.provider.serverOperation", map, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (callback != null) callback.onResponse(null);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorResponse) {
                if (callback != null) callback.onFailure(errorCode, errorMsg, errorResponse);
            }
        });
    }

    public void addMemberToGroup(String groupguid, String userguids, ResponseCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>(3);
        map.put("method", "addMyGroupMember");
        map.put("groupguid", groupguid);
        // userguids is sent as given under objectguid; this method neither splits nor checks it.
        map.put("objectguid", userguids);
        PluginRouter.getInstance().callByPath(context, "contact.provider.serverOperation", map, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (callback != null) callback.onResponse(null);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorResponse) {
                if (callback != null) callback.onFailure(errorCode, errorMsg, errorResponse);
            }
        });
    }

    /**
     * Returns the field itself, so the next fetchGroupList response replaces what later calls see.
     */
    public List<Map<String, String>> getGroupList() {
        return groupList;
    }

    public ContactData getContactData() {
        return contactData;
    }
}
