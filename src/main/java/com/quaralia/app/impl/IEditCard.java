/*
 * Contract for a card-editing presenter that exposes the shown and hidden card lists, an item
 * click listener and a save step.
 */
package com.quaralia.app.impl;

import com.quaralia.app.bean.ICardBean;

import java.util.List;

import mobile.platform.ui.widget.recycler.OnItemClickListener;

public interface IEditCard {
    interface IPresenter {
    void start();

    List<ICardBean> getDisplayCards();

    List<ICardBean> getHiddedCards();

    OnItemClickListener getItemClickListener();

    void saveData();
}
}
