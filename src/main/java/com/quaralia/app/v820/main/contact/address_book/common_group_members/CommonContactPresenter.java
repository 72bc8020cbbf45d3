package com.quaralia.app.v820.main.contact.address_book.common_group_members;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quaralia.app.v820.main.contact.bean.UsualFixBean;
import com.quaralia.plugin.router.PluginRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contact.common.fragment.CommonContactFragment;
import app.core.callback.ResponseCallback;
import ui.search.PageHost;

/**
 * The frequent contacts page: loads one page of the people the user contacted (the contact
 * service's getRecentContacts) into the page.
 */
public class CommonContactPresenter {
    private final CommonContactFragment view;
    private final PageHost pageControl;
    private final Gson gson = new Gson();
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
        Map<String, String> params = new HashMap<>(3);
        params.put("method", "getRecentContacts");
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);
        PluginRouter.getInstance().callByPath(pageControl.getContext(), "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                List<UsualFixBean> contacts = null;
                if (data != null && data.has("userlist")) {
                    contacts = gson.fromJson(data.get("userlist"), new TypeToken<List<UsualFixBean>>() {
                    }.getType());
                }
                view.finishRefresh();
                view.showContactList(contacts == null ? new ArrayList<>() : contacts);
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                view.finishRefresh();
                pageControl.setHint(msg);
            }
        });
    }
}
