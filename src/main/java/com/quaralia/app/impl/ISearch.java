/*
 * Contract for the full-text search presenter, covering search start, message events and result
 * item clicks.
 */
package com.quaralia.app.impl;

import app.event.MessageEvent;

/**
 * 全文检索
 */
public interface ISearch {
    interface IPresenter {

    void onDestroy();

    void start();

    void onReceiveMsg(MessageEvent messageEvent);
    /**
     * 搜索的结果条目点击
     */
    void onItemClick(int position, String headerName, int groupFlag);

    int getSearchHintResId();

    void startSearch(String query);

}
}
