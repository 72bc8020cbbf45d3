/*
 * Keeps a paged list of messages of one type, fetched through the plugin router path
 * message.provider.serverOperation, and runs single-item operations against the same path.
 * loadFirst and loadMessages request a page whose server method and status filter depend on mode,
 * append the rows to messages, and move pageIndex on while full pages keep arriving. Each item
 * operation takes a list position, sends that item's messageguid, and removes the entry from
 * messages once the call succeeds, so the positions of later entries shift down after each
 * removal. search swaps the type id and restarts from page one. All shared state lives in the
 * public fields.
 */
package app.portal;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.callback.ResponseCallback;
import app.home.contract.PagingView;

public class MessageListModel implements PagingView {

    public final Context context;
    public final int mode;

    /**
     * Rows from every page loaded since the last clear. Each row is a Gson-parsed map, so numeric
     * values arrive as Double.
     */
    public List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
    /**
     * The next page to request, counted from 1. loadMessages increments it only after a full page
     * comes back.
     */
    public int pageIndex = 1;
    public int pageSize = 20;
    public String typeId;
    /**
     * Becomes false once a page returns fewer than pageSize rows. hasNext reports this value.
     */
    public boolean hasMore = true;

    public MessageListModel(Context context, String typeId, int mode) {
        this.context = context;
        this.typeId = typeId;
        this.mode = mode;
    }

    @Override
    public void resetPaging() {
        // Only the list is cleared. pageIndex and hasMore keep their values, so the next load
        // continues from the current page.
        messages.clear();
    }

    @Override
    public void search(String keyword) {
        // The keyword becomes the typeid sent with later loads. Nothing is fetched here; rows come
        // back only when a load is called next.
        typeId = keyword;
        pageIndex = 1;
        messages.clear();
    }

    @Override
    public String getKeyword() {
        return typeId;
    }

    @Override
    public void loadFirst(ResponseCallback callback) {
        loadMessages(callback);
    }

    @Override
    public void loadNext(int position, ResponseCallback callback) {
        // A position past the end of the list is ignored, and no callback is made.
        if (position < messages.size()) {
            Map<String, Object> messageinfoitem = messages.get(position);

            Map<String, String> params = new HashMap<String, String>();
            params.put("method", "getStatus");

            // An item without a messageguid is still queried, with an empty guid.
            String messageguid = "";
            if (messageinfoitem.containsKey("messageguid")) {
                messageguid = messageinfoitem.get("messageguid").toString();
            }
            params.put("messageguid", messageguid);

            PluginRouter.getInstance().callByPath(this.context, "message.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject json) {
                    // Only a status of 1 removes the item and reports the response. Any other
                    // status produces no callback.
                    if (json.has("status") && json.get("status").getAsInt() == 1) {
                        messages.remove(position);
                        callback.onResponse(json);
                    }
                }

                @Override
                public void onFailure(int errorcode, String errordes, JsonObject data) {
                    callback.onFailure(errorcode, errordes, data);
                }
            });
        }
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }

    @Override
    public void refreshPage(int position, ResponseCallback callback) {
        // position must index an existing entry, or get throws IndexOutOfBoundsException before
        // any request is sent.
        String messageguid = messages.get(position).containsKey("messageguid") ? String.valueOf(messages.get(position).get("messageguid")) : "";

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "setStatusByMessageguid");
        params.put("messageguid", messageguid);
        // The item is set to status 1, the same value that mode 0 filters on in loadMessages.
        params.put("status", "1");

        PluginRouter.getInstance().callByPath(this.context, "message.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject json) {
                messages.remove(position);
                if (callback != null) {
                    callback.onResponse(json);
                }
            }

            @Override
            public void onFailure(int errorcode, String errordes, JsonObject data) {
                if (TextUtils.isEmpty(errordes)) {
                    // An empty error description is replaced by a fixed fallback message before it
                    // is passed on.
                    errordes = "标记已读失败";
                }
                if (callback != null) {
                    callback.onFailure(errorcode, errordes, data);
                }
            }
        });
    }

    @Override
    public List<Map<String, Object>> getItems() {
        return messages;
    }

    @Override
    public int getPageIndex() {
        return mode;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }


    @Override
    public void loadPage(int position, ResponseCallback callback) {
        // Same guid lookup and position rule as refreshPage. The server method here deletes the
        // message by its guid.
        String messageguid = messages.get(position).containsKey("messageguid") ? String.valueOf(messages.get(position).get("messageguid")) : "";

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "deleteMsgByMsgGuid");
        params.put("messageguid", messageguid);
        PluginRouter.getInstance().callByPath(this.context, "message.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                messages.remove(position);
                if (callback != null) {
                    callback.onResponse(result);
                }
            }

            @Override
            public void onFailure(int errorcode, String errordes, JsonObject data) {
                if (TextUtils.isEmpty(errordes)) {
                    // The fallback text comes from the myfile_delete_fail string resource.
                    errordes = context.getString(R.string.myfile_delete_fail);
                }
                if (callback != null) {
                    callback.onFailure(errorcode, errordes, data);
                }
            }
        });
    }

    public void loadMessages(ResponseCallback callback) {

        Map<String, String> params = new HashMap<>();

        // mode -1 requests all history, while 0 and 1 request history filtered by status 1 and 0.
        // Any other mode sends no method parameter.
        if (mode == -1) {
            params.put("method", "getHistoryMsg");
        } else if (mode == 0) {
            params.put("method", "getHistoryMsgByStatus");
            params.put("status", "1");
        } else if (mode == 1) {
            params.put("method", "getHistoryMsgByStatus");
            params.put("status", "0");
        }

        params.put("typeid", typeId);
        // Numbers are sent as strings. For example, pageIndex 3 and pageSize 20 give
        // currentpageindex "3" and pagesize "20".
        params.put("currentpageindex", "" + pageIndex);
        params.put("pagesize", "" + pageSize);

        PluginRouter.getInstance().callByPath(this.context, "message.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // A null result produces no callback at all.
                if (result != null) {
                    // 构建Gson
                    Gson gson = new Gson();

                    // infolist
                    JsonArray infolist = result.getAsJsonArray("infolist");

                    // 使用TypeToken
                    List<Map<String, Object>> list = gson.fromJson(infolist, new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
                    if (list != null) {
                        // Page one replaces the earlier rows, and later pages are appended.
                        if (pageIndex == 1) {
                            messages.clear();
                        }
                        messages.addAll(list);

                        // With pageSize 20, a page of 20 rows moves pageIndex from 1 to 2 and
                        // keeps hasMore true. A page of 7 rows sets hasMore false and leaves
                        // pageIndex at 1.
                        if (list.size() < pageSize) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                            pageIndex++;
                        }
                        if (callback != null) {
                            callback.onResponse(list);
                        }
                    } else {
                        if (callback != null) {
                            // Gson returns null for a missing infolist, and that case is reported
                            // as a data error with code 0.
                            callback.onFailure(0, context.getString(R.string.status_data_error), null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorcode, String errordes, JsonObject data) {
                callback.onFailure(errorcode, errordes, data);
            }
        });
    }
}
