/*
 * Contract for the main screen's presenter, which owns the tab list and page selection and runs
 * startup checks such as update, password, login id and user. It also handles incoming message
 * events.
 */
package com.quaralia.app.impl;

import com.quaralia.app.bean.TabsBean;

import java.util.List;

import app.home.contract.TabManagerView;
import app.event.MessageEvent;

public interface IMain {
    interface IPresenter {
    void onDestroy();

    void start();

    void getAppQuickStart();

    void checkUpdateApp();

    void checkModifyInitPwd();

    void checkLoginId();

    void checkUser();

    void appHotStart();

    void onReceiveMsg(MessageEvent messageEvent);

    List<TabsBean> getTabsBean();

    void setPageList(List<TabsBean> tabsBeans);

    /**
     * Returns the tab at the given index in the list set through setPageList.
     */
    TabsBean getMainPage(int index);


    void showPageFragment();

    void showTipDialog();

    void setSelectTabGuid(String tabGuid);

    TabManagerView getMainModel();
}
}
