package app.home.contract;

import android.content.Context;

import com.google.gson.JsonObject;

import app.core.callback.ResponseCallback;

/**
 * getTabList returns void and takes no callback, unlike the loaders here. fetchUserInfo takes a
 * Context.
 */
public interface TabWidgetView {
    void addReliableDevice(String loginId, String password, String code, ResponseCallback<JsonObject> responseCallback);

    void getTabList();

    void fetchUserInfo(Context context, ResponseCallback<JsonObject> responseCallback);

    void loadTopTabs(ResponseCallback<JsonObject> responseCallback);
}
