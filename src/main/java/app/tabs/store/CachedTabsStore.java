/*
 * Keeps the tab list and selected index in memory exactly as passed to setTabs, holding the
 * caller's list reference. getTabsBean is independent of these fields: each call parses a fresh
 * list from the JSON stored in ConfigStore under "ejs_bytTabList".
 */
package app.tabs.store;

import android.text.TextUtils;

import com.quaralia.app.bean.TabsBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.common.ConfigStore;
import app.tabs.contract.TabsStore;

/**
 * 页签 - Tab数据缓存类
 *
 */
public class CachedTabsStore implements TabsStore {
    /**
     * The index is 0 and tabs is null until setTabs is called.
     */
    public int selectedIndex = 0;
    public List<TabsBean> tabs;

    @Override
    public void setTabs(List<TabsBean> tabs, int selectedIndex) {
        this.tabs = tabs;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public List<TabsBean> getTabs() {
        return tabs;
    }

    @Override
    public List<TabsBean> getTabsBean() {
        String json = ConfigStore.INSTANCE.getString("ejs_bytTabList");
        // A missing or empty value gives null rather than an empty list.
        if (TextUtils.isEmpty(json)) return null;
        // Malformed JSON makes Gson throw a parse exception here.
        JsonElement root = new JsonParser().parse(json);
        return new Gson().fromJson(root, new TypeToken<List<TabsBean>>() {}.getType());
    }
}
