/*
 * Shows a tab list with a default selection, or selects one tab by position.
 */
package app.home.contract2;

import com.quaralia.app.bean.TabsBean;

import java.util.List;

public interface TabsView {
    void showTabs(List<TabsBean> data, int defaultSelectIndex);

    void selectTab(int position);
}
