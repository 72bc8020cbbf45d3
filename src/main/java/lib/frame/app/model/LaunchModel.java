/*
 * Fetches the app parameters and the launch pictures through ApiRequest, stores them as strings in
 * ConfigStore, and reads them back as beans for the launch page. loadLaunch chains on loadFestival
 * and records the installed version name only after the pictures have arrived; isFirstLaunch
 * compares against that record. Failures pass the server's code, message and data unchanged to the
 * caller. Every callback may be null.
 */
package lib.frame.app.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quaralia.app.bean.DefaultLanuchBean;
import com.quaralia.app.bean.FestivalLanuchBean;
import com.quaralia.app.restapi.EmpApiCall;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import java.io.File;
import java.util.List;
import java.util.Map;

import app.common.ConfigStore;
import app.core.callback.ResponseCallback;
import app.home.contract.LaunchView;
import io.reactivex.Observable;
import lib.frame.core.service.util.AppUtil;
import service.locator.ServiceLocator;
import app.common.AppContext;

/**
 * Data of the launch page: the app parameters, the launch pictures and whether this version
 * starts for the first time. Everything fetched is kept in ConfigStore.
 */
public class LaunchModel implements LaunchView {
    /**
     * Keys of the JSON text of the default picture and of the festival list; clearCache removes
     * only these two.
     */
    private static final String KEY_DEFAULT = "launch_default";
    private static final String KEY_FESTIVALS = "launch_festivals";
    /**
     * Version name written by loadLaunch on success and read by isFirstLaunch.
     */
    private static final String KEY_LAUNCHED_VERSION = "launched_version";
    private static final String KEY_LAST_LAUNCH = "last_launch_time";

    /**
     * One Gson per model, used only to parse the two stored picture entries.
     */
    private final Gson gson = new Gson();

    private static Context context() {
        return AppContext.getApplication();
    }

    private static void request(Observable<BaseData<JsonObject>> call, ResponseCallback<JsonObject> callback) {
        ApiRequest.request(call, callback);
    }

    /**
     * Fetches the app parameters (getappparams) and keeps each of them in ConfigStore under its
     * own name, e.g. "sms-expire-time".
     */
    @Override
    public void loadConfig(ResponseCallback<JsonObject> callback) {
        request(EmpApiCall.getAppConfig(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (data != null) {
                    // Each top-level field is stored under its own key, replacing any earlier
                    // value; fields absent from this answer keep their old values.
                    for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                        JsonElement v = e.getValue();
                        // A JSON null becomes "", a primitive becomes its plain text, and anything
                        // else becomes its JSON text: "60" and 60 both store 60, while {"a":1}
                        // stores {"a":1}.
                        ConfigStore.INSTANCE.putString(e.getKey(), v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
                // The caller gets the raw answer, which may be null when nothing was stored.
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

    /** the app parameters must be loaded before the app goes on */
    @Override
    public void loadAppParams(ResponseCallback callback) {
        loadConfig(callback);
    }

    /** tells the server that the app came back to the front */
    @Override
    public void reportHotStart(ResponseCallback<Void> callback) {
        // Only success or failure reaches the caller, because voidCallback drops the answer's
        // data.
        request(SystemApiCall.appHotStart(false), voidCallback(callback));
    }

    /**
     * Fetches the launch pictures (appstartparams): "defaultlaunch" and the "festivallaunch" list.
     */
    @Override
    public void loadFestival(ResponseCallback callback) {
        request(SystemApiCall.getAppStartParams(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (data != null) {
                    // Stored as JSON text; a missing field stores "", which the getters then read
                    // as null.
                    ConfigStore.INSTANCE.putString(KEY_DEFAULT, data.has("defaultlaunch") ? data.get("defaultlaunch").toString() : "");
                    ConfigStore.INSTANCE.putString(KEY_FESTIVALS, data.has("festivallaunch") ? data.get("festivallaunch").toString() : "");
                }
                if (callback != null) {
                    // The pictures are passed on only through ConfigStore, never in the callback.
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
    public DefaultLanuchBean getDefaultLaunch() {
        String json = ConfigStore.INSTANCE.getString(KEY_DEFAULT);
        try {
            // Null when nothing is stored or when the text does not parse as a DefaultLanuchBean.
            return TextUtils.isEmpty(json) ? null : gson.fromJson(json, DefaultLanuchBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public List<FestivalLanuchBean> getFestivals() {
        String json = ConfigStore.INSTANCE.getString(KEY_FESTIVALS);
        try {
            // The TypeToken keeps the element type, so Gson builds FestivalLanuchBean items rather
            // than maps.
            return TextUtils.isEmpty(json) ? null : gson.fromJson(json, new TypeToken<List<FestivalLanuchBean>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /** true until the installed version has been launched once */
    @Override
    public boolean isFirstLaunch() {
        // TextUtils.equals accepts nulls, so this is true when no version is stored; any change of
        // version, upgrade or downgrade, makes it true again.
        return !TextUtils.equals(getVersion(), ConfigStore.INSTANCE.getString(KEY_LAUNCHED_VERSION));
    }

    /**
     * The first launch of a version: fetches the launch pictures and marks the version launched.
     */
    @Override
    public void loadLaunch(ResponseCallback<Void> callback) {
        loadFestival(new ResponseCallback<Void>() {
            @Override
            public void onResponse(Void data) {
                // Written only on success, so a failed fetch leaves isFirstLaunch true and the
                // next start tries again.
                ConfigStore.INSTANCE.putString(KEY_LAUNCHED_VERSION, getVersion());
                if (callback != null) {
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

    /** records when this launch happened */
    @Override
    public void finishLaunch() {
        // Stored as epoch milliseconds written in decimal text.
        ConfigStore.INSTANCE.putString(KEY_LAST_LAUNCH, String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public String getAvatar() {
        ICommonInfoProvider provider = ServiceLocator.getService(ICommonInfoProvider.class);
        // Without a registered ICommonInfoProvider, the avatar is "".
        return provider == null ? "" : provider.getMyHeadUrl();
    }

    @Override
    public String getVersion() {
        return AppUtil.getVersionName(context());
    }

    /** the folder of launch pictures downloaded for the signed-in account */
    @Override
    public String getLaunchPicFilesDir() {
        // Only builds the path under the app's files folder; nothing here creates the folder.
        return new File(context().getFilesDir(), "launch").getAbsolutePath();
    }

    /** the folder of launch pictures shipped for every user */
    @Override
    public String getLaunchPicCacheDir() {
        // The same folder name, under the cache folder, which the system may clear when storage
        // runs low.
        return new File(context().getCacheDir(), "launch").getAbsolutePath();
    }

    @Override
    public void clearCache() {
        ConfigStore.INSTANCE.remove(KEY_DEFAULT);
        ConfigStore.INSTANCE.remove(KEY_FESTIVALS);
    }

    /**
     * Adapts a Void callback to the JSON answer: success is reported with null, and failures are
     * forwarded as they are.
     */
    private static ResponseCallback<JsonObject> voidCallback(ResponseCallback<Void> callback) {
        return new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
                if (callback != null) {
                    callback.onFailure(code, message, data);
                }
            }
        };
    }
}
