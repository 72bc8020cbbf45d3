package com.quaralia.app.v820.main.contact.address_book.address_book;

import com.google.gson.JsonObject;
import com.quaralia.app.v820.main.contact.bean.DimensionBean;
import com.quaralia.pagerouter.core.PageRouter;

import java.util.ArrayList;
import java.util.List;

import app.contact.fragment.ChatDeviceFragment;
import app.contact.menu.address.AddressBookFragment;
import app.contact.menu.address.DimensionLoader;
import app.core.callback.ResponseCallback;
import ui.search.PageHost;

/**
 * The address book page: loads the dimensions of the organisation into the page, and opens the
 * user's devices and groups.
 */
public class NewContactPresenter {
    private PageHost pageControl;
    private AddressBookFragment view;
    private final DimensionLoader model = new DimensionLoader();

    public NewContactPresenter(PageHost pageControl, AddressBookFragment view) {
        this.pageControl = pageControl;
        this.view = view;
    }

    public void loadData() {
        model.loadDimensions(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (view == null) {
                    return;
                }
                view.stopRefresh();
                List<DimensionBean> dimensions = model.getDimensions();
                view.setDimensionList(dimensions == null ? new ArrayList<>() : dimensions);
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                if (view == null) {
                    return;
                }
                view.stopRefresh();
                if (pageControl != null) {
                    pageControl.setHint(msg);
                }
            }
        });
    }

    /** the chat with the user's own devices */
    public void openDevice() {
        if (pageControl != null) {
            ChatDeviceFragment.openChatting(pageControl);
        }
    }

    public void openMyGroup() {
        if (pageControl != null) {
            PageRouter.getsInstance().build("/activity/contactMyGroupActivity").navigation(pageControl.getContext());
        }
    }

    public void onDestroy() {
        view = null;
        pageControl = null;
    }
}
