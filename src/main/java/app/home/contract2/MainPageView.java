/*
 * Declares what the main page screen can display: quick-start entries, application cards as full
 * lists or by index set, dialogs, the empty-card state, user info, platform switches, agreement
 * and lottery prompts, and navigation to password setup.
 */
package app.home.contract2;

import android.util.SparseIntArray;

import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.project.bean.PlatformBean;
import com.quaralia.app.project.bean.UserInfoBean;

import java.util.List;

import app.core.ui.base.BaseView;

public interface MainPageView extends BaseView {
    void showAppQuickStart(List<QuickBean> quickList);

    void updateApplicationCards(List<CardDetailBean> cardInfos);

    /**
     * cardIndexSet is a SparseIntArray, an int-to-int map, and isRefresh flags whether the update
     * is a refresh.
     */
    void updateCards(SparseIntArray cardIndexSet, List<CardDetailBean> cardInfos, boolean isRefresh);

    void showCards(List<CardDetailBean> cardInfos);

    void showMainPageDialog(String buttonText, String url);

    void showNoCardStatus(boolean show);

    void showMainpageInfo(UserInfoBean userInfo);

    void setCutPlatform(PlatformBean oldPlatformInfo, PlatformBean newPlatformInfo);

    void showSelectedPlatformInfo();

    void showNewSecret(String isAgreed, String infoVersion);

    void showLotteryDrawWindow(String url, String bannerImg, String ruleUrl);

    void goSetPassWordActivity(String pwdStatus);

    void hideLoading();
}
