/*
 * Home-module contract between the home fragment and its presenter. Its void methods return
 * nothing, so their outcomes reach the page by other means, while the getters hand back state the
 * presenter already holds, such as cached portals and the current portal.
 */
package com.quaralia.app.project.impl;

import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.PortalBean;
import com.quaralia.app.bean.PortalChildrenBean;

import java.util.List;

/** Home module contract: what the home fragment asks of its presenter. */
public interface IBztMainModule {
    interface IPresenter {
        void start();

        void getTabList();

        /**
         * Answers from what the presenter has kept, without a request, so it can be read
         * synchronously.
         */
        List<PortalBean> getCachedPortalBeans();

        void getCards(String portalGuid, String portalPageGuid);

        void recordAppVisitLog(String log, String url, String userSessionId);

        void getPwdStatus();

        void getMainpageInfo();

        PortalChildrenBean getCurrentPortal();

        String getCurrentProtalGuid();

        void checkIsAgreen(String infoversion);

        void getLastArea(double latitude, double longitude);

        void getDialogPictureAndUrlAddress(String adCode);

        void selectPlatform(String platformcode);

        void updateAppQuickStart();

        void refreshAppQuickStart();

        void refreshApplicationCards(List<CardDetailBean> cardDetailBeanList);

        void refreshCardIfChange();

        void onDestroy();
    }
}
