/*
 * Mediates between the main tab view and a CachedTabsStore created in the constructor. setPageList
 * stores the tabs and the selected index, and start pushes the stored tabs and index to the view.
 * onDestroy drops the view and page host, after which start does nothing.
 */
package com.quaralia.app.project.byt.presenter;

import androidx.appcompat.app.AppCompatActivity;

import app.tabs.contract.TabsChangeListener;
import app.tabs.contract.TabsStore;
import app.tabs.store.CachedTabsStore;
import ui.search.PageHost;

import com.quaralia.app.bean.TabsBean;
import com.quaralia.app.project.byt.impl.IBytMain;

import java.util.List;

public class BytMainPresenter implements IBytMain.IPresenter {

    private final TabsStore mainModel;
    private PageHost pageControl;
    private TabsChangeListener mainView;
    public AppCompatActivity activity;

    public BytMainPresenter(AppCompatActivity activity, PageHost pageControl, TabsChangeListener mainView) {
        this.activity = activity;
        this.pageControl = pageControl;
        this.mainView = mainView;
        this.mainModel = new CachedTabsStore();
    }

    @Override
    public void start() {
        // Skipped once onDestroy has cleared mainView, so a late start call does not reach a
        // destroyed view.
        if (null != mainView) {
            mainView.onTabsChanged(mainModel.getTabs(), mainModel.getSelectedIndex());
        }
    }

    @Override
    public List<TabsBean> getTabsBean() {
        return mainModel.getTabsBean();
    }

    @Override
    public void onDestroy() {
        if (mainView != null) {
            mainView = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
    }

    @Override
    public void setPageList(List<TabsBean> pageList, int currentPage) {
        mainModel.setTabs(pageList, currentPage);
    }
}
