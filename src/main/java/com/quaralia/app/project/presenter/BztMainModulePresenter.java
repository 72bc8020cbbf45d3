/*
 * Presents one home-page tab: it asks the data source for tabs, cards, user info, password status,
 * privacy agreement, platforms, adverts and app lists, and passes results to the page view or, on
 * failure, mostly to the host's hint. Card loads record the requested portal guid in
 * currentProtalGuid, which getCurrentPortal, refreshCardIfChange and the application queries reuse
 * later. Platform lookups fill lastPlatform and nearestPlatform before the view gets both.
 * onDestroy disposes the application-card subscriptions and drops view and control, so callbacks
 * that arrive later check those fields for null before using them.
 */
package com.quaralia.app.project.presenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.PortalBean;
import com.quaralia.app.bean.PortalChildrenBean;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.project.bean.AdvertisementBean;
import com.quaralia.app.project.bean.PlatformBean;
import com.quaralia.app.project.bean.UserInfoBean;
import com.quaralia.app.impl.IMain;
import com.quaralia.app.project.impl.IBztMainModule;
import com.quaralia.app.view.MainActivity;
import com.quaralia.mobileframenew.mshield.myt.upperversion.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import app.home.contract.TabManagerView;
import app.home.contract2.MainPageDataSource;
import app.home.contract2.MainPageView;
import framework.core.app.home.model.MainPageDataSourceImpl;
import app.card.presenter.CardDetailFunction;
import app.event.MessageEvent;
import app.net.callback.ApiCallback;
import app.core.ui.base.BaseView;
import app.core.callback.ResponseCallback;
import app.network.rx.RxSchedulers;
import app.common.ConfigStore;
import platform.core.base.common.ui.ToastUtil;
import ui.search.PageHost;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

public class BztMainModulePresenter implements IBztMainModule.IPresenter {
    public MainPageDataSource model;
    public String currentProtalGuid = "";
    public MainPageView view;
    /**
     * Host page, used for hints, the Context behind string and resource lookups, and the Activity;
     * set to null in onDestroy.
     */
    public PageHost control;
    /**
     * Holds only the refreshApplicationCards subscriptions; card loads from getCards are not added
     * here.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();
    public String tabGuid;
    /**
     * Both platform beans start empty and setPlatformData fills them in place; a null JSON object
     * for either one replaces the field with null.
     */
    public PlatformBean lastPlatform = new PlatformBean();
    public PlatformBean nearestPlatform = new PlatformBean();

    public BztMainModulePresenter(PageHost control, MainPageView view, String tabGuid) {
        this.control = control;
        this.view = view;
        this.tabGuid = tabGuid;
        this.model = new MainPageDataSourceImpl();
    }

