/*
 * Backs the personal page by pushing the signed-in user's name, organisation, title and avatar URL
 * to the result view when start is called. When second-unit support is on, start then loads the
 * selection model's bind status and shows its items, or an empty result. changeOU asks the org
 * loader to switch the second unit and, on success, re-marks each item's isLogin flag against the
 * ouguid now in user info. clearCache asks for confirmation before wiping the in-memory cache, the
 * app cache directory, two WebView databases and the delegate service's cache. onDestroy nulls
 * settingView, and the asynchronous callbacks check it before use.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.impl.IMainMine;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Map;

import app.home.contract.SearchResultView;
import app.home.contract.SelectionView;
import lib.mobile.app.model.SelectionModel;
import lib.mobile.app.util.OuUtils;
import platform.core.base.common.ui.ToastUtil;
import base.framework.common.util.io.FileUtils;
import service.locator.ServiceLocator;
import app.cache.twoqueue.CacheManager;
import app.event.MessageEvent;
import app.core.callback.ResponseCallback;
import com.quaralia.frame.common.DelegateServiceManager;
import ui.search.PageHost;
import app.popup.DialogUtils;
import app.valvirio.auth.OrgTabLoader;

import org.greenrobot.eventbus.EventBus;

public class MainMinePresenter implements IMainMine.IPresenter {
    /**
     * The MessageEvent type that ouChangedSuccess posts; subscribers match on the number.
     */
    public static final int TYPE_OU_CHANGE = 4113;
    private final PageHost pageControl;
    /**
     * Built from the page context in the constructor; changeOU edits the same item maps that
     * checkSecondOu hands to showResults.
     */
    private final SelectionView model;
    /**
     * Not final because onDestroy nulls it; the callbacks in checkSecondOu test it before each
     * use.
     */
    private SearchResultView settingView;
    /**
     * Looked up once when the presenter is built; user info is read from it fresh on every call.
     */
    public ICommonInfoProvider mCommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);

    public MainMinePresenter(PageHost pageControl, SearchResultView settingView) {
        this.settingView = settingView;
        model = new SelectionModel(pageControl.getContext());
        this.pageControl = pageControl;
    }

    @Override
    public void changeOU(final String ouguid) {
        // The loader is hidden again on both the success and the failure path below.
        pageControl.showLoading();
        OrgTabLoader.INSTANCE.changeSecondOu(ouguid, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                pageControl.hideLoading();
                // Reads the unit id after the switch so the rows can be re-marked; for example, if
                // user info now says B and the items hold A and B, A gets isLogin 0 and B gets 1.
                String
                        ouguidInfo =
                        mCommonInfoProvider.getUserInfo().optString("ouguid");
                // Every item is rewritten, so only items whose ouguid equals the current one hold
                // 1 and all the others hold 0.
                for (Map<String, String> data : model.getItems()) {
                    if (TextUtils.equals(ouguidInfo, data.get("ouguid"))) {
                        data.put("isLogin", "1");
                    }
                    else {
                        data.put("isLogin", "0");
                    }
                }


            }

            @Override
            public void onFailure(int errCode, String errDesc, JsonObject errData) {
                // A toast is shown only when the server sent a description.
                if (!TextUtils.isEmpty(errDesc)) {
                    ToastUtil.show(errDesc);
                }
                pageControl.hideLoading();
            }
        });
    }

    public PageHost getPageControl() {
        return pageControl;
    }

    public SearchResultView getSettingView() {
        return settingView;
    }

    @Override
    public void onDestroy() {
        if (settingView != null) {
            settingView = null;
        }
    }

    @Override
    public void start() {
        String name = mCommonInfoProvider.getUserInfo().optString("displayname");
        String orgName = mCommonInfoProvider.getUserInfo().optString("ouname");
        String title = mCommonInfoProvider.getUserInfo().optString("title");
        String headUrl = mCommonInfoProvider.getMyHeadUrl();
        if (settingView != null) {
            settingView.saveInfo(name, orgName, headUrl, title);
        }

        // With second-unit support off, showResults(null) tells the view there is nothing to list;
        // otherwise the list waits for checkSecondOu's asynchronous result.
        if (OuUtils.isSecondOuEnabled()) {
            checkSecondOu();
        }
        else {
            settingView.showResults(null);
        }
    }

    @Override
    public void checkSecondOu() {
        // loadStatus fills the model before onResponse runs; items are shown only for a bound
        // account, while an unbound account and a failed request both show null.
        model.loadStatus(new ResponseCallback<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                if (settingView != null) {
                    if (model.isBind()) {
                        settingView.showResults(model.getItems());
                    }
                    else {
                        settingView.showResults(null);
                    }
                }

            }

            @Override
            public void onFailure(int errCode, String errDesc, JsonObject errData) {
                if (settingView != null) {
                    settingView.showResults(null);
                }
            }
        });
    }

    @Override
    public void ouChangedSuccess() {
        // Posted on the default EventBus so any subscriber that matches TYPE_OU_CHANGE can reload
        // for the new unit.
        EventBus.getDefault().post(new MessageEvent(TYPE_OU_CHANGE));
    }

    public void clearCache() {
        // The second text argument is the model's selected id; confirming the dialog runs
        // clearCacheFiles with the dialog and the button index.
        DialogUtils.showConfirmDialog(pageControl.getContext(), "立即清理缓存文件", model.getSelectedId(), (dialog, i) -> {
            clearCacheFiles(dialog, i);
        }, null);
    }

    private void clearCacheFiles(DialogInterface dialog, int i) {
        // Clears in this order: the in-memory cache, the cache directory on disk, the two WebView
        // databases, then the delegate service's cache, whose requests are paused afterwards.
        CacheManager.clear();
        // Wraps the cache directory's absolute path in a new File so the whole tree can be
        // deleted.
        File cacheDir = new File(pageControl.getContext().getCacheDir().getAbsolutePath());
        FileUtils.deleteDir(cacheDir);
        pageControl.getContext().deleteDatabase("webview.db");
        pageControl.getContext().deleteDatabase("webviewCache.db");
        DelegateServiceManager.getDelegateService().clearCache();
        DelegateServiceManager.getDelegateService().pauseRequests();
        pageControl.setHint(pageControl.getContext().getString(R.string.set_clear_cache_success));
        // The tip label is found by tag, built from the clear-cache string plus _tip, and set to
        // 0B to show the emptied size.
        TextView
                textView =
                pageControl.getContentView()
                        .findViewWithTag(pageControl.getContext().getString(R.string.set_clear_cache) + "_tip");
        textView.setText("0B");
    }

    public SelectionView getModel() {
        return model;
    }
}
