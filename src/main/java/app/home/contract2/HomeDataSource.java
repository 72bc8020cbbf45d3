/*
 * Declares the home screen's data operations: tab list and selected index, user and platform info,
 * quick-start entries, service applications, unread counts, user checks and token refresh. Loads
 * report through ResponseCallback, while the getters return state held by an implementation.
 */
package app.home.contract2;

import android.content.Context;

import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.bean.TabsBean;
import com.quaralia.app.project.bean.ServiceApplicationListBean;
import com.google.gson.JsonObject;

import java.util.List;

import app.core.callback.ResponseCallback;

public interface HomeDataSource {
    void setTabs(List<TabsBean> data, int defaultSelectIndex);

    void loadUserInfo(Context context, ResponseCallback<JsonObject> callback);

    int getTabIndex();

    /**
     * The callback is typed Void, so it carries no payload and only success or failure is
     * signalled.
     */
    void loadPlatformInfo(ResponseCallback<Void> callback);

    void loadQuickStart(ResponseCallback<JsonObject> callback);

    List<TabsBean> getTabs();

    void refreshSsoToken(Context context, ResponseCallback callback);

    List<ServiceApplicationListBean> getServiceApplicationList();

    List<TabsBean> getTabsBean();

    void checkUser(Context context, ResponseCallback callback);

    boolean isFirstRun();

    boolean isFromLogin();

    void loadQuickList(ResponseCallback<List<QuickBean>> callback);

    void loadUnreadCount(ResponseCallback<JsonObject> callback);
}
