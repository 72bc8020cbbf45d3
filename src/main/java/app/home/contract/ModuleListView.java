/*
 * Module data contract: a sort type, a search hint resource id, menu items and modules are read
 * through getters, and setFavorite signals completion through a Void callback.
 */
package app.home.contract;

import android.content.Context;

import com.quaralia.app.bean.ModuleBean;

import java.util.List;
import java.util.Map;

import app.core.callback.ResponseCallback;

public interface ModuleListView {
    int getSortType();

    int getSearchHintResId();

    void setFavorite(String moduleId, boolean status, ResponseCallback<Void> responseCallback);

    /**
     * openModule takes the sort type as its last argument and reports an Integer through the
     * callback.
     */
    void openModule(Context context, String id, ResponseCallback<Integer> responseCallback, int sortType);

    List<Map<String, String>> getMenuItems();

    List<ModuleBean> getModules();
    
}