    @Override
    public void getTabList() {
        model.loadTabList(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // The tab list is cached as its JSON array text, and it is rewritten only when
                // that text differs from what ConfigStore already holds.
                if (data != null && data.has("tablist")) {
                    String data_json = data.get("tablist").getAsJsonArray().toString();
                    if (!TextUtils.equals(data_json, ConfigStore.INSTANCE.getString("tabList"))) {
                        ConfigStore.INSTANCE.putString("tabList", data_json);
                    }
                }
                // The same event is posted on success and on failure, so listeners always hear
                // that loading ended and can read the cached list, old or new.
                EventBus.getDefault().post(new MessageEvent(1114119));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                EventBus.getDefault().post(new MessageEvent(1114119));
            }
        });

    }

    @Override
    public List<PortalBean> getCachedPortalBeans() {
        return model.getCachedPortalBeans();
    }

    @Override
    public void getCards(String portalGuid, String portalPageGuid) {
        // Remembering the portal here is what lets getCurrentPortal, refreshCardIfChange and
        // queryCardDetail work on the same portal later.
        currentProtalGuid = portalGuid;
        getCards(portalGuid, portalPageGuid, view, false);
    }

    /**
     * The view parameter is not used below; the callbacks read the presenter's own view field, so
     * a presenter destroyed mid-request drops the result.
     */
    public void getCards(String portalGuid, String portalPageGuid, final BaseView view, boolean isUpdateCard) {
        // The cached cards are read before the load starts, so the diff below compares against the
        // cards shown before this request.
        final List<CardDetailBean> cachedList = model.getCards();
        model.loadCards(portalGuid, portalPageGuid)
                .compose(RxSchedulers.io())
                .subscribe(new ApiCallback<Pair<List<CardDetailBean>, Boolean>>() {
                    @Override
                    public void onSuccess(Pair<List<CardDetailBean>, Boolean> data) {
                        if (BztMainModulePresenter.this.view == null) {
                            return;
                        }
                        List<CardDetailBean> list = data.first;
                        // An empty list counts as "no cards" when the flag is null or false; an
                        // empty list with the flag true goes to the else branch and is shown as an
                        // empty card set.
                        if ((list != null && list.isEmpty() && null == data.second)
                                || (list != null && list.isEmpty() && !data.second)) {
                            BztMainModulePresenter.this.view.showNoCardStatus(true);
                        } else {
                            BztMainModulePresenter.this.view.showNoCardStatus(false);
                            // With no cached list the cards are shown fresh; otherwise each new
                            // index is mapped to its old index, so the view can tell moved, kept
                            // and new cards apart.
                            if (cachedList == null) {
                                BztMainModulePresenter.this.view.showCards(list);
                            } else {
                                SparseIntArray diffMapping = getIndexDiffMapping(cachedList, list);
                                // The view's last argument is the inverse of isUpdateCard: true
                                // for a normal load, false for the refresh from
                                // refreshCardIfChange.
                                if (isUpdateCard) {
                                    BztMainModulePresenter.this.view.updateCards(diffMapping, list, false);
                                } else {
                                    BztMainModulePresenter.this.view.updateCards(diffMapping, list, true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, JsonObject errorObject) {
                        // Any load error is shown as the empty-card state, the same as an empty
                        // result.
                        if (BztMainModulePresenter.this.view != null) {
                            BztMainModulePresenter.this.view.showNoCardStatus(true);
                        }
                    }
                });
    }

    @Override
    public void recordAppVisitLog(String log, String url, String userSessionId) {
        if (model != null) {
            model.recordAppVisitLog(log, url, userSessionId);
        }
    }

    //是否显示密码设置
    @Override
    public void getPwdStatus() {
        if (model != null) {

            model.loadPwdStatus(new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject data) {
                    // The view is told only when the response carries a pwdstatus field; a
                    // response without it is silently ignored.
                    if (data != null && data.has("pwdstatus")) {
                        String pwdstatus = data.get("pwdstatus").getAsString();
                        if (view != null) {
                            view.goSetPassWordActivity(pwdstatus);
                        }
                    }

                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                    if (control != null) {
                        control.setHint(errorMsg);
                    }
                }
            });
        }

    }

    /**
     * 获取主页信息
     */
    @Override
    public void getMainpageInfo() {
        if (model != null) {

            model.loadUserInfo(new ResponseCallback<UserInfoBean>() {
                @Override
                public void onResponse(UserInfoBean bean) {
                    if (view != null) {
                        view.showMainpageInfo(bean);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                    if (control != null) {
                        control.setHint(errorMsg);
                    }
                }
            });
        }

    }

    @Override
    public PortalChildrenBean getCurrentPortal() {
        // Searches the children of every cached portal for the guid last passed to getCards;
        // returns null when nothing matches or the cache is empty.
        List<PortalBean> beans = model.getCachedPortalBeans();
        if (beans != null) {
            for (PortalBean bean : beans) {
                List<PortalChildrenBean> children = bean.children;
                if (children != null) {
                    for (PortalChildrenBean child : children) {
                        if (TextUtils.equals(child.portalguid, currentProtalGuid)) {
                            return child;
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public String getCurrentProtalGuid() {
        return currentProtalGuid;
    }

    /**
     * 通知用户是否已经同意个人隐私
     */
    @Override
    public void checkIsAgreen(String infoversion) {
        if (model != null) {
            model.checkAgreement(infoversion, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject data) {
                    if (data != null) {
                        // Both fields are read without has() checks, so the response must carry
                        // isagreed and infoversion; this infoversion shadows the parameter and is
                        // the server's value.
                        String isagreed = data.get("isagreed").getAsString();
                        String infoversion = data.get("infoversion").getAsString();
                        if (view != null) {
                            view.showNewSecret(isagreed, infoversion);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                    if (control != null) {
                        control.setHint(errorMsg);
                    }
                }
            });
        }

    }

    @Override
    public void getLastArea(double latitude, double longitude) {
        if (model != null) {
            // The data source takes longitude first, so the arguments are passed in the reverse of
            // this method's parameter order.
            model.loadSelectedAndNearestPlatform(longitude, latitude, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject data) {
                    if (data != null) {
                        // The selected platform fills lastPlatform and the nearest one fills
                        // nearestPlatform; a missing key leaves that bean as it was, and the view
                        // still gets both.
                        if (data.has("selected")) {
                            JsonObject last = data.get("selected").getAsJsonObject();
                            setPlatformData(last, true);
                        }
                        if (data.has("nearest")) {
                            JsonObject nearest = data.get("nearest").getAsJsonObject();
                            setPlatformData(nearest, false);
                        }
                        if (view != null) {
                            view.setCutPlatform(lastPlatform, nearestPlatform);
                        }
                    }

                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                }
            });
        }

    }

    //应用首页获取广告图
    @Override
    public void getDialogPictureAndUrlAddress(String adCode) {
        if (model != null) {
            model.loadAdvertisements(adCode, new ResponseCallback<List<AdvertisementBean>>() {
                @Override
                public void onResponse(List<AdvertisementBean> data) {
                    if (data != null && view != null) {
                        // Only the first advert is used, and only the two handled codes reach the
                        // view; any other code, an empty list or a failure shows nothing.
                        if (data.size() > 0) {
                            if (TextUtils.equals(adCode, "P007")) {//首页弹窗广告
                                view.showMainPageDialog(data.get(0).getAdposterurl(), data.get(0).getAdclickurl());
                            } else if (TextUtils.equals(adCode, "F003")) {
                                view.showLotteryDrawWindow(data.get(0).getAdposterurl(), data.get(0).getAdclickurl(), data.get(0).getAdname());
                            }

                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {

                }
            });
        }

    }

    /**
     * Copies groupguid into the platform code and unitorgname into the name of lastPlatform when
     * isLast is true, otherwise of nearestPlatform; absent keys keep the old values.
     */
    public void setPlatformData(JsonObject bean, boolean isLast) {
        if (isLast) {
            if (bean != null) {
                if (bean.has("groupguid")) {
                    lastPlatform.setPlatformcode(bean.get("groupguid").getAsString());
                }
                if (bean.has("unitorgname")) {
                    lastPlatform.setPlatformname(bean.get("unitorgname").getAsString());
                }
            } else {
                lastPlatform = null;
            }

        } else {
            if (bean != null) {
                if (bean.has("groupguid")) {
                    nearestPlatform.setPlatformcode(bean.get("groupguid").getAsString());
                }
                if (bean.has("unitorgname")) {
                    nearestPlatform.setPlatformname(bean.get("unitorgname").getAsString());
                }
            } else {
                nearestPlatform = null;
            }
        }

    }

    @Override
    public void selectPlatform(String platformcode) {
        if (model != null) {
            // On success the view only gets a notice; the response body is not read.
            model.selectPlatform(platformcode, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject data) {
                    if (view != null) {
                        view.showSelectedPlatformInfo();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                    if (control != null) {
                        control.setHint(errorMsg);
                    }
                }
            });
        }

    }

    @Override
    public void start() {
        // Needs a non-null view, so this and updateAppQuickStart must run before onDestroy.
        view.showAppQuickStart(model.getAppQuickStart());
    }

    //更新常用应用
    @Override
    public void updateAppQuickStart() {
        view.showAppQuickStart(model.getAppQuickStart());
    }

    @Override
    public void onDestroy() {
        // Disposing first stops pending application-card results from reaching
        // applyApplicationCards, which calls the view without a null check.
        compositeDisposable.dispose();
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }

    }

    //刷新常用功能
    @Override
    public void refreshAppQuickStart() {
        // Reaches the main model through the host MainActivity's presenter; if the host is another
        // activity or no model exists, nothing is loaded.
        if (control != null) {
            Activity activity = control.getActivity();
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                IMain.IPresenter presenter = mainActivity.getPresenter();
                TabManagerView mainModel;

                if (presenter != null && (mainModel = presenter.getMainModel()) != null) {
                    // The reload result is not used here; only a failure is shown, as a toast.
                    mainModel.loadQuickList(new ResponseCallback<List<QuickBean>>() {
                        @Override
                        public void onResponse(List<QuickBean> data) {

                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg, JsonObject errorObject) {
                            ToastUtil.showToast(errorMsg);
                        }
                    });

                }
            }

        }

    }

    @Override
    public void refreshApplicationCards(List<CardDetailBean> cardDetailBeanList) {
        // A null or empty list returns at once, so no subscription is created or tracked.
        if (cardDetailBeanList == null || cardDetailBeanList.isEmpty()) {
            return;
        }

        // Each card triggers its own application query; toList waits for all of them, and the
        // whole list is then handed to the view on the main thread.
        Disposable disposable = Observable.fromIterable(cardDetailBeanList)
                .flatMap(this::queryCardDetail)
                .compose(RxSchedulers.io())
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyApplicationCards, this::onCardLoadError);
        // Tracking the subscription lets onDestroy cancel an unfinished refresh.
        compositeDisposable.add(disposable);
    }

    @Override
    public void refreshCardIfChange() {
        // Reloads with the stored portal and this tab's guid, using the update path so the view
        // gets a diff rather than a full redraw.
        getCards(currentProtalGuid, tabGuid, view, true);
    }

    /**
     * Keeps at most the first 14 applications, then adds a "more" entry; 20 loaded gives 14 plus
     * one, 15 items, and 5 loaded gives 6.
     */
    private CardDetailBean addMoreApplication(CardDetailBean data, List<ApplicationBean> loadedList) throws Exception {
        List<ApplicationBean> applicationlist = new ArrayList<>();
        if (loadedList.size() >= 14) {
            for (int i = 0; i < 14; i++) {
                applicationlist.add(loadedList.get(i));
            }
        } else {
            applicationlist.addAll(loadedList);
        }
        ApplicationBean addMore = new ApplicationBean();
        // Uses control for the label and icon, so it must not run after onDestroy has cleared
        // control.
        addMore.setApplicationname(control.getContext().getString(R.string.bzt_module_more));
        addMore.setImgurl(imageTranslateUri(R.drawable.img_home_btn_add_icon));
        applicationlist.add(addMore);
        data.setApplicationlist(applicationlist);
        return data;
    }

    private ObservableSource<CardDetailBean> queryCardDetail(CardDetailBean data) throws Exception {
        // Loads the card's applications for the current portal and turns each result into a card
        // through CardDetailFunction, which gets this presenter.
        return model.loadApplications(currentProtalGuid, data)
                .map(new CardDetailFunction(this, data));
    }

    private void applyApplicationCards(List<CardDetailBean> cardDetailBeanList) throws Exception {
        // Runs on the main thread because of observeOn in refreshApplicationCards.
        view.updateApplicationCards(cardDetailBeanList);
    }

    /**
     * Any failure in any card's query ends the whole refresh; the view only has its loading state
     * hidden.
     */
    private void onCardLoadError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        if (view != null) {
            view.hideLoading();
        }
    }

    /**
     * Each new index maps to the old index of an equal element, or -1 if absent; old [A,B,C] and
     * new [C,A,D] give {0:2, 1:0, 2:-1}.
     */
    public <T> SparseIntArray getIndexDiffMapping(List<T> oldList, List<T> newList) {
        SparseIntArray map = new SparseIntArray(newList.size());
        for (int i = 0; i < newList.size(); i++) {
            // indexOf compares with equals and returns the first match, so duplicate cards all map
            // to the earliest old position.
            map.append(i, oldList.indexOf(newList.get(i)));
        }

        return map;
    }

    /**
     * Lets code that cannot throw checked exceptions call addMoreApplication: runtime exceptions
     * pass through unchanged, and checked ones are wrapped in a RuntimeException.
     */
    public CardDetailBean addMoreToCard(CardDetailBean data, List<ApplicationBean> loadedList) {
        try {
            return addMoreApplication(data, loadedList);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String imageTranslateUri(int id) {
        Uri uri = Uri.parse("android.resource://" + control.getContext().getResources().getResourcePackageName(id)
                + "/" + control.getContext().getResources().getResourceTypeName(id) + "/" + control.getContext().getResources().getResourceEntryName(id));
        return uri.toString();
    }

}
