/*
 * Implements TabManagerView by sending each call either to a REST request (SystemApiCall,
 * FrameApiCall, EmpApiCall) scheduled through RxSchedulers or to a plugin through PluginRouter,
 * then reporting the outcome to the caller's ResponseCallback. Several results are stored rather
 * than returned: the tab list goes to LoginStateManager, the gesture flag to GesturePrefs, and the
 * platform version and quick list to ConfigStore. The constructor sets fromLogin and ssoPluginId,
 * which later methods read alongside tabs, loginState and firstRun. getTabsBean parses the text
 * that loadQuickBeans saved, so it returns null until a tab list has been stored.
 */
package app.portal;

import io.reactivex.Observable;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.bean.TabsBean;
import com.quaralia.app.restapi.EmpApiCall;
import com.quaralia.app.restapi.FrameApiCall;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.home.contract.TabManagerView;
import app.common.task.TaskRunner;
import service.locator.ServiceLocator;
import app.common.AppContext;
import app.common.ConfigStore;
import app.valvirio.auth.LoginStateManager;
import app.core.callback.ResponseCallback;
import app.event.MessageEvent;
import app.network.callback.ResultCallback;
import app.network.rx.RxSchedulers;
import lib.core.workplatform.settings.gesture.store.GesturePrefs;
import ui.search.PageHost;
import util.UserSession;

import org.greenrobot.eventbus.EventBus;

/**
 * 加载账号信息和卡片信息
 */
@Deprecated
public class AccountService implements TabManagerView {
    /**
     * Looked up once in the constructor and dereferenced without null checks there and in most
     * methods, so the locator must supply it before construction.
     */
    public ICommonInfoProvider infoProvider;
    /**
     * Created by the first loadCards call and reused by later ones.
     */
    public TaskRunner worker;
    /**
     * Written only by setTabs and read only by getTabs; getTabsBean does not fill it.
     */
    public List<TabsBean> tabs;

    /**
     * "sso" when that plugin was enabled at construction, otherwise null, in which case addTab
     * skips the token refresh.
     */
    public String ssoPluginId;

    /**
     * Exposed through isEditable.
     */
    public boolean fromLogin = false;

    /**
     * Cleared by the first hasQuick call, so only that call returns true.
     */
    public boolean firstRun = true;
    /**
     * Static, so the cap that getTabsBean applies is shared by every instance.
     */
    public static int maxTabCount = 5;

    /**
     * Holds the last position passed to selectTab and is returned by getTabCount; starts at 0.
     */
    public int loginState = 0;

    private List<QuickBean> selecteBeans = new ArrayList<>();

    private Gson gson = new Gson();

    public AccountService(PageHost activity, Intent intent) {

        infoProvider = ServiceLocator.getService(ICommonInfoProvider.class);

        // getIntExtra returns the default 0 when the extra was stored as a string, so the string
        // comparison covers that form; either an int 1 or the text "1" sets the flag.
        if (null != intent && intent.hasExtra("fromlogin")) {
            fromLogin = (1 == intent.getIntExtra("fromlogin", 0) || TextUtils.equals(intent.getStringExtra("fromlogin"), "1"));
        }


        // Evaluated once, so enabling the plugin later does not change ssoPluginId.
        if (infoProvider.pluginEnable("sso")) {
            ssoPluginId = "sso";
        }

    }

    @Override
    public void loadQuickBeans(final ResponseCallback<Void> callback) {

        SystemApiCall.getTabList().compose(RxSchedulers.getScheduler()).subscribe(new ResultCallback<JsonObject>() {
            @Override
            public void onError(int code, String msg, JsonObject errorData) {
                if (null != callback) {
                    // A failed request counts as failure only when no tab list was cached earlier;
                    // with a cached list the caller proceeds as if it succeeded.
                    if (!LoginStateManager.INSTANCE.hasTabList()) {
                        callback.onFailure(code, null, null);
                    } else {
                        callback.onResponse(null);
                    }
                }

            }

            @Override
            public void onSuccess(JsonObject responseData) {

                // A response without tablist keeps the old cached list but still reports success.
                if (null != responseData && responseData.has("tablist")) {
                    String tabs = responseData.get("tablist").toString();
                    LoginStateManager.INSTANCE.saveTabList(tabs);
                }

                if (null != callback) {
                    callback.onResponse(null);
                }
            }

        });

    }

