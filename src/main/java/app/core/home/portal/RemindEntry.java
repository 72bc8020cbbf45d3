package app.core.home.portal;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quaralia.plugin.router.PluginRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.callback.ResponseCallback;
import app.home.contract.ItemLoadView;

/**
 * The notification settings: one entry per message type (its newest message as the message
 * service lists them, with "typeid", "typename" and "isenable"), where a type can be switched
 * between notifying and do-not-disturb.
 */
public class RemindEntry implements ItemLoadView {
    private static final String SERVER_OPERATION = "message.provider.serverOperation";

    private final Context context;
    private final Gson gson = new Gson();
    private List<Map<String, Object>> list = new ArrayList<>();

    public RemindEntry(Context context) {
        this.context = context;
    }

    /** loads the message types; the callback gets the server's answer */
    @Override
    public void loadMessageTypes(ResponseCallback responseCallback) {
        Map<String, String> params = new HashMap<>(1);
        params.put("method", "getLastMsg");
        PluginRouter.getInstance().callByPath(context, SERVER_OPERATION, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                List<Map<String, Object>> types = null;
                if (data != null && data.has("infolist")) {
                    types = gson.fromJson(data.get("infolist"), new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
                }
                list = types == null ? new ArrayList<>() : types;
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

    @Override
    public List<Map<String, Object>> getList() {
        return list;
    }

    /**
     * Switches the type at [position] from its present state [notifying] (true: it notifies) to the
     * other; the entry's "isenable" follows once the server has taken the change.
     */
    @Override
    public void toggleNoDisturb(Boolean notifying, int position, ResponseCallback responseCallback) {
        Map<String, Object> item = list.get(position);
        boolean enable = !Boolean.TRUE.equals(notifying);
        Map<String, String> params = new HashMap<>(3);
        params.put("method", "setMsgNoDisturb");
        params.put("typeid", String.valueOf(item.get("typeid")));
        params.put("isnodisturb", enable ? "0" : "1");
        PluginRouter.getInstance().callByPath(context, SERVER_OPERATION, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                item.put("isenable", enable ? 1 : 0);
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
