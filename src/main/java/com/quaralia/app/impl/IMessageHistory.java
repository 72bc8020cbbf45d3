package com.quaralia.app.impl;

/**
 * Contract of the MessageHistory screen; its presenter is created by name through ComponentFactory.
 */
public interface IMessageHistory {
    interface IPresenter {
        void clearData();
        void getMoreMsgList();
        void initData();
        void onClickNbRight();
        void onDestroy();
        void onMsgItemClick(int position);
        void onMsgItemLongClick(int position);
        void refreshView(boolean success);
        void setPageIndex(int page);
        void start();
        boolean swipeRefresh();
        void updateList();
        void updateMessage();
    }
}
