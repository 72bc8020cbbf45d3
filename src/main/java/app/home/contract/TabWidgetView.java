package app.home.contract;

import android.content.Context;

import com.google.gson.JsonObject;

import app.core.callback.ResponseCallback;

/**
 * getTabList returns void and takes no callback, unlike the loaders here. loadWidgets takes a
 * Context.
 */
public interface TabWidgetView {
    void saveWidget(String loginId, String password, String code, ResponseCallback<JsonObject> responseCallback);

    void getTabList();

    void loadWidgets(Context context, ResponseCallback<JsonObject> responseCallback);

    void loadTopTabs(ResponseCallback<JsonObject> responseCallback);
}
