/*
 * Requests one page of starred users from the contact provider and keeps the parsed list for the
 * caller to read after the callback fires. loadStarUsers builds the request, parses the userlist
 * field of the response into starUsers, then passes the raw response on. getStarUsers returns
 * whatever the last response produced.
 */
package app.contact.common.fragment;

import android.text.TextUtils;

import com.quaralia.app.v820.main.contact.bean.UsualFixBean;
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
import app.common.util.MessageTipUtil;

public class StarUserLoader {
    public final Gson gson = new Gson();
    /**
     * Null until a first response has been handled.
     */
    public List<UsualFixBean> starUsers;

    public void loadStarUsers(String pageIndex, String pageSize, ResponseCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "starUserList");
        map.put("photourl_optimize", "1");
        // Paging values are sent only when non-empty and numeric per MessageTipUtil.isNumber;
        // otherwise the key is left out.
        if (!TextUtils.isEmpty(pageIndex) && MessageTipUtil.isNumber(pageIndex)) {
            map.put("currentpageindex", pageIndex);
        }
        if (!TextUtils.isEmpty(pageSize) && MessageTipUtil.isNumber(pageSize)) {
            map.put("pagesize", pageSize);
        }

        PluginRouter.getInstance().callByPath(
                AppContext.getApplication(),
                "contact.provider.serverOperation",
                map,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject object) {
                        try {
                            String userListStr = object.get("userlist").toString();
                            // A backslash means userlist came as an escaped JSON string: for a
                            // string holding [{"a":1}], toString gives quoted, escaped text,
                            // removing backslashes leaves "[{"a":1}]", and the substring drops the
                            // outer quotes before parsing.
                            if (userListStr.contains("\\")) {
                                userListStr = userListStr.replace("\\", "");
                                userListStr = userListStr.substring(1, userListStr.length() - 1);
                                starUsers = gson.fromJson(userListStr, new TypeToken<List<UsualFixBean>>() {}.getType());
                            } else {
                                starUsers = gson.fromJson(object.getAsJsonArray("userlist"), new TypeToken<List<UsualFixBean>>() {}.getType());
                            }
                        } catch (Exception e) {
                            // Any failure, such as a missing userlist, leaves an empty list rather
                            // than the previous users.
                            e.printStackTrace();
                            starUsers = new ArrayList<>();
                        }
                        // The caller gets the raw response; the parsed users are read through
                        // getStarUsers.
                        if (callback != null) callback.onResponse(object);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg, JsonObject object) {
                        if (callback != null) callback.onFailure(errorCode, errorMsg, object);
                    }
                });
    }

    public List<UsualFixBean> getStarUsers() {
        return starUsers;
    }
}
