/*
 * Asks the plugin router to run "getDimensionList" on the contact server operation, parses the
 * reply's "dimensionslist" array into DimensionBean objects, stores them, and forwards the outcome
 * to the caller's callback. The stored list changes only when parsing completes, and getDimensions
 * returns whatever was stored last, an empty list before any load. Every callback use is
 * null-checked, so loading with a null callback just refreshes the stored list.
 */
package app.contact.menu.address;

import app.core.callback.ResponseCallback;
import app.common.AppContext;
import com.quaralia.app.v820.main.contact.bean.DimensionBean;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录组织架构加载器
 * 负责从服务端加载组织架构数据
 */
public class DimensionLoader {
    
    /**
     * Replaced, not appended to, on each successful parse; getDimensions hands out this same
     * instance.
     */
    public List<DimensionBean> dimensions = new ArrayList<>();
    public final Gson gson = new Gson();
    
    /**
     * 加载组织架构数据
     * @param callback 数据加载回调
     */
    public void loadDimensions(ResponseCallback<JsonObject> callback) {
        // Capacity 1 for the single "method" entry.
        Map<String, String> parameter = new HashMap<>(1);
        parameter.put("method", "getDimensionList");
        
        PluginRouter.getInstance().callByPath(
            AppContext.getApplication(),
            "contact.provider.serverOperation",
            parameter,
            new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject jsonObject) {
                    try {
                        // 解析JSON数据为DimensionBean列表
                        dimensions = gson.fromJson(
                            jsonObject.getAsJsonArray("dimensionslist"), 
                            new TypeToken<List<DimensionBean>>() {}.getType()
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse errors reach the caller as code -1 with the exception message and
                        // the raw reply; the previously stored list is kept.
                        if (callback != null) {
                            callback.onFailure(-1, e.getMessage(), jsonObject);
                        }
                        return;
                    }
                    
                    // Called after dimensions is updated, so getDimensions inside the callback
                    // sees the new data. The raw object is passed on success and on parse failure.
                    if (callback != null) {
                        callback.onResponse(jsonObject);
                    }
                }
                
                @Override
                public void onFailure(int errorCode, String msg, JsonObject returnObj) {
                    if (callback != null) {
                        // Router failures are passed on with their own code, message and reply.
                        callback.onFailure(errorCode, msg, returnObj);
                    }
                }
            }
        );
    }
    
    /**
     * 获取已加载的组织架构数据
     * @return 组织架构列表
     */
    public List<DimensionBean> getDimensions() {
        // Returns the stored reference itself, so the caller sees the same list this loader holds.
        return dimensions;
    }
}
