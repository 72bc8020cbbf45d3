package com.quaralia.app.project.byt.impl;

import com.quaralia.app.bean.TabsBean;

import java.util.List;

/** Sub-platform main page contract: what the page asks of its presenter. */
public interface IBytMain {
    interface IPresenter {
        void start();

        List<TabsBean> getTabsBean();

        void setPageList(List<TabsBean> pageList, int currentPage);

        void onDestroy();
    }
}
