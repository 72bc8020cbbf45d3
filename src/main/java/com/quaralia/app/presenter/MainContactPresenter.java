/*
 * Presents a fragment's recent-contacts list: it loads the list through a RecentContactModel and
 * shows it or an error on the fragment. A tap on an entry opens contact details, and a long press
 * offers deletion or details. It also opens a chat with the user's own device through whichever
 * chat plugin is enabled. Once onDestroy has cleared view, pageControl and model, callbacks that
 * check view or pageControl stop updating the screen, but methods that use model or pageControl
 * directly must no longer be called.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import app.home.contract.OrgTreeView;
import lib.base.app.model.RecentContactModel;
import app.contact.fragment.MainContactFragment;
import platform.core.base.common.ui.ToastUtil;
import app.core.callback.ResponseCallback;
import service.locator.ServiceLocator;
import app.popup.DialogUtils;
import ui.search.PageHost;

@Deprecated
public class MainContactPresenter
{
    public MainContactFragment view;
    public PageHost pageControl;
    public OrgTreeView model;
    private final ICommonInfoProvider commonInfoProvider;

    public MainContactPresenter(PageHost pageControl, MainContactFragment view) {
        this.commonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);
        this.pageControl = pageControl;
        this.view = view;
        this.model = new RecentContactModel();
    }

    /**
     * The index must be in range for model.getRecentContacts(). Each entry is read as a map that
     * holds "userguid".
     */
    public void clickRecentContact(int index) {
        Map<String, String> contact = (Map) model.getRecentContacts().get(index);
        ContactDetailActivity.go(pageControl.getContext(), contact.get("userguid"));
    }

    public OrgTreeView getModel() {
        return model;
    }

    public PageHost getPageControl() {
        return pageControl;
    }

    public MainContactFragment getView() {
        return view;
    }

    public void goChatMyDevice() {
        // Each enabled plugin overwrites the previous choice, so qim wins over rongy and rongy
        // over ccim. With none enabled, nothing is opened.
        String pluginName = null;
        if (commonInfoProvider.pluginEnable("ccim")) {
            pluginName = "ccim";
        }
        if (commonInfoProvider.pluginEnable("rongy")) {
            pluginName = "rongy";
        }
        if (commonInfoProvider.pluginEnable("qim")) {
            pluginName = "qim";
        }
        if (TextUtils.isEmpty(pluginName)) {
            return;
        }
        // The plugin receives the method name goChatting, the current user's sequenceid and
        // displayname from the stored user info, and the usertype as the string 7.
        Map<String, String> map = new HashMap<>();
        final int MY_DEVICE = 7;
        map.put("method", "goChatting");
        map.put("sequenceid", commonInfoProvider.getUserInfo().optString("sequenceid"));
        map.put("name", commonInfoProvider.getUserInfo().optString("displayname"));
        map.put("usertype", String.valueOf(MY_DEVICE));
        PluginRouter.getInstance().callWithMap(pageControl.getContext(), //上下文
                pluginName, //插件标识
                "provider", //服务名
                "openNewPage", //方法名
                map,//参数
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject object) {
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                        // Failures are shown as a hint on the page host; a successful open needs
                        // no handling here.
                        if (pageControl != null)
                            pageControl.setHint(errorMsg);
                    }
                });
    }

    public void longClickRecentContact(int index) {
        final Context context = pageControl.getContext();
        // The two options arrive in the listener as which values 0 (delete) and 1 (show details),
        // so their order here must match the branches below.
        DialogUtils.showListDialog(context, "", true, new String[]{
                context.getString(R.string.delete),
                context.getString(R.string.contact_show_detail),
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // After a removal, the list is reloaded through requestRecentContact so the
                    // fragment redraws from the model's fresh data. The index refers to the list
                    // as it stood when the dialog opened.
                    model.removeUser(index, new ResponseCallback() {
                        @Override
                        public void onResponse(Object object) {
                            if (model != null)
                                requestRecentContact();
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                            ToastUtil.show(errorMsg);
                        }
                    });
                }
                else if (which == 1) {
                    Map<String, String> contact = (Map) model.getRecentContacts().get(index);
                    ContactDetailActivity.go(context, contact.get("userguid"));
                }
            }
        });

    }

    public void onDestroy() {
        // Clearing these references lets the fragment and host be released, and the null checks in
        // the callbacks then skip any response that arrives later.
        if (view != null)
            view = null;
        if (pageControl != null)
            pageControl = null;
        if (model != null)
            model = null;
    }

    public void requestRecentContact() {
        model.loadRecentContacts(new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                if (view != null) {
                    // The list is read back from the model after loading, not from the response
                    // object.
                    view.showRecentContacts(model.getRecentContacts());
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                if (view != null) {
                    // An empty error message is replaced by the generic data-error string from
                    // resources.
                    view.showRefreshError(TextUtils.isEmpty(errorMsg) ? pageControl.getContext().getString(R.string.toast_data_get_error) : errorMsg);
                }
            }
        });
    }

    public void start() {

    }
}
