package lib.mobile.app.contract;

import android.util.SparseIntArray;

import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.QuickBean;

import java.util.List;

/**
 * The portal page that MainModulePresenter drives: its cards, quick entries, title and
 * background, and its loading and empty states.
 */
public interface MainModuleView {
    void showLoading();

    void hideLoading();

    void setTitle(String title);

    void setBackground(String url);

    void setSwipeEnabled(boolean enabled);

    void scrollToTop();

    void refreshLayout();

    void showAppQuickStart(List<QuickBean> quickList);

    void showCards(List<CardDetailBean> cards);

    /** cardIndexSet maps each new card's index to its old index, -1 for a new card */
    void updateCards(SparseIntArray cardIndexSet, List<CardDetailBean> cards, boolean isRefresh);

    void updateApplicationCards(List<CardDetailBean> cards);

    void setEditMode(boolean editMode);

    void showNoCardStatus(boolean show);

    void onCardsEmpty();

    void showPortalLoadFail();
}
