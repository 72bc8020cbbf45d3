/*
 * Drives a portal tab by choosing which portal list to show from JSON kept in ConfigStore, under
 * keys made of a prefix, the tab guid and the login id, and by falling back to network loads
 * through the PortalDataSource. obtainPortal runs the cache lookup on an io thread and hands the
 * list to saveAndShowPortals on the main thread. The card loaders all reach one getCards method,
 * which loads from the network, falls back to the local store on error, and renders through
 * showCardResult by diffing the old and new cards by index. currentProtalGuid is shared state:
 * getCards writes it, and card refresh, card saving and getCurrentPortal read it. The obtainPortal
 * and refreshApplicationCards subscriptions are collected in compositeDisposable, which onDestroy
 * disposes before nulling the view and the control.
 */
package com.quaralia.app.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import com.quaralia.app.R;
import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.PortalBean;
import com.quaralia.app.bean.PortalChildrenBean;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.impl.IMain;
import com.quaralia.app.impl.IMainModule;
import com.quaralia.app.view.MainActivity;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import lib.mobile.app.contract.MainModuleView;
import app.home.contract.PortalDataSource;
import app.home.contract.TabManagerView;
import lib.mobile.app.mapper.CardMapper;
import app.portal.PortalRepository;
import app.contact.fragment.PortalGuideFragment;
import app.net.callback.ApiCallback;
import app.network.rx.RxSchedulers;
import app.common.ConfigStore;
import platform.core.base.common.ui.ToastUtil;
import service.locator.ServiceLocator;
import app.core.callback.ResponseCallback;
import log.core.Logger2;
import ui.search.PageHost;
import app.valvirio.auth.EmpVersionStore;

/**
 * Module Presenter
 *
 */
public class MainModulePresenter implements IMainModule.IPresenter {

    /**
     * Nulled in onDestroy; many callbacks check it for null before touching it.
     */
    public MainModuleView view;

    /**
     * Part of every ConfigStore key built here, with the login id appended, so each tab and user
     * keeps its own portal data.
     */
    public String tabGuid;

    /**
     * Guid of the portal whose cards were last requested; starts empty, is set by getCards, and is
     * reused by refreshCardIfChange, loadApplicationCard and getCurrentPortal.
     */
    public String currentProtalGuid = "";

    /**
     * Collects the obtainPortal and refreshApplicationCards subscriptions so onDestroy can dispose
     * them together.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    public PageHost control;

    /**
     * Created as a PortalRepository in the constructor; cardGetDataSuccessDeal casts it back to
     * read hasChildPortal.
     */
    public PortalDataSource model;

    public MainModulePresenter(PageHost control, MainModuleView view, String tabGuid) {
        this.control = control;
        this.view = view;
        this.tabGuid = tabGuid;
        model = new PortalRepository();
    }

    public String getTabGuid() {
        return tabGuid;
    }

    //------------------------------------- load portal ---------------------------------------------------

    @Override
    public void obtainPortal(boolean isReload) {
        // Observable.just(1) starts a single pass: the cache read runs on an io thread, the list
        // is handled on the main thread, and errors are only logged.
        Disposable disposable = Observable.just(1)
                .map(v -> loadPortalList(isReload, v))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> saveAndShowPortals(isReload, result),
                        (error) -> Logger2.log(error::getMessage));

