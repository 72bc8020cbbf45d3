package com.quaralia.app.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.bean.TabsBean;
import com.quaralia.app.impl.IMain;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import java.util.List;

import app.common.ConfigStore;
import app.core.callback.ResponseCallback;
import app.event.MessageEvent;
import app.home.contract.MainView;
import app.home.contract.TabManagerView;
import app.network.callback.ResultCallback;
import app.network.rx.RxSchedulers;
import app.portal.AccountService;
import io.reactivex.Observable;
import service.locator.ServiceLocator;
import ui.search.PageHost;

/**
 * The main page's presenter: its tabs come from the stored tab list (refreshed from the server on
 * start), and it runs the checks that follow a login (password to modify, phone binding, hot
 * start).
 */
public class MainPresenter implements IMain.IPresenter {

    private final Context context;
    private PageHost pageControl;
    private MainView view;
    private final AccountService model;
    private final ICommonInfoProvider infoProvider = ServiceLocator.getService(ICommonInfoProvider.class);
    private List<TabsBean> pageList;
    private String selectTabGuid = "";

    public MainPresenter(Context context, PageHost pageControl, MainView view) {
        this.context = context;
        this.pageControl = pageControl;
        this.view = view;
        this.model = new AccountService(pageControl, pageControl.getActivity().getIntent());
    }

    /** Refreshes the tab list, then shows the pages and checks the password. */
    @Override
    public void start() {
        model.loadQuickBeans(new ResponseCallback<Void>() {
            @Override
            public void onResponse(Void data) {
                showPageFragment();
                checkModifyInitPwd();
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
                if (view != null) {
                    view.updateTabs(null, -1);
                }
            }
        });
    }

    @Override
    public void setPageList(List<TabsBean> tabsBeans) {
        pageList = tabsBeans;
    }

    @Override
    public List<TabsBean> getTabsBean() {
        return pageList;
    }

    @Override
    public TabsBean getMainPage(int index) {
        return pageList != null && index >= 0 && index < pageList.size() ? pageList.get(index) : null;
    }

    /** The stored tabs, opened on the one chosen by setSelectTabGuid (else the first). */
    @Override
    public void showPageFragment() {
        if (pageList == null) {
            pageList = model.getTabsBean();
        }
        int index = 0;
        if (pageList != null) {
            for (int i = 0; i < pageList.size(); i++) {
                if (TextUtils.equals(selectTabGuid, pageList.get(i).tabguid)) {
                    index = i;
                }
            }
        }
        model.selectTab(index);
        if (view != null) {
            view.updateTabs(pageList, index);
        }
    }

    @Override
    public void setSelectTabGuid(String tabGuid) {
        selectTabGuid = tabGuid == null ? "" : tabGuid;
    }

    @Override
    public TabManagerView getMainModel() {
        return model;
    }

    /** The quick-start entries are fetched and kept by the model. */
    @Override
    public void getAppQuickStart() {
        model.loadQuickList(null);
    }

    /** Update checks run from the settings page (SystemSettingActivity), which shows the result. */
    @Override
    public void checkUpdateApp() {
    }

    /**
     * Modes 1 and 2 of "pwdmodifymode" ask to change the initial password, 3 and 4 an expired one;
     * the odd modes force it.
     */
    @Override
    public void checkModifyInitPwd() {
        int mode;
        try {
            mode = Integer.parseInt(infoProvider.getUserInfo().optString("pwdmodifymode"));
        } catch (NumberFormatException e) {
            mode = 0;
        }
        if (mode >= 1 && mode <= 4 && view != null) {
            String alert = context.getString(mode <= 2 ? R.string.user_modify_init_pwd : R.string.user_modify_regular_pwd);
            view.setAlert(alert, mode == 1 || mode == 3);
        }
    }

    /** Stores per login id whether a phone and a face are bound. */
    @Override
    public void checkLoginId() {
        String loginId = infoProvider.getUserInfo().optString("loginid");
        Observable<BaseData<JsonObject>> call = SystemApiCall.checkLoginId(loginId);
        if (call == null) {
            return;
        }
        call.compose(RxSchedulers.switchSchedulers()).subscribe(new ResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                if (data != null) {
                    boolean phone = data.has("cellphonebinding") && data.get("cellphonebinding").getAsInt() == 1;
                    boolean face = data.has("facebinding") && data.get("facebinding").getAsInt() == 1;
                    ConfigStore.INSTANCE.putString(loginId + "_isFace", String.valueOf(face));
                    ConfigStore.INSTANCE.putString(loginId + "_isPhone", String.valueOf(phone));
                }
            }

            @Override
            public void onError(int code, String errorMsg, JsonObject data) {
            }
        });
    }

    @Override
    public void checkUser() {
        checkLoginId();
    }

    /** Tells the server the app came back; a refusal is shown to the user. */
    @Override
    public void appHotStart() {
        Observable<BaseData<JsonObject>> call = SystemApiCall.appHotStart(false);
        if (call == null) {
            return;
        }
        call.compose(RxSchedulers.switchSchedulers()).subscribe(new ResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
            }

            @Override
            public void onError(int code, String errorMsg, JsonObject data) {
                if (pageControl != null) {
                    pageControl.setHint(errorMsg);
                }
            }
        });
    }

    @Override
    public void onReceiveMsg(MessageEvent messageEvent) {
        // The page handles the events it knows; the rest need nothing from the presenter.
    }

    @Override
    public void showTipDialog() {
        checkModifyInitPwd();
    }

    @Override
    public void onDestroy() {
        view = null;
        pageControl = null;
    }
}
