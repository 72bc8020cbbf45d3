package com.quaralia.app.v820.main.contact.address_book.address_book;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.pagerouter.core.PageRouter;

import java.util.ArrayList;

import app.contact.fragment.ChatDeviceFragment;
import app.contact.menu.address.AddressBookFragment;
import app.contact.menu.address.DimensionLoader;
import app.core.callback.ResponseCallback;
import ui.search.PageHost;

/**
 * The address book's organisation dimensions: loads them for the page and opens "my device" and
 * "my groups". Fields are set to null by onDestroy; the callbacks check view first.
 */
public class NewContactPresenter {
    public PageHost pageControl;
    public AddressBookFragment view;
    private final DimensionLoader loader = new DimensionLoader();

    public NewContactPresenter(PageHost pageControl, AddressBookFragment view) {
        this.pageControl = pageControl;
        this.view = view;
    }

    public void loadData() {
        loader.loadDimensions(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (view != null) {
                    view.stopRefresh();
                    view.setDimensionList(loader.getDimensions() == null ? new ArrayList<>() : loader.getDimensions());
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                if (view != null) {
                    view.stopRefresh();
                    view.toast(errorMsg);
                }
            }
        });
    }

    public void openDevice() {
        if (pageControl != null) {
            ChatDeviceFragment.openChatting(pageControl);
        }
    }

    public void openMyGroup() {
        if (pageControl != null) {
            PageRouter.getsInstance().build("/activity/contactMyGroupActivity")
                    .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
                    .navigation(pageControl.getContext());
        }
    }

    public void onDestroy() {
        view = null;
        pageControl = null;
    }
}
