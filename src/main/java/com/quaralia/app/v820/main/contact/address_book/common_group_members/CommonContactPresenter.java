package com.quaralia.app.v820.main.contact.address_book.common_group_members;

import com.google.gson.JsonObject;

import app.contact.common.fragment.CommonContactFragment;
import app.contact.common.fragment.StarUserLoader;
import app.core.callback.ResponseCallback;
import ui.search.PageHost;

/**
 * Loads the page of starred contacts that setPageInfo names and hands it to the list. Fields are
 * set to null by onDestroy; the callbacks check view first because they may come after.
 */
public class CommonContactPresenter {
    public CommonContactFragment view;
    public PageHost pageControl;
    private final StarUserLoader loader = new StarUserLoader();
    private String pageIndex = "0";
    private String pageSize = "10";

    public CommonContactPresenter(CommonContactFragment view, PageHost pageControl) {
        this.view = view;
        this.pageControl = pageControl;
    }

    public void setPageInfo(String pageIndex, String pageSize) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public void loadData() {
        loader.loadStarUsers(pageIndex, pageSize, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (view != null) {
                    view.finishRefresh();
                    view.showContactList(loader.getStarUsers());
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                if (view != null) {
                    view.finishRefresh();
                    view.toast(errorMsg);
                }
            }
        });
    }

    public void onDestroy() {
        view = null;
        pageControl = null;
    }
}
