/*
 * Contract for a tab store that keeps a tab list and selected index, and loads tab beans
 * separately through getTabsBean.
 */
package app.tabs.contract;

import com.quaralia.app.bean.TabsBean;

import java.util.List;

/**
 * 页签 - 缓存接口
 *
 */
public interface TabsStore {
    void setTabs(List<TabsBean> tabsBeanList, int selectedIndex);

    List<TabsBean> getTabsBean();

    int getSelectedIndex();

    List<TabsBean> getTabs();
}
