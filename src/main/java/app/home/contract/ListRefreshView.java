/*
 * Screen contract, extending BaseView, for a refreshable card page. It shows or updates
 * CardDetailBean lists, toggles loading, edit mode, swipe and the no-card state, and sets the
 * title and background.
 */
package app.home.contract;

import android.util.SparseIntArray;

import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.QuickBean;

import java.util.List;

import app.core.ui.base.BaseView;

public interface ListRefreshView extends BaseView {
    void showCards(List<CardDetailBean> cards);

    void hideLoading();

    void refreshLayout();

    void showLoading();

    void setEditMode(boolean isEditMode);

    void showNoCardStatus(boolean isHidden);

    void showAppQuickStart(List<QuickBean> quickBeans);

    void setTitle(String message);

    void scrollToTop();

    void setSwipeEnabled(boolean bool);

    void updateApplicationCards(List<CardDetailBean> cards);

    void setBackground(String bg);

    /**
     * Takes a SparseIntArray of card order, the recent card list and a reorder flag.
     */
    void updateCards(SparseIntArray orderedCards, List<CardDetailBean> recentlyCards, boolean isReOrder);
}
