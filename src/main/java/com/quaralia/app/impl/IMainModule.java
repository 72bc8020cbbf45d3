/*
 * Contract for the portal and card screen's presenter, which tracks the current portal, loads its
 * cards and manages portal switching. It also covers background, title and quick-start updates.
 */
package com.quaralia.app.impl;

import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.PortalBean;
import com.quaralia.app.bean.PortalChildrenBean;

import java.util.List;

import app.contact.fragment.PortalGuideFragment;
import app.core.callback.ResponseCallback;

public interface IMainModule {
    interface IPresenter {
    String getCurrentProtalGuid();

    void onDestroy();

    void start();

    /**
     * Overloads add, one at a time, the refresh flag, the loading indicator flag and the local
     * load flag; the callback receives an Integer result.
     */
    void getCards(String portalGuid);

    void getCards(String portalGuid, boolean isRefresh, ResponseCallback<Integer> callback);

    void getCards(String portalGuid, boolean isRefresh, boolean isShowLoading, ResponseCallback<Integer> callback);

    void getCards(String portalGuid, boolean isRefresh, boolean isShowLoading, boolean isLoadLocal, ResponseCallback<Integer> callback);

    void clickPortalChange(PortalGuideFragment portalGuideFragment);

    /**
     * notFirst and isReload are passed through alongside the portal guide fragment that the result
     * concerns.
     */
    void getPortal(String portalGuid, boolean notFirst, PortalGuideFragment portalGuideFragment, boolean isReload);

    void obtainPortal(boolean isReload);

    void setBackground(String url);

    void setTitle(String title);

    void refreshCardIfChange();

    /**
     * Returns the active child portal, whose spacing getters give pixel values for card layout.
     */
    PortalChildrenBean getCurrentPortal();

    List<PortalBean> getCachedPortalBeans();

    void refreshApplicationCards(List<CardDetailBean> cardDetailBeanList);

    void updateAppQuickStart();

    void refreshAppQuickStart();
}
}
