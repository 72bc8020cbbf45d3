/*
 * Callback that receives the new tab list together with the selected tab's index.
 */
package app.tabs.contract;

import com.quaralia.app.bean.TabsBean;

import java.util.List;

/**
 * 页签 - 页签改变监听
 *
 */
public interface TabsChangeListener {
    void onTabsChanged(List<TabsBean> beanList, int selectedIndex);
}
