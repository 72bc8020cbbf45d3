/*
 * Keeps an applet's detail and platform parameters as JSON strings in ConfigStore. The keys are
 * built from the applet id and the debug flag: epth5_<appid>[_debug], followed by _detail or
 * _params.
 */
package app.platform.ejs.epth5.store;

import android.text.TextUtils;

import com.quaralia.ejs.epth5.bean.Epth5DetailBean;
import com.quaralia.ejs.epth5.bean.IEpth5DetailBean;
import com.google.gson.Gson;

import java.util.HashMap;

import app.common.ConfigStore;

/**
 * 本地保存的小程序详情与平台参数（正式版与调试版分开）
 */
public class DetailStore {
    private final String key;

    private DetailStore(String appId, boolean debug) {
        key = "epth5_" + appId + (debug ? "_debug" : "");
    }

    public static DetailStore get(String appId, boolean debug) {
        return new DetailStore(appId, debug);
    }

    public static void save(IEpth5DetailBean detail, boolean debug) {
        // The key comes from the detail's own app id, so each detail is stored under the applet it
        // describes.
        ConfigStore.INSTANCE.putString(get(detail.getAppid(), debug).key + "_detail", new Gson().toJson(detail));
    }

    /**
     * 没有保存过时为 null
     */
    public IEpth5DetailBean getDetail() {
        String json = ConfigStore.INSTANCE.getString(key + "_detail");
        // Stored JSON is always read back as Epth5DetailBean.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, Epth5DetailBean.class);
    }

    public void saveParams(HashMap<String, String> params) {
        ConfigStore.INSTANCE.putString(key + "_params", new Gson().toJson(params));
    }
}
