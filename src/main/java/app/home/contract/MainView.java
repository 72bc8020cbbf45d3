package app.home.contract;

import androidx.fragment.app.Fragment;

import com.quaralia.app.bean.TabsBean;

import java.util.List;

import app.core.ui.base.BaseView;

/**
 * The main page as its presenter sees it: the tabs, each tab's tip count, the side drawer and
 * the password alert.
 */
public interface MainView extends BaseView {

    void updateTabs(List<TabsBean> pageList, int lastPosition);

    /** Shows [tipCount] as the tip count on the tab that holds [fragment]. */
    void setTipCount(Fragment fragment, int tipCount);

    boolean isOpen();

    void onShow();

    void onHide();

    void setAlert(String alert, boolean canQuit);
}
