package app.home.impl;

import retrofit2.Call;
import okhttp3.ResponseBody;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.common.AppContext;
import app.common.ConfigStore;
import app.home.contract2.HomeDataSource;

import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.bean.TabsBean;
import com.quaralia.app.project.bean.ServiceApplicationListBean;
import com.quaralia.app.project.restapi.BztApiCall;
import com.quaralia.app.restapi.EmpApiCall;
import com.quaralia.app.restapi.FrameApiCall;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.baidumap.R;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.callback.ResponseCallback;
import app.network.callback.ResultCallback;
import app.network.rx.RxSchedulers;
import app.common.task.TaskRunner;
import app.event.MessageEvent;
import lib.core.workplatform.settings.gesture.store.GesturePrefs;

import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;

import service.locator.ServiceLocator;


import ui.search.PageHost;

/**
 * Home screen data access. It holds the tabs, the selected index and a one-shot first-run flag in
 * memory. Cached lists are read from ConfigStore, keyed by login id.
 */
public class HomeDataSourceImpl implements HomeDataSource {

    public ICommonInfoProvider commonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);
    public List<TabsBean> tabs;
    public boolean fromLogin = false;
    /**
     * Cleared by the first call to isFirstRun.
     */
    public boolean firstRun = true;
    public int tabIndex = 0;
    /**
     * Set to "sso" only when that plugin is enabled. Otherwise it stays null, and refreshSsoToken
     * then reports success without a request.
     */
    public String ssoPluginName;
    /**
     * Created on the first loadQuickStart and reused afterwards.
     */
    public TaskRunner dataSource;

    public HomeDataSourceImpl(PageHost host, Intent intent) {
        new Gson();
        // fromLogin becomes true only when the intent carries "fromlogin" with the int value 1. A
        // missing extra or any other value leaves it false.
        if (intent != null && intent.hasExtra("fromlogin")) {
            fromLogin = (1 == intent.getIntExtra("fromlogin", 0));
        }

        if (commonInfoProvider.pluginEnable("sso")) {
            ssoPluginName = "sso";
        }
    }

    @Override
    public void setTabs(List<TabsBean> tabsList, int defaultSelectIndex) {
        // The list is kept by reference. The index is stored as given, without any check against
        // the list size.
        tabs = tabsList;
        tabIndex = defaultSelectIndex;
    }

    @Override
    public void loadUserInfo(Context context, ResponseCallback<JsonObject> callback) {
        // Without the contact plugin, the callback gets a null success.
        if (commonInfoProvider.pluginEnable("contact")) {
            Map<String, String> param = new HashMap<>();
            param.put("method", "getUserInfo");
            PluginRouter.getInstance().callByPath(context, "contact.provider.serverOperation",
                    param, callback);
        } else {
            if (callback != null) {
                callback.onResponse(null);
            }
        }
    }

    @Override
    public int getTabIndex() {
        return tabIndex;
    }

    @Override
    public void loadPlatformInfo(final ResponseCallback<Void> callback) {
        // The business REST URL is reset from ConfigStore on every call, even when the request
        // below is not made.
        commonInfoProvider.setBusinessRestUrl(ConfigStore.INSTANCE.getString("business-rest-url"));

        Observable observable = FrameApiCall.checkEnableGesturePassword();
        if (observable != null) {
            observable.compose(RxSchedulers.applySchedulersWithFlag(false))
                    .subscribe(new ResultCallback<JsonObject>() {
                        @Override
                        public void onError(int errorCode, String error, JsonObject response) {
                            if (callback != null) {
                                callback.onFailure(errorCode, error, response);
                            }
                        }

                        @Override
                        public void onSuccess(JsonObject response) {
                            // A null body counts as a data error with code -1.
                            if (response == null) {
                                onError(-1, AppContext.getApplication().getString(R.string.status_data_error), response);
                            } else {
                                // Stored as the string "1" or "0", not as a boolean.
                                String isEnable = response.get("enablegesturepassword").getAsBoolean() ? "1" : "0";
                                GesturePrefs.setGestureEnabled(isEnable);

                                if (callback != null) {
                                    callback.onResponse(null);
                                }
                            }
                        }
                    });
        } else {
            // Without a request, the caller gets a failure with code 0, an empty message and an
            // empty JSON object.
            if (callback != null) {
                callback.onFailure(0, "", new JsonObject());
            }
        }
    }

    @Override
    public void loadQuickStart(ResponseCallback<JsonObject> callback) {
        if (dataSource == null) {
            dataSource = new TaskRunner();
        }
        // AppHotStartTask makes the request. The callback receives the response or a failure.
        dataSource.execute(new AppHotStartTask(this, callback), null);
    }

    @Override
    public List<TabsBean> getTabs() {
        return tabs;
    }

    @Override
    public void refreshSsoToken(Context context, ResponseCallback callback) {
        // Without the sso plugin, the refresh counts as done with a null result.
        if (TextUtils.isEmpty(ssoPluginName)) {
            if (callback != null) {
                callback.onResponse(null);
            }
        } else {
            Map<String, String> param = new HashMap<>();
            param.put("method", "refreshToken");
            PluginRouter.getInstance().callWithMap(context, ssoPluginName,
                    "provider", "serverOperation", param, callback);
        }
    }

    @Override
    public List<ServiceApplicationListBean> getServiceApplicationList() {
        // Cached per user under "bzt_application_list_key" plus the login id, e.g.
        // "bzt_application_list_keyabc" for login id "abc".
        String loginId = commonInfoProvider.getUserInfo().optString("loginid");
        String applicationList = ConfigStore.INSTANCE.getString("bzt_application_list_key" + loginId);

        // When nothing is cached, or the value is empty, this returns null rather than an empty
        // list.
        if (TextUtils.isEmpty(applicationList)) {
            return null;
        }

        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        JsonElement el = parser.parse(applicationList);
        List<ServiceApplicationListBean> serviceApplicationListResult = gson.fromJson(el, new TypeToken<List<ServiceApplicationListBean>>() {

        }.getType());
        return serviceApplicationListResult;
    }

    @Override
    public List<TabsBean> getTabsBean() {
        String loginId = commonInfoProvider.getUserInfo().optString("loginid");
        // Read under "tab_list_" plus the login id. Returns null when the value is absent or
        // empty.
        String oldTabList = ConfigStore.INSTANCE.getString("tab_list_" + loginId);

        if (TextUtils.isEmpty(oldTabList)) {
            return null;
        }

        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        JsonElement el = parser.parse(oldTabList);
        List<TabsBean> oldTabsBeanResult = gson.fromJson(el, new TypeToken<List<TabsBean>>() {

        }.getType());
        return oldTabsBeanResult;
    }

    @Override
    public void checkUser(final Context context, final ResponseCallback callback) {
        // The user is checked by display name, not by login id.
        EmpApiCall.checkUser(commonInfoProvider.getUserInfo().optString("displayname"))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultCallback<JsonObject>() {
                    @Override
                    public void onError(int errorCode, String error, JsonObject response) {
                        // Errors go to onResponse, not onFailure, so the caller sees a request
                        // error as a normal response.
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        // With a null callback nothing is parsed, and the platform version is not
                        // stored.
                        if (callback != null) {
                            int code = response.get("code").getAsInt();
                            String desc = response.get("desc").getAsString();
                            // The version is stored before the code is checked, so it is recorded
                            // even for codes 1001 to 1003.
                            String version;
                            if (response.has("version") && response.get("version") instanceof JsonPrimitive) {
                                version = response.get("version").getAsString();
                            } else {
                                // A missing or non-primitive version is stored as "0".
                                version = "0";
                            }
                            commonInfoProvider.setPlatformVersion(version);
                            ConfigStore.INSTANCE.putString("key_PlatformVersion", version);

                            // Codes 1001 to 1003 are reported as failures
                            if (code == 1001 || code == 1002 || code == 1003) {
                                callback.onFailure(code, desc, response);
                            } else {
                                callback.onResponse(response);
                            }
                        }
                    }
                });
    }

    @Override
    public boolean isFirstRun() {
        // Returns true exactly once per instance. Every later call returns false.
        if (firstRun) {
            firstRun = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean isFromLogin() {
        return fromLogin;
    }

    @Override
    public void loadQuickList(ResponseCallback<List<QuickBean>> callback) {
        SystemApiCall.getAppQuickStart()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultCallback<JsonObject>() {
                    @Override
                    public void onError(int errorCode, String error, JsonObject response) {
                        if (callback != null) {
                            callback.onFailure(errorCode, error, response);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if (response == null) {
                            // A null body is reported as a data error with code -1.
                            onError(-1, AppContext.getApplication().getString(com.quaralia.mobileframenew.mshield.myt.upperversion.R.string.data_error), response);
                        } else {
                            // The callback is never called on success. Changes are announced only
                            // through the event, and a response without "quicklist" changes
                            // nothing.
                            if (response.has("quicklist")) {
                                JsonElement array = response.get("quicklist").getAsJsonArray();
                                ConfigStore store = ConfigStore.INSTANCE;
                                // Only store and announce the list when it changed
                                if (!TextUtils.equals(store.getString(commonInfoProvider.getUserInfo().optString("loginid") + "quickstart_"), array.toString())) {
                                    // The key is the login id followed by "quickstart_", e.g.
                                    // "abcquickstart_" for "abc". The array is compared and stored
                                    // as its JSON text.
                                    store.putString(commonInfoProvider.getUserInfo().optString("loginid") + "quickstart_", array.toString());
                                    EventBus.getDefault().post(new MessageEvent(16642));
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void loadUnreadCount(final ResponseCallback<JsonObject> callback) {
        Call<ResponseBody> observable = BztApiCall.getUndealMessageNum();
        new SimpleRequest(observable, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }

            @Override
            public void onFailure(int errorCode, String error, JsonObject response) {
                if (callback != null) {
                    // The server's error code is replaced with -1. The message and the response
                    // pass through unchanged.
                    callback.onFailure(-1, error, response);
                }
            }
        }).call();
    }
}
