/*
 * Tab host contract building on PageLifecycleView. It shows a fragment at an index, replaces the
 * tabs and sets an alert.
 */
package app.home.contract;

import androidx.fragment.app.Fragment;

import com.quaralia.app.bean.TabsBean;

import java.util.List;

public interface TabHostView extends PageLifecycleView {
    void setAlert(String msg, boolean is);

    void showFragment(Fragment fragment, int index);

    void updateTabs(List<TabsBean> newTabsBean, int index);
}
