/*
 * Contract for a card list screen. It receives cards as string-keyed maps, switches between the
 * empty, no-data and loading states, shows quick-start entries and ends a swipe refresh.
 */
package app.home.contract;

import com.quaralia.app.bean.QuickBean;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public interface CardListView {
    void addCard(Map<String, Object> card);

    void removeCard(Map<String, Object> card);

    void showCards(List<Map<String, Object>> cardList);

    void showEmpty();

    void hideEmpty();

    void showJson(JsonObject result);

    void showList(List<Map<String, Object>> list);

    void showNoData();

    void showLoading();

    void showAppQuickStart(List<QuickBean> quickBeans);

    void stopSwipeRefresh();

    /**
     * Pairs the card map with a checked flag.
     */
    void updateCard(Map<String, Object> card, boolean isChecked);
}
