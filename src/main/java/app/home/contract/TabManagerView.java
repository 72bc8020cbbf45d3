/*
 * Tab management contract. Tab lists are read through getters, while loading, saving, adding,
 * removing and refreshing tabs report through callbacks. Some callbacks are typed as JsonObject,
 * Void or a QuickBean list, and the others are raw. Several calls take a Context.
 */
package app.home.contract;

import android.content.Context;

import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.bean.TabsBean;
import com.google.gson.JsonObject;

import java.util.List;

import app.core.callback.ResponseCallback;

public interface TabManagerView {
    int getTabCount();

    boolean hasQuick();

    boolean isEditable();

    void loadHome(ResponseCallback<Void> responseCallback);

    void loadQuickBeans(ResponseCallback<Void> responseCallback);

    void loadQuickList(ResponseCallback<List<QuickBean>> responseCallback);

    void loadTabs(Context context, ResponseCallback<JsonObject> responseCallback);

    void setTabs(List<TabsBean> tabsList);

    void loadCards(ResponseCallback<JsonObject> responseCallback);

    void addTab(Context context, ResponseCallback responseCallback);

    void saveTabs(ResponseCallback<JsonObject> responseCallback);

    void removeTab(Context context, ResponseCallback responseCallback);

    /**
     * refreshTabs takes a boxed Boolean, so null can reach it, and also passes an int error code.
     */
    void refreshTabs(Context context, Boolean enabled, int errorCode, ResponseCallback<JsonObject> responseCallback);

    void setQuickEnabled(Context context, Boolean enabled, ResponseCallback responseCallback);

    void selectTab(int tabIndex);

    /**
     * getTabs and getTabsBean both return TabsBean lists.
     */
    List<TabsBean> getTabs();

    List<TabsBean> getTabsBean();

    void openTabs(Context context);
}
