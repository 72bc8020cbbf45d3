package app.core.home.portal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.app.v820.basemessage.bean.BaseMessageBean;
import com.quaralia.plugin.router.PluginRouter;

import java.util.HashMap;
import java.util.Map;

import app.common.util.MessageTipUtil;
import app.core.callback.ResponseCallback;
import app.home.contract.SectionedPagingView;
import app.message.db.MessageDao;

/**
 * The settings of one message type (the intent's "typeid"): on top or not, notifying or do not
 * disturb. getTop is the type's top flag (1 on top) and getEnable its isenable (0 do not
 * disturb), as the local message cache or the last change holds them; getServerTop and
 * getServerEnable are the same two as the message service last answered. loadLocalSettings reads
 * the local cache, loadServerSettings the service; markAllRead marks all the type's messages read
 * and deleteAll deletes them.
 */
public class MessageSetModel implements SectionedPagingView {
    private static final String SERVER_OPERATION = "message.provider.serverOperation";

    private final Context context;
    private final String typeId;
    /** the type's row in the local message cache, when it has one */
    private String rowId;
    private int top;
    private int enable = 1;
    private int serverTop;
    private int serverEnable = 1;

    public MessageSetModel(Context context, Intent intent) {
        this.context = context;
        this.typeId = intent.getStringExtra("typeid");
    }

    @Override
    public int getServerTop() {
        return serverTop;
    }

    @Override
    public int getEnable() {
        return enable;
    }

    @Override
    public int getTop() {
        return top;
    }

    @Override
    public int getServerEnable() {
        return serverEnable;
    }

    /** puts the type on top (or takes it off) */
    @Override
    public void setTop(boolean onTop, ResponseCallback responseCallback) {
        Map<String, String> params = params("setMsgTop");
        params.put("istop", onTop ? "1" : "0");
        call(params, responseCallback, () -> {
            top = onTop ? 1 : 0;
            if (rowId != null) {
                MessageDao.updateTop(rowId, String.valueOf(top));
            }
        });
    }

    /** switches do-not-disturb on (true) or off */
    @Override
    public void setNoDisturb(Boolean doNotDisturb, ResponseCallback responseCallback) {
        boolean quiet = Boolean.TRUE.equals(doNotDisturb);
        Map<String, String> params = params("setMsgNoDisturb");
        params.put("isnodisturb", quiet ? "1" : "0");
        call(params, responseCallback, () -> {
            enable = quiet ? 0 : 1;
            if (rowId != null) {
                MessageDao.updateBlocked(rowId, quiet ? "1" : "0");
            }
        });
    }

    /** deletes all the type's messages */
    @Override
    public void deleteAll(ResponseCallback responseCallback) {
        call(params("deleteMsgByTypeId"), responseCallback, null);
    }

    /** reads the type's settings from the local message cache */
    @Override
    public void loadLocalSettings(ResponseCallback responseCallback) {
        for (BaseMessageBean message : MessageDao.queryByType(2)) {
            if (TextUtils.equals(typeId, message.getTypeId())) {
                rowId = message.getMsgId();
                top = message.isTop() ? 1 : 0;
                enable = message.isBlocked() ? 0 : 1;
                break;
            }
        }
        if (responseCallback != null) {
            responseCallback.onResponse(new JsonObject());
        }
    }

    /**
     * reads the type's settings from the message service (its entry among the last messages);
     * once the callback has compared them with the local ones, they become the model's.
     */
    @Override
    public void loadServerSettings(ResponseCallback responseCallback) {
        Map<String, String> params = new HashMap<>(1);
        params.put("method", "getLastMsg");
        PluginRouter.getInstance().callByPath(context, SERVER_OPERATION, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                serverTop = top;
                serverEnable = enable;
                if (data != null && data.has("infolist") && data.get("infolist").isJsonArray()) {
                    for (JsonElement e : data.getAsJsonArray("infolist")) {
                        JsonObject item = e.getAsJsonObject();
                        if (item.has("typeid") && TextUtils.equals(typeId, item.get("typeid").getAsString())) {
                            serverTop = item.has("istop") ? MessageTipUtil.parseInt(item.get("istop").getAsString(), 0) : 0;
                            serverEnable = item.has("isenable") ? MessageTipUtil.parseInt(item.get("isenable").getAsString(), 1) : 1;
                            break;
                        }
                    }
                }
                if (responseCallback != null) {
                    responseCallback.onResponse(data);
                }
                top = serverTop;
                enable = serverEnable;
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                if (responseCallback != null) {
                    responseCallback.onFailure(code, msg, data);
                }
            }
        });
    }

    /** marks all the type's messages read */
    @Override
    public void markAllRead(ResponseCallback responseCallback) {
        call(params("ignoreMsg"), responseCallback, null);
    }

    private Map<String, String> params(String method) {
        Map<String, String> params = new HashMap<>(3);
        params.put("method", method);
        params.put("typeid", typeId);
        return params;
    }

    private void call(Map<String, String> params, ResponseCallback responseCallback, Runnable onSuccess) {
        PluginRouter.getInstance().callByPath(context, SERVER_OPERATION, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (onSuccess != null) {
                    onSuccess.run();
                }
                if (responseCallback != null) {
                    responseCallback.onResponse(data);
                }
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                if (responseCallback != null) {
                    responseCallback.onFailure(code, msg, data);
                }
            }
        });
    }
}
