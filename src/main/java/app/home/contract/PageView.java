/*
 * A BaseView page that loads, refreshes its view and shows two ICardBean lists together.
 */
package app.home.contract;

import com.quaralia.app.bean.ICardBean;

import java.util.List;

import app.core.ui.base.BaseView;

public interface PageView extends BaseView {
    void onLoad();

    void onRefreshView();

    void showCardLists(List<ICardBean> list1, List<ICardBean> list2);
}