    @Override
    public void loadTabs(Context context, ResponseCallback<JsonObject> callback) {
        // Asks the contact plugin for user info; when that plugin is disabled the callback gets a
        // null response instead, so callers must accept null.
        if (infoProvider.pluginEnable("contact")) {
            Map<String, String> map = new HashMap<>();
            map.put("method", "getuserinfo");
            map.put("photourl_optimize", "1");
            PluginRouter.getInstance().callByPath(context, "contact.provider.serverOperation", map, callback);
        } else if (callback != null) {
            callback.onResponse(null);
        }
    }

    @Override
    public int getTabCount() {
        return this.loginState;
    }

    @Override
    public void loadHome(final ResponseCallback<Void> callback) {
        // Pushes the configured business REST URL to the provider before the gesture-password
        // request is built.
        infoProvider.setBusinessRestUrl(ConfigStore.INSTANCE.getString("business-rest-url"));
        Observable request = FrameApiCall.checkEnableGesturePassword();
        // When FrameApiCall gives no request, failure is reported with code 0, an empty message
        // and an empty JsonObject rather than null data.
        if (request != null) {
            request.compose(RxSchedulers.getConfigurableScheduler(false)).subscribe(new ResultCallback<JsonObject>() {
                @Override
                public void onError(int code, String msg, JsonObject errorData) {
                    if (null != callback) {
                        callback.onFailure(code, msg, errorData);
                    }
                }

                @Override
                public void onSuccess(JsonObject responseData) {
                    if (responseData == null) {
                        // A null body is routed through onError with code -1, so the caller sees a
                        // single failure path.
                        onError(-1, AppContext.getApplication().getBaseContext().getString(R.string.status_data_error), responseData);
                        return;
                    }

                    // Converts the boolean into the text "1" or "0" before storing it in
                    // GesturePrefs.
                    String gesturePwd = responseData.get("enablegesturepassword").getAsBoolean() ? "1" : "0";
                    GesturePrefs.setGestureEnabled(gesturePwd);

                    if (null != callback) {
                        callback.onResponse(null);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailure(0, "", new JsonObject());
            }
        }
    }

    @Override
    public void loadCards(ResponseCallback<JsonObject> callback) {
        if (worker == null) {
            worker = new TaskRunner();
        }

        // The task only starts the hot-start request; its response reaches callback through
        // HotStartCallback, not through the task's return value.
        worker.execute(new HotStartTask(AccountService.this, callback), null);
    }

    @Override
    public List<TabsBean> getTabs() {
        return this.tabs;
    }

    @Override
    public void addTab(Context context, ResponseCallback callback) {
        // Without the sso plugin the method reports success with null at once, so callers continue
        // without a token refresh.
        if (TextUtils.isEmpty(ssoPluginId)) {
            if (callback != null) {
                callback.onResponse(null);
            }
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("method", "refreshToken");

        // The plugin's result is forwarded unchanged to callback.
        PluginRouter.getInstance().callWithMap(context, ssoPluginId, "provider", "serverOperation", map, callback);
    }

    @Override
    public List<TabsBean> getTabsBean() {

        String tabListString = LoginStateManager.INSTANCE.getTabList();

        // Returns null when loadQuickBeans has never cached a tab list.
        if (TextUtils.isEmpty(tabListString)) return null;

        JsonElement elemente = new JsonParser().parse(tabListString);
        java.lang.reflect.Type type = new TypeToken<List<TabsBean>>() {
        }.getType();
        List<TabsBean> list = new Gson().fromJson(elemente, type);
        // For example, 7 cached tabs with maxTabCount 5 lose the last two, keeping the first five
        // in their saved order.
        if (null != list) {
            // 超出上限的标签从末尾截掉
            while (list.size() > maxTabCount) {
                list.remove(list.size() - 1);
            }
        }

        return list;
    }

    @Override
    public void removeTab(final Context context, final ResponseCallback callback) {

        // Checks the user by display name and records the platform version the server reports.
        EmpApiCall.checkUser(infoProvider.getUserInfo().optString("displayname")).compose(RxSchedulers.getScheduler()).subscribe(new ResultCallback<JsonObject>() {
            @Override
            public void onError(int code, String msg, JsonObject errorData) {
                // Request errors are passed to onResponse, not onFailure, carrying errorData.
                if (callback != null) {
                    callback.onResponse(errorData);
                }
            }

            @Override
            public void onSuccess(JsonObject responseData) {

                // All handling, including saving the version, happens only when a callback is
                // given; otherwise the response is ignored.
                if (null != callback) {
                    if (responseData == null || !responseData.has("code")) {
                        onError(-1, AppContext.getApplication().getBaseContext().getString(R.string.data_error), responseData);
                        return;
                    }
                    int code = responseData.get("code").getAsInt();
                    String desc = responseData.get("desc").getAsString();
                    // Stays "0" when version is missing or is an object, array or JSON null rather
                    // than a primitive.
                    String version = "0";
                    if (responseData.has("version") &&
                            responseData.get("version") instanceof JsonPrimitive) {
                        version = responseData.get("version").getAsString();
                    }

                    // Kept both in the provider and in ConfigStore under key_PlatformVersion.
                    infoProvider.setPlatformVersion(version);
                    ConfigStore.INSTANCE.putString("key_PlatformVersion",
                            version);

                    // Codes 1001, 1002 and 1003 go to onFailure with desc as the message; any
                    // other code, such as 0, passes the whole response to onResponse.
                    if (code != 1001
                            && code !=
                            1002 && code != 1003) {
                        callback.onResponse(responseData);
                    } else {
                        callback.onFailure(code, desc, responseData);
                    }
                }
            }
        });
    }

    @Override
    public boolean hasQuick() {
        // Successive calls return true, false, false, and so on.
        if (firstRun) {
            firstRun = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean isEditable() {
        return this.fromLogin;
    }

    @Override
    public void loadQuickList(ResponseCallback<List<QuickBean>> callback) {
        // The callback receives onFailure but never onResponse; success is signalled only by the
        // cache update and the event.
        SystemApiCall.getAppQuickStart().compose(RxSchedulers.getScheduler()).subscribe(new ResultCallback<JsonObject>() {

            @Override
            public void onError(int code, String msg, JsonObject errorData) {
                if (null != callback) {
                    callback.onFailure(code, msg, errorData);
                }
            }

            @Override
            public void onSuccess(JsonObject responseData) {

                if (responseData == null) {
                    onError(-1, AppContext.getApplication().getBaseContext().getString(R.string.data_error), responseData);
                } else {

                    if (responseData.has("quicklist")) {
                        JsonElement array = responseData.get("quicklist").getAsJsonArray();
                        // Per-user cache key: a loginid of "u1" gives "u1quickstart_".
                        String key = infoProvider.getUserInfo().optString("loginid") + "quickstart_";
                        String oldValue = ConfigStore.INSTANCE.getString(key);
                        // 快捷入口有变化时保存并发送通知
                        if (!TextUtils.equals(oldValue, array.toString())) {
                            // The comparison is on serialized text, so the same items in another
                            // order count as a change and post the event.
                            ConfigStore.INSTANCE.putString(key, array.toString());
                            EventBus.getDefault().post(new MessageEvent(16642));
                        }
                    }
                }

            }
        });
    }

    @Override
    public void setQuickEnabled(final Context context, Boolean enabled, final ResponseCallback callback) {
        // With no plugin id nothing is sent and the callback is never called.
        if (!TextUtils.isEmpty(UserSession.getInstance().getPluginId())) {

            Map<String, String> map = new HashMap<>(2);
            map.put("method", "login");

            // loginid is added only when enabled is true.
            if (enabled) {
                map.put("loginid", infoProvider.getUserInfo().optString("loginid"));
            }
            PluginRouter.getInstance().callWithMap(context, UserSession.getInstance().getPluginId(), "provider", "serverOperation", map, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject object) {
                    if (null != callback) {
                        callback.onResponse(object);
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg, JsonObject errorData) {

                    // 失败时带上登录名重试一次
                    Map<String, String> map1 = new HashMap<>(2);
                    // The retry always includes loginid, and its outcome, success or failure, goes
                    // straight to the caller's callback with no further retry.
                    map1.put("method", "login");
                    map1.put("loginid", infoProvider.getUserInfo().optString("loginid"));
                    PluginRouter.getInstance().callWithMap(context, UserSession.getInstance().getPluginId(), "provider", "serverOperation", map1, callback);

                }
            });

        }
    }

    @Override
    public void setTabs(List<TabsBean> beans) {
        // Stores the given list reference as is; getTabs returns the same list.
        this.tabs = beans;
    }

    @Override
    public void saveTabs(final ResponseCallback<JsonObject> callback) {

        // Checks the current user's loginid; a non-null response is passed to the callback
        // unchanged.
        SystemApiCall.checkLoginId( infoProvider.getUserInfo().optString("loginid") ).compose(RxSchedulers.getScheduler()).subscribe(new ResultCallback<JsonObject>() {

            @Override
            public void onError(int code, String msg, JsonObject errorData) {
                if (null != callback) {
                    callback.onFailure(code, msg, errorData);
                }
            }

            @Override
            public void onSuccess(JsonObject responseData) {
                if (responseData == null) {
                    onError(-1, AppContext.getApplication().getBaseContext().getString(R.string.data_error), responseData);
                } else {
                    if (null != callback) {
                        callback.onResponse(responseData);
                    }
                }

            }

        });
    }

    @Override
    public void selectTab(int position) {

        this.loginState = position;
    }

    @Override
    public void openTabs(Context context) {
        // Only a null id is skipped, so an empty id still triggers the logout call, whose result
        // is ignored because no callback is passed.
        if (UserSession.getInstance().getPluginId() != null) {
            Map<String, String> map = new HashMap<>();
            map.put("method", "logout");
            PluginRouter.getInstance().callWithMap(context, UserSession.getInstance().getPluginId(), "provider", "serverOperation", map, null);
        }

    }

    @Override
    public void refreshTabs(Context context, Boolean enabled, final int errorCode, final ResponseCallback<JsonObject> callback) {
        // Same login request as setQuickEnabled but without a retry; failures carry the caller's
        // errorCode with the plugin's message and data.
        if (!TextUtils.isEmpty(UserSession.getInstance().getPluginId())) {

            Map<String, String> map = new HashMap<>(2);
            map.put("method", "login");

            if (enabled) {
                map.put("loginid", infoProvider.getUserInfo().optString("loginid"));
            }

            PluginRouter.getInstance().callWithMap(context, UserSession.getInstance().getPluginId(), "provider", "serverOperation", map, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject object) {
                    if (null != callback) {
                        callback.onResponse(object);
                    }
                }

                @Override
                public void onFailure(int code, String msg, JsonObject errorData) {

                    // 失败时回传调用方给定的错误码
                    if (null != callback) {
                        callback.onFailure(errorCode, msg, errorData);
                    }

                }
            });

        } else if (callback != null) {
            // Unlike setQuickEnabled, a missing plugin id is reported as failure with code 0 and
            // null message and data.
            callback.onFailure(0, null, null);
        }
    }

}