        // Registered so onDestroy can dispose it if the page closes before the lookup finishes.
        compositeDisposable.add(disposable);
    }

    /**
     * Returns a cached list, or an empty list after starting a network request through getPortal;
     * an empty list makes saveAndShowPortals skip caching and scrolling.
     */
    private List<PortalBean> loadPortalList(boolean isReload, Integer cardNumber) throws Exception {
        String loginId = ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("loginid");
        // The reload path rotates portals: the guid now showing is removed from the single-portal
        // list and the first remaining child becomes the next one to show. For example, with
        // stored children [A, B, C] and A showing, [B, C] is saved back, B is stored under the
        // showing key, and [B, C] is returned.
        if (isReload) {
            String showingProtalGuidKey = "showing_protalguid_" + tabGuid + loginId;
            //门户列表
            String catchPortalKey = "portal_single_" + tabGuid + loginId;

            //优先展示保存当前展示的门户的guid
            String showingPortalGuid = ConfigStore.INSTANCE.getString(showingProtalGuidKey);

            List<PortalBean> portalBeans = obtainCatchPortalRemoveCurrentPortal(catchPortalKey, showingPortalGuid);

            //在已获取的门户中获取一个并保存，为下次刷新展示
            boolean isSuccess = obtainNextDisplayPortalGuid(showingProtalGuidKey, portalBeans);
            // When no child is left to pick, the list is fetched again with isReload true, so a
            // failure there falls back to the default portal.
            if (isSuccess) {
                return portalBeans;
            } else {
                getPortal("1", true, null, true);
            }
        } else {
            /**
             * 门户展示优先级
             * 1、已有门户列表
             * 2、历史单个展示门户
             * 3、网络请求获取
             */
            String
                    cacheKey =
                    "portal_all_" + tabGuid + loginId;
            // obtainCatchPortal returns null when nothing is stored or the JSON does not parse, so
            // each check covers both null and empty.
            List<PortalBean> portalBeans = obtainCatchPortal(cacheKey);
            if (portalBeans != null && !portalBeans.isEmpty()) {
                return portalBeans;
            } else {
                String
                        currentCatchKey =
                        "portal_single_" + tabGuid + loginId;
                List<PortalBean> portalBeans1 = obtainCatchPortal(currentCatchKey);
                if (portalBeans1 != null && !portalBeans1.isEmpty()) {
                    return portalBeans1;
                } else {
                    // notFirst is true and isReload false here, so a failed request shows the
                    // load-failure state instead of a toast.
                    getPortal("1", true, null, false);
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Only a non-empty list is cached into the model and scrolled to the top; on a reload, swipe
     * is also turned off.
     */
    private void saveAndShowPortals(boolean isReload, List<PortalBean> portalBeans) {
        if (portalBeans != null && !portalBeans.isEmpty()) {
            model.cachePortals(portalBeans);
            view.scrollToTop();
            if (isReload) {
                view.setSwipeEnabled(false);
            }
        }
    }

    @Override
    public void start() {
        // Quick-start entries are shown from the model before the portal load begins.
        view.showAppQuickStart(model.getAppQuickStart());
        obtainPortal(false);
    }

    @Override
    public void updateAppQuickStart() {
        if (view != null) {
            view.showAppQuickStart(model.getAppQuickStart());
        }
    }

    @Override
    public void onDestroy() {
        // Disposing first keeps pending portal and card work from reaching the view and control
        // that are nulled next.
        compositeDisposable.dispose();
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }

    @Override
    public void refreshAppQuickStart() {
        // When EmpVersionStore reports support, the quick list is not reloaded here.
        if (EmpVersionStore.INSTANCE.isEmpVersionSupported()) {
            return;
        }
        // Reaches the tab manager model through the hosting MainActivity's presenter; on any other
        // host, or with a null presenter or model, nothing happens. A success does nothing here,
        // and a failure shows errDesc as an error toast.
        Activity activity = control.getActivity();
        if (activity instanceof MainActivity) {
            IMain.IPresenter presenter = ((MainActivity) activity).getPresenter();
            if (presenter != null) {
                TabManagerView mainModel = presenter.getMainModel();
                if (mainModel != null) {
                    mainModel.loadQuickList(new ResponseCallback<List<QuickBean>>() {
                        @Override
                        public void onResponse(List<QuickBean> quickBeans) {

                        }

                        @Override
                        public void onFailure(int errCode, String errDesc, JsonObject errData) {
                            ToastUtil.showError(errDesc);
                        }
                    });
                }
            }
        }
    }

    //------------------------------------- load portal ---------------------------------------------------
    @Override
    public void clickPortalChange(PortalGuideFragment portalGuideFragment) {
        // The JSON portal list stored under the portal_all_ key.
        String
                portalListJson =
                ConfigStore.INSTANCE.getString("portal_all_" + tabGuid + ServiceLocator.getService(
                        ICommonInfoProvider.class).getUserInfo().optString("loginid"));
        // With a parsable cached full list, the guide is toggled at once and the default portal
        // loads without a guide; otherwise the loader is shown and the guide is handed to
        // getPortal so it can be toggled after the load.
        if (!TextUtils.isEmpty(portalListJson)) {
            List<PortalBean> beans = parsePortalList(portalListJson);
            // A parse failure yields null and falls through to the network path below.
            if (beans != null) {

                //更新门户列表
                model.cachePortals(beans);

                //让列表回到最顶部
                view.scrollToTop();

                //显示切换门户列表
                portalGuideFragment.setVisibleAnimated(!portalGuideFragment.getVisible());

                //重新加载数据
                getPortal(PortalRepository.defaultPortalGuid, false,null, false);
                return;
            }
        }
        view.showLoading();
        getPortal(PortalRepository.defaultPortalGuid, false, portalGuideFragment, false);
    }

    /**
     * Returns null when Gson throws; the stack trace is printed and the exception is not rethrown.
     * Gson also returns null for null input.
     */
    public List<PortalBean> parsePortalList(String json) {
        List<PortalBean> modelBeans = null;
        try {
            modelBeans = new Gson().fromJson(json, new TypeToken<List<PortalBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modelBeans;
    }

    @Override
    public void getPortal(String portalGuid, boolean notFirst, PortalGuideFragment portalGuideFragment, boolean isReload) {
        // The guid "1" requests the portal list itself rather than one portal's content; the
        // EmpVersionStore flag picks which repository call is used.
        if ("1".equals(portalGuid)) {
            //请求门户的列表
            if (EmpVersionStore.INSTANCE.isEmpVersionSupported()) {
                // After loadAllPortals succeeds, the list is reread from the portal_single_ key
                // instead of being taken from the returned pair.
                model.loadAllPortals("", tabGuid)
                        .compose(RxSchedulers.bindView(view))
                        .subscribe(
                                new ApiCallback<Pair<List<CardDetailBean>, Boolean>>() {
                                    @Override
                                    public void onSuccess(Pair<List<CardDetailBean>, Boolean> pair) {
                                        String portalListKey = "portal_single_" + tabGuid
                                                + ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo()
                                                .optString("loginid");
                                        List<PortalBean> portalBeans1 = obtainCatchPortal(portalListKey);
                                        // No portals: a reload shows the change-failure state and
                                        // loads the default portal, while any other call only
                                        // refreshes the layout.
                                        if (portalBeans1.isEmpty()) {
                                            view.refreshLayout();
                                            if (isReload) {
                                                portalChangeFail();
                                                getPortal(PortalRepository.defaultPortalGuid, false,null, false);
                                                return;
                                            } else {
                                                if (view != null) {
                                                    view.refreshLayout();
                                                }
                                            }
                                            return;
                                        }
                                        // When the first group has children, a reload stores its
                                        // first child as the portal to show and turns swipe on.
                                        if (portalBeans1.get(0).children != null && !portalBeans1.get(0).children.isEmpty()) {
                                            view.scrollToTop();
                                            if (isReload) {
                                                String key = "showing_protalguid_" + tabGuid
                                                        + ServiceLocator.getService(ICommonInfoProvider.class)
                                                        .getUserInfo()
                                                        .optString("loginid");

                                                ConfigStore.INSTANCE.putString(key, portalBeans1.get(0).children.get(0).portalguid);
                                                view.setSwipeEnabled(true);
                                            }
                                        } else {
                                            // The first group has no children, which is handled
                                            // like an empty list.
                                            view.refreshLayout();
                                            if (isReload) {
                                                portalChangeFail();
                                                getPortal(PortalRepository.defaultPortalGuid, false,null, false);
                                                return;
                                            } else {
                                                if (view != null) {
                                                    view.refreshLayout();
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage, JsonObject errorData) {
                                        // notFirst separates calls from loadPortalList, which get
                                        // the failure state or the default-portal fallback, from
                                        // other callers, which only get a toast with the server
                                        // message.
                                        if (notFirst) {
                                            if (isReload) {
                                                portalChangeFail();
                                                getPortal(PortalRepository.defaultPortalGuid, false,null, false);
                                            } else {
                                                if (view != null) {
                                                    view.showPortalLoadFail();
                                                }
                                            }
                                            return;
                                        } else {
                                            ToastUtil.showError(errorMessage);
                                        }
                                    }
                                });
            } else {
                // Without that support, the list comes from loadPortals and is checked straight
                // from the response rather than from the cache.
                model.loadPortals(tabGuid, portalGuid)
                        .compose(RxSchedulers.bindView(view))
                        .subscribe(
                                new ApiCallback<List<PortalBean>>() {
                                    @Override
                                    public void onSuccess(List<PortalBean> models) {
                                        // Returns early when onDestroy has already released the
                                        // view.
                                        if (view == null) {
                                            return;
                                        }
                                        if (models.isEmpty()) {
                                            view.refreshLayout();
                                            if (isReload) {
                                                portalChangeFail();
                                                getPortal(PortalRepository.defaultPortalGuid, false,null, false);
                                                return;
                                            } else {
                                                view.refreshLayout();
                                            }
                                            return;
                                        }
                                        // The first group's first child becomes the next portal to
                                        // show on a reload, and swipe is turned off in this
                                        // branch.
                                        if (models.get(0).children != null && !models.get(0).children.isEmpty()) {
                                            view.scrollToTop();
                                            if (isReload) {
                                                String key = "showing_protalguid_" + tabGuid
                                                        + ServiceLocator.getService(ICommonInfoProvider.class)
                                                        .getUserInfo()
                                                        .optString("loginid");

                                                ConfigStore.INSTANCE.putString(key, models.get(0).children.get(0).portalguid);
                                                view.setSwipeEnabled(false);
                                            }
                                        } else {
                                            view.refreshLayout();
                                            if (isReload) {
                                                portalChangeFail();
                                                getPortal(PortalRepository.defaultPortalGuid, false, null,false);
                                                return;
                                            } else {
                                                view.refreshLayout();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage, JsonObject errorData) {
                                        if (notFirst) {
                                            if (isReload) {
                                                portalChangeFail();
                                                getPortal(PortalRepository.defaultPortalGuid, false,null, false);
                                            } else {
                                                view.showPortalLoadFail();
                                            }
                                            return;
                                        } else {
                                            ToastUtil.showError(errorMessage);
                                        }
                                    }
                                });
            }
        } else {
            // Loads one portal: the loader is hidden either way, and a given guide fragment is
            // toggled on a non-empty result or replaced by a failure toast on an empty result or
            // an error.
            model.loadPortals(tabGuid, portalGuid)
                    .compose(RxSchedulers.bindView(view))
                    .subscribe(
                            new ApiCallback<List<PortalBean>>() {
                                @Override
                                public void onSuccess(List<PortalBean> models) {
                                    if (view != null) {
                                        view.hideLoading();
                                    }
                                    if (!models.isEmpty()) {
                                        if (portalGuideFragment != null) {
                                            if (view != null) {
                                                view.scrollToTop();
                                            }
                                            portalGuideFragment.setVisibleAnimated(!portalGuideFragment.getVisible());
                                        }
                                    } else {
                                        if (portalGuideFragment != null) {
                                            ToastUtil.showError(control.getContext()
                                                    .getString(R.string.module_portal_fail));
                                        }
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage, JsonObject errorData) {
                                    if (view != null) {
                                        view.hideLoading();
                                    }
                                    if (portalGuideFragment != null) {
                                        ToastUtil.showError(control.getContext()
                                                .getString(R.string.module_portal_fail));
                                    }

                                }
                            });
        }
    }

    /**
     * Shows the no-card state and a portal-change failure toast; callers then load the default
     * portal.
     */
    public void portalChangeFail() {
        view.showNoCardStatus(true);
        ToastUtil.showError(control.getContext().getString(R.string.module_portal_change_fail));
    }


    @Override
    public void getCards(String portalGuid) {
        // Goes through the overload that takes a view, using the current view as the loading
        // target, with no refresh and no callback.
        currentProtalGuid = portalGuid;
        getCards(currentProtalGuid, view, false, null);
    }

    @Override
    public void getCards(String portalGuid,
            final boolean isRefresh,
            boolean isShowLoading,
            final ResponseCallback<Integer> callback) {
        // isLoadLocal defaults to false, so cards come from the network first.
        getCards(portalGuid, isRefresh, isShowLoading, false, callback);
    }

    @Override
    public void getCards(String portalGuid,
            final boolean isRefresh,
            boolean isShowLoading,
            boolean isLoadLocal,
            final ResponseCallback<Integer> callback) {
        // Records the guid before loading so later refreshes and getCurrentPortal use it; the host
        // loader is shown only when asked.
        currentProtalGuid = portalGuid;
        if (control != null && isShowLoading) {
            control.showLoading();
        }
        getCards(portalGuid, view, isRefresh, isLoadLocal, callback);
    }

    @Override
    public void getCards(String portalGuid,
            final boolean isRefresh,
            final ResponseCallback<Integer> callback) {
        // This shorter form shows the host loader by default.
        getCards(portalGuid, isRefresh, true, callback);
    }

    public void getCards(String portalGuid,
            final MainModuleView loading,
            final boolean isRefresh,
            final ResponseCallback<Integer> callback) {
        getCards(portalGuid, loading, isRefresh, false, callback);
    }

    public void getCards(String portalGuid,
            final MainModuleView loading,
            final boolean isRefresh,
            boolean isLoadLocal,
            final ResponseCallback<Integer> callback) {
        // The network and local paths both pass results through this consumer, which renders
        // through showCardResult.
        Consumer<Pair<List<CardDetailBean>, Boolean>>
                consumer =
                (models) -> showCardResult(isRefresh, models);

        if (isLoadLocal) {
            getLocalCardByProtalGuid(portalGuid, callback, consumer);
        } else {
            // Network load bound to the given view; on error it falls back to the cards stored
            // locally for the same portal.
            model.loadPairs(portalGuid, tabGuid)
                    .compose(RxSchedulers.bindView(loading))
                    .subscribe(
                            new ApiCallback<Pair<List<CardDetailBean>, Boolean>>() {
                                @Override
                                public void onSuccess(Pair<List<CardDetailBean>, Boolean> pair) {
                                    cardGetDataSuccessDeal(consumer, pair, callback);
                                    // After rendering, the background and title stored under the
                                    // showing_ keys for this tab and user are applied to the view.
                                    String
                                            backgroundKey =
                                            "showing_protalbackground_" + tabGuid
                                                    + ServiceLocator.getService(ICommonInfoProvider.class)
                                                    .getUserInfo()
                                                    .optString("loginid");
                                    String background = ConfigStore.INSTANCE.getString(backgroundKey);
                                    String
                                            titleKey =
                                            "showing_protaltitle_" + tabGuid + ServiceLocator.getService(
                                                    ICommonInfoProvider.class).getUserInfo().optString("loginid");
                                    String title = ConfigStore.INSTANCE.getString(titleKey);
                                    view.setBackground(background);
                                    view.setTitle(title);
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage, JsonObject errorData) {
                                    getLocalCardByProtalGuid(portalGuid, callback, consumer);
                                }
                            });
        }
    }

    /**
     * Hides the host loader and renders the pair, then reports 1 when the repository has a child
     * portal and 0 otherwise. Any exception from rendering reports a failure with code 0 and null
     * text.
     */
    public void cardGetDataSuccessDeal(Consumer<Pair<List<CardDetailBean>, Boolean>> consumer,
            Pair<List<CardDetailBean>, Boolean> pair,
            ResponseCallback<Integer> callback) {
        if (control != null) {
            control.hideLoading();
        }
        try {
            consumer.accept(pair);
            if (callback != null) {
                callback.onResponse(((PortalRepository) model).hasChildPortal ? 1 : 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(0, null, null);
            }
        }
    }

    public void getLocalCardByProtalGuid(String portalGuid,
            ResponseCallback<Integer> callback,
            Consumer<Pair<List<CardDetailBean>, Boolean>> consumer) {
        // Observed on the main thread because both callbacks touch the view. On error the no-card
        // state is shown and the callback gets onResponse(null) rather than a failure.
        model.loadCards(portalGuid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<Pair<List<CardDetailBean>, Boolean>>() {
                    @Override
                    public void onSuccess(Pair<List<CardDetailBean>, Boolean> pair) {
                        if (view != null) {
                            view.hideLoading();
                        }
                        cardGetDataSuccessDeal(consumer, pair, callback);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, JsonObject errorData) {
                        if (control != null) {
                            control.hideLoading();
                        }
                        view.showNoCardStatus(true);
                        if (callback != null) {
                            callback.onResponse(null);
                        }
                    }
                });
    }

    @Override
    public void refreshCardIfChange() {
        // Reloads the current portal from the network with isRefresh true, which makes
        // showCardResult pass false as updateCards' last argument even when the cards are
        // unchanged.
        getCards(currentProtalGuid, view, true, null);
    }

    /**
     * Maps each new index to the position of an equal element in the old list, or to -1 when the
     * element is new. Example: old [A, B] and new [B, C] give 0→1 and 1→-1.
     */
    public <T> SparseIntArray getIndexDiffMapping(List<T> oldList, List<T> newList) {
        SparseIntArray indexDifferenceMapping = new SparseIntArray(newList.size());
        for (int i = 0; i < newList.size(); i++) {
            indexDifferenceMapping.append(i, oldList.indexOf(newList.get(i)));
        }
        return indexDifferenceMapping;
    }

    @Override
    public void refreshApplicationCards(List<CardDetailBean> cards) {
        if (cards != null && !cards.isEmpty()) {
            // Each card is saved and given its application list through flatMap, which does not
            // keep the source order, and the collected list reaches getTips on the main thread;
            // errors hide the loader.
            Disposable disposable = Observable.fromIterable(cards)
                    .flatMap(this::loadApplicationCard)
                    .compose(RxSchedulers.applySchedulers())
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::getTips, this::handleCardError);

            compositeDisposable.add(disposable);
        }
    }

    /**
     * Sets the application list on the given bean and returns that same instance.
     */
    public static CardDetailBean withApplicationList(CardDetailBean cardDetailBean, List applicationList) throws Exception {
        cardDetailBean.setApplicationlist(applicationList);
        return cardDetailBean;
    }

    private ObservableSource<CardDetailBean> loadApplicationCard(CardDetailBean cardDetailBean) throws Exception {
        // Saves the card under currentProtalGuid and maps the result through a CardMapper built
        // from this card.
        return model.saveCard(currentProtalGuid, cardDetailBean).map(new CardMapper(cardDetailBean));
    }

    private void handleCardError(Throwable throwable) {
        throwable.printStackTrace();
        if (view != null) {
            view.hideLoading();
        }
    }

    public void getTips(final List<CardDetailBean> cards) {
        // The view's application cards are updated only after the save succeeds; a failed save
        // changes nothing.
        model.saveCards(cards, new ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                view.updateApplicationCards(cards);
            }

            @Override
            public void onFailure(int errCode, String errDesc, JsonObject errData) {

            }
        });
    }


    //------------------------------------- show card ---------------------------------------------------

    private void showCardResult(boolean isRefresh, Pair<List<CardDetailBean>, Boolean> cardsPair) throws Exception {
        // cardsPair.second carries the edit mode. An empty list with a null flag first triggers
        // onCardsEmpty; an empty list without a TRUE flag then shows the no-card state and stops,
        // so an empty list in edit mode still goes on to render.
        List<CardDetailBean> newCards = cardsPair.first;
        if (cardsPair.first != null && cardsPair.first.isEmpty() && cardsPair.second == null) {
            view.onCardsEmpty();
        }
        if (newCards.isEmpty() && !Boolean.TRUE.equals(cardsPair.second)) {
            view.showNoCardStatus(true);
            return;
        }
        view.showNoCardStatus(false);
        view.setEditMode(cardsPair.second);

        // With no previous cards the full list is shown. Otherwise a size change or any new card
        // (a -1 in the mapping) updates with false and returns before getTips; the same size with
        // every card found updates with true only for non-refresh loads. Example: old [A, B] and
        // new [B, A] map to 0→1 and 1→0, so that path is taken.
        List<CardDetailBean> oldCards = model.getCards();
        if (oldCards == null) {
            view.showCards(newCards);
        } else {
            SparseIntArray differenceMapping = getIndexDiffMapping(oldCards, newCards);
            if (oldCards.size() != newCards.size() || differenceMapping.indexOfValue(-1) != -1) {
                view.updateCards(differenceMapping, newCards, false);
                return;
            } else {
                if (isRefresh) {
                    view.updateCards(differenceMapping, newCards, false);
                } else {
                    view.updateCards(differenceMapping, newCards, true);
                }
            }
        }

        // Reached only after showCards or an update where every card kept a match.
        getTips(newCards);
    }

    @Override
    public List<PortalBean> getCachedPortalBeans() {
        return model.getCachedPortalBeans();
    }

    /**
     * 获取当前展示的门户对象
     *
     * @return 门户对象
     */
    @Override
    public PortalChildrenBean getCurrentPortal() {
        // Searches every group's children for currentProtalGuid; returns null when nothing matches
        // or no list is cached.
        List<PortalBean> cachedPortalBeans = model.getCachedPortalBeans();
        if (cachedPortalBeans != null) {
            for (PortalBean portalBean : cachedPortalBeans) {
                if (portalBean.children != null) {
                    for (PortalChildrenBean portalChildrenBean : portalBean.children) {
                        if (TextUtils.equals(portalChildrenBean.portalguid, currentProtalGuid)) {
                            return portalChildrenBean;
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

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    public PageHost getControl() {
        return control;
    }

    public MainModuleView getView() {
        return view;
    }

    public PortalDataSource getModel() {
        return model;
    }

    @Override
    public void setBackground(String bgUrl) {
        if (view != null) {
            view.setBackground(bgUrl);
        }
    }

    @Override
    public void setTitle(String title) {
        // Blank titles are ignored, so the view keeps its previous title.
        if (!TextUtils.isEmpty(title)) {
            if (view != null) {
                view.setTitle(title);
            }
        }
    }

    /**
     * 获取本地缓存的门户列表
     */
    public List<PortalBean> obtainCatchPortal(String key) {
        // Returns null when nothing is stored under the key or the JSON does not parse.
        String portalListJson = ConfigStore.INSTANCE.getString(key);
        if (!TextUtils.isEmpty(portalListJson)) {
            return parsePortalList(portalListJson);
        }
        return null;
    }

    /**
     * 获取本地门户列表，并删除列表中包含的当前已保存的需展示门户
     */
    public List<PortalBean> obtainCatchPortalRemoveCurrentPortal(String catchPortalKey, String showingPortalGuid) {
        // Drops the child whose guid equals showingPortalGuid and writes the pruned list back
        // under the same key, so the next reload starts from the shorter list. Returns null when
        // the stored text does not parse to a list.
        String portalListJson = ConfigStore.INSTANCE.getString(catchPortalKey);
        List<PortalBean> portalBeans = parsePortalList(portalListJson);
        PortalChildrenBean targetBean = null;
        if (portalBeans != null) {
            for (PortalBean bean : portalBeans) {
                List<PortalChildrenBean> children = bean.children;
                if (children != null) {
                    for (PortalChildrenBean portalChildrenBean : children) {
                        if (TextUtils.equals(portalChildrenBean.portalguid, showingPortalGuid)) {
                            targetBean = portalChildrenBean;
                            break;
                        }
                    }
                    if (targetBean != null) {
                        children.remove(targetBean);
                    }
                }
            }
            //重新保存门户列表到本地
            ConfigStore.INSTANCE.putString(catchPortalKey, new Gson().toJson(portalBeans));
            return portalBeans;

        }
        return null;
    }

    /**
     * 在门户列表中获取一个门户信息保存
     */
    public boolean obtainNextDisplayPortalGuid(String key, List<PortalBean> portalBeans) {
        // Looks only at the first child of the first group, so an empty first group returns false
        // even when later groups have children. On success that child's guid is written under the
        // given key.
        if (portalBeans != null && !portalBeans.isEmpty()) {
            PortalBean portalBean = portalBeans.get(0);
            if (portalBean != null) {
                List<PortalChildrenBean> portalChildrenBeans = portalBean.children;
                if (portalChildrenBeans != null && !portalChildrenBeans.isEmpty()) {
                    PortalChildrenBean childBean = portalChildrenBeans.get(0);
                    if (childBean != null) {
                        ConfigStore.INSTANCE.putString(key, childBean.portalguid);
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
