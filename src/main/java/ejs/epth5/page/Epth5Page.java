/*
 * Loads a mini-program page. It shows locally stored applet detail first, then fetches fresh
 * detail from the server and loads the applet's entry page into the web view. initPage starts the
 * flow, and initUri must run first because it creates loader and detailRepository, which most
 * later steps use. requestDetail reads the stored detail, then sends the network request through
 * detailRepository.load; subscribeResult checks version support, then reloads the page or shows an
 * error. The shared updatePending flag decides whether the stored package is shown at once and
 * keeps most later results off screen. Every subscription goes into one CompositeDisposable that
 * onDestroy disposes.
 */
package ejs.epth5.page;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.app.Activity;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.ejs.R;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.epth5.bean.Epth5Bean;
import com.quaralia.ejs.epth5.bean.Epth5DetailBean;
import com.quaralia.ejs.epth5.bean.Epth5UriBean;
import com.quaralia.ejs.epth5.bean.IEpth5DetailBean;
import com.quaralia.ejs.epth5.bean.PluginJsonBean;
import com.quaralia.ejs.h5applets.bean.NavStyleConfig;
import com.quaralia.ejs.h5applets.common.Epth5AppletAliveTimeManager;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.plugin.router.PluginRouter;

import java.util.HashMap;
import java.util.Map;

import app.common.AppContext;
import app.common.device.KeyboardUtil;
import app.platform.core.result.PluginResult;
import app.network.rx.RxSchedulers;
import app.network.offline.BaseEjsPage;
import app.platform.ejs.epth5.loader.PluginConfig;
import app.platform.ejs.epth5.repository.DetailRepository;
import app.platform.ejs.epth5.store.DetailStore;
import app.platform.ejs.epth5.view.MiniPageView;
import app.net.exception.ApiException;
import log.core.Logger2;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import kotlin.text.StringsKt;
import kotlin.Unit;

public class Epth5Page extends BaseEjsPage implements Epth5PageApi {
    /**
     * Holds the subscriptions from requestDetail and subscribeResult so that onDestroy can cancel
     * pending loads in one call.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * 小程序信息实体类
     */
    public Epth5Bean epth5Bean;
    public final MiniPageView mMiniPageView;
    /**
     * Null until initUri runs; checkUpdate, loadDefaultUrl and subscribeResult dereference it
     * directly.
     */
    public PluginConfig loader;
    public DetailRepository detailRepository;
    /**
     * 是否加载过url
     */
    public boolean urlLoaded = false;
    /**
     * 是否有更新
     */
    public volatile boolean updatePending = false;
    /**
     * 当前是否是离线状态
     */
    public boolean offline;
    /**
     * Epth5配置
     */
    public NavStyleConfig navStyle;
    /**
     * 是否使用了本地小程序详情数据
     */
    public boolean useCache;

    public Epth5Page(MiniPageView pageView, EJSBean ejsBean, Epth5Bean epth5Bean, EJSWebView webView) {
        super(pageView, ejsBean, webView);
        this.epth5Bean = epth5Bean;
        mMiniPageView = pageView;
        // Taken from the bean when present; otherwise it stays null until loadPageUrl derives a
        // style from the plugin json.
        if (epth5Bean != null && epth5Bean.navStyleConfig != null) {
            navStyle = epth5Bean.navStyleConfig;
        }
        useCache = false;
    }

    /**
     * Only STATE_LOADING shows the loading view; every other state hides it.
     */
    private void setLoading(Integer integer) {
        mMiniPageView.showLoading(integer.intValue() == DetailRepository.STATE_LOADING);
    }

    /**
     * Repository state callbacks may arrive off the main thread, so the loading toggle is posted
     * to the UI thread; it is dropped when the view has no activity.
     */
    private void dispatchState(Integer state, IEpth5DetailBean t) {
        Activity activity = mMiniPageView.getActivity();
        if (activity != null)
            activity.runOnUiThread(() -> setLoading(state));
    }

    private void showError(int integer) {
        mMiniPageView.showStatus(integer);
    }

    private void showErrorOnUi(int integer) {
        Activity activity = mMiniPageView.getActivity();
        if (activity != null)
            activity.runOnUiThread(() -> showError(integer));
    }

    /**
     * Reads stored detail for this appid and debug mode. An empty Epth5DetailBean replaces null
     * because RxJava 2 map must not emit null.
     */
    private IEpth5DetailBean fetchDetail(Integer flag) throws Exception {
        IEpth5DetailBean t = DetailStore.get(getAppid(), isDebugMode()).getDetail();
        return t == null ? new Epth5DetailBean() : t;
    }

    /**
     * Sets updatePending to true when a local package will be used and the stored detail does not
     * demand an immediate update. Example: auto-load, local package present, updateNow() false
     * gives true, so updateDetailView loads the stored page at once.
     */
    private IEpth5DetailBean checkUpdate(IEpth5DetailBean t) throws Exception {
        if (loader.isAutoLoad()) {
            if (loader.hasLocalPackage()) {
                updatePending = !t.updateNow();
            }
        }


        // Checked separately from the auto-load branch; when both conditions hold, the same value
        // is written twice.
        if (loader.isLocalLoad()) {
            updatePending = !t.updateNow();
        }
        return t;
    }

    /**
     * Rejects a missing status (code -1), any code other than 1 or 200, and a detail without an
     * http or https download URL. Example: code 500 throws ApiException(500, text), which the
     * subscriber's error handler receives.
     */
    private IEpth5DetailBean parseDetail(BaseData<IEpth5DetailBean> t) throws Exception {
        if (t.getStatus() == null) {
            throw new ApiException(-1, AppContext.getApplication().getString(R.string.epth5_load_server_error));
        }
        int code = t.getStatus().getCode();
        if (code != 1 && code != 200) {
            throw new ApiException(code, t.getStatus().getText());
        }

        IEpth5DetailBean bean = t.getCustom();
        // 如果服务没有返回下载地址
        if (!URLUtil.isNetworkUrl(bean.getDownloadUrl())) {
            throw new ApiException(-1, AppContext.getApplication().getString(R.string.epth5_load_server_download_url_error));
        }
        // Caches before returning, so a later fetchDetail reads this detail.
        cacheDetail(bean);
        return bean;
    }

    private IEpth5DetailBean applyDetail(IEpth5DetailBean t) throws Exception {
        updateDetailView(t, true);
        return t;
    }

    /**
     * Handles a failed local read by recording the network state and printing the trace; no error
     * view is shown, and the network request is not started.
     */
    private void onLoadError(Throwable throwable) throws Exception {
        offline = KeyboardUtil.getNetworkType(AppContext.getApplication()) == -1;
        throwable.printStackTrace();
    }

    /**
     * Turns a successful result into error -11 when plugin json exists and its version is
     * unsupported; failed results and a missing config pass through unchanged.
     */
    private PluginResult checkVersion(PluginJsonBean config, PluginResult t) throws Exception {
        // 小程序版本号是否在支持范围
        if (t.isSuccess()) {
            if (config != null) {
                if (!detailRepository.isVersionSupported(config)) {
                    t.setError(-11,
                            AppContext.getApplication().getString(R.string.epth5_ejs_version_incompatible),
                            null);
                }
            }
        }

        return t;
    }

    /**
     * Throws on failure from the success consumer; RxJava routes it to the error consumer, so
     * handleFailure receives the result's error code.
     */
    private void handleResult(PluginResult r) throws Exception {
        if (!r.isSuccess()) {
            throw new ApiException(r.getErrorCode(), r.getErrorMessage(), (Object) r.getErrorObject());
        } else {
            reloadPage(r);
        }
    }

    /**
     * With updatePending set, the stored page is already shown, so only codes 1008 and -11 are
     * surfaced. For non-API errors with nothing pending, a missing plugin json shows the failure
     * view; otherwise the page reloads. Example: a timeout with plugin json present calls
     * reloadPage(null), which loads the entry path.
     */
    private void handleFailure(PluginJsonBean config, Throwable throwable) throws Exception {
        if (throwable instanceof ApiException) {
            int code = ((ApiException) throwable).getCode();
            if (updatePending) {
                if (code == 1008 || code == -11) {
                    mMiniPageView.showErrorCode(code);
                }
            } else {
                mMiniPageView.showErrorCode(code);
            }
        } else {
            if (!updatePending) {
                if (config == null) {
                    mMiniPageView.showLoadFailed();
                } else {
                    reloadPage(null);
                }
            }
        }

        offline = KeyboardUtil.getNetworkType(AppContext.getApplication()) == -1;
        throwable.printStackTrace();
    }


    /**
     * Ignores the result; loads the entry page only when no stored page was already shown.
     */
    public void reloadPage(PluginResult<? extends IEpth5DetailBean> result) {
        if (!updatePending)
            loadDefaultUrl();
    }


    @Override
    public void onResume() {
        super.onResume();
        // In use again: the applet's idle time, after which the manager closes it, starts anew.
        Epth5AppletAliveTimeManager.recordAlive(epth5Bean.epth5UriBean);
        reportResume();
    }

    public void setUrlLoaded(boolean loaded) {
        urlLoaded = loaded;
    }


    public void loadPageUrl(String url) {
        if (webView == null)
            return;
        String pageUrl;
        if (!TextUtils.isEmpty(url)) {
            pageUrl = "file:///" + StringsKt.trimStart(url, '/');
        } else {
            mMiniPageView.showLoadFailed();
            return;
        }

        PluginJsonBean pluginJsonBean = loader.getPluginJson();

        if (pluginJsonBean != null) {
            PluginJsonBean.WindowConfig windowConfig = pluginJsonBean.getWindow();
            NavStyleConfig st = NavStyleConfig.from(windowConfig);
            // Only an explicitly empty navigationStyle (not null) is overridden: a known "custom"
            // style maps to "-1", anything else to "1".
            if (navStyle != null && windowConfig != null && TextUtils.equals(windowConfig.getNavigationStyle(), "")) {
                st.setNavigationStyle(TextUtils.equals(navStyle.getNavigationStyle(),
                        "custom") ? "-1" : "1");
            }

            // The bean keeps the derived style, and the page applies the result of copy().
            epth5Bean.navStyleConfig = st;
            navStyle = st.copy();

            mMiniPageView.resetNavigationBar();
            mMiniPageView.applyNavStyle(navStyle);
        }

        loadUrl(pageUrl);
    }

    /**
     * Requires loader, so it must run after initUri.
     */
    public void loadDefaultUrl() {
        loadPageUrl(loader.getEntryPath(epth5Bean));
    }

    /**
     * Fires only when the page has started, is a mini page and the tracer has registered the
     * event; onResume and onVisible both call it.
     */
    public void reportResume() {
        if (mHasStart && isMiniPage && pageTracer.isRegistered("OnMiniPageResume")) {
            pageTracer.dispatchMiniPageResume();
        }
    }

    @Override
    public void onVisible(boolean isVisible) {
        super.onVisible(isVisible);
        reportResume();
    }

    /**
     * 初始化{@link Epth5UriBean}
     */
    public void initUri(String uri) {
        if (epth5Bean == null)
            epth5Bean = new Epth5Bean();

        if (epth5Bean.epth5UriBean == null) {
            Epth5UriBean epth5UriBean = Epth5UriBean.parse(uri);
            if (epth5UriBean != null)
                epth5Bean.epth5UriBean = epth5UriBean;
        }

        Epth5UriBean uriBean = epth5Bean.epth5UriBean;
        if (uriBean == null)
            return;
        loader = new PluginConfig(getAppid(), epth5Bean.epth5UriBean.isDebug());
        detailRepository = new DetailRepository(
                getAppid(),
                uriBean.isDebug(),
                loader);

        detailRepository.setOnStateListener((state, iEpth5DetailBean) -> dispatchState(state, iEpth5DetailBean));
        detailRepository.setOnStatusListener(integer -> showErrorOnUi(integer));
    }

    /**
     * Resets both flags so the fresh result is treated as a first load: the loading view is shown,
     * and reloadPage loads the entry. It uses refresh instead of load.
     */
    public void refreshDetail() {
        urlLoaded = false;
        updatePending = false;
        Observable<IEpth5DetailBean> ob = createDetailRequest();
        if (ob != null) {
            subscribeResult(detailRepository.refresh(ob));
        } else {
            mMiniPageView.showLoadFailed();
        }
    }

    public PluginConfig getLoader() {
        return loader;
    }

    /**
     * just(1) only starts the chain; fetchDetail ignores the value. The store read and update
     * check run on io, and updateDetailView runs on main with isApply false.
     */
    public Observable<IEpth5DetailBean> createDetailObservable() {
        return Observable.just(1)
                .map(this::fetchDetail)
                .map(this::checkUpdate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<IEpth5DetailBean, IEpth5DetailBean>() {
                    @Override
                    public IEpth5DetailBean apply(IEpth5DetailBean obj) throws Exception {
                        updateDetailView(obj, false);
                        return obj;
                    }
                });
    }

    /**
     * Returns null when the repository gives no request; each caller then shows the failure view.
     * The response is parsed and cached by parseDetail, then applied on main with isApply true.
     */
    public Observable<IEpth5DetailBean> createDetailRequest() {
        Observable<BaseData<IEpth5DetailBean>> o = detailRepository.getDetail(useCache, epth5Bean);
        Observable<IEpth5DetailBean> r = null;
        if (o != null) {
            r = o.compose(RxSchedulers.applySchedulers())
                    .map(this::parseDetail)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(this::applyDetail);
        }
        return r;
    }

    public DetailRepository getDetailRepository() {
        return detailRepository;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public boolean getUrlLoaded() {
        return urlLoaded;
    }

    /**
     * Without a bean, this defaults to debug mode.
     */
    public boolean isDebugMode() {
        if (epth5Bean != null) {
            return epth5Bean.isDebug();
        }

        return true;
    }

    @Override
    public Epth5Bean getEpth5Bean() {
        return epth5Bean;
    }


    @Override
    public String getAppid() {
        if (epth5Bean != null) {
            return epth5Bean.getAppid();
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        if (mIsSkipBackPress) {
            mIsSkipBackPress = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void initPage() {
        mMiniPageView.applyNavStyle(navStyle);
        if (ejsBean == null) {
            mMiniPageView.showLoadFailed();
            return;
        }
        final String pageUrl = ejsBean.pageUrl;
        if (pageUrl == null) {
            mMiniPageView.showLoadFailed();
            return;
        }
        if (epth5Bean != null && (URLUtil.isNetworkUrl(pageUrl) || URLUtil.isFileUrl(pageUrl) || URLUtil.isAssetUrl(pageUrl))) {
            String url = resolvePageUrl(ejsBean.pageUrl);
            loadUrl(url);
        }
        initUri(ejsBean.pageUrl);
        // Safe to dereference here, because initUri creates epth5Bean when it is null.
        if (epth5Bean.epth5UriBean != null)
            loadDetail();
        else
            loadPlainUrl(pageUrl);
    }

    @Override
    public boolean onDestroy() {
        // Cancels pending loads so their callbacks do not touch the page after destruction.
        disposables.dispose();
        return super.onDestroy();
    }

    public void loadDetail() {
        requestDetail();
    }

    /**
     * The network request starts only after the stored detail has been emitted and shown; a failed
     * local read stops the chain in onLoadError.
     */
    public void requestDetail() {
        Disposable disposable = createDetailObservable().subscribe(new Consumer<IEpth5DetailBean>() {
            @Override
            public void accept(IEpth5DetailBean t) throws Exception {
                Observable<IEpth5DetailBean> o = createDetailRequest();
                if (o != null) {
                    subscribeResult(detailRepository.load(o));
                } else {
                    mMiniPageView.showLoadFailed();
                }
            }
        }, throwable -> {
            onLoadError(throwable);
        });
        disposables.add(disposable);
    }

    /**
     * Marks the URL loaded. When the plugin window's navigationBarLayoutFromStatusBar is "auto",
     * the view is laid out from the status bar.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
        urlLoaded = true;
        PluginJsonBean p = loader != null ? loader.getPluginJson() : null;
        if (p != null && p.getWindow() != null) {
            if (TextUtils.equals("auto", p.getWindow().getNavigationBarLayoutFromStatusBar())) {
                if (mMiniPageView != null) {
                    mMiniPageView.layoutFromStatusBar = "1";
                    mMiniPageView.applyStatusBarLayout(true);
                }
            }
        }
    }

    /**
     * 缓存小程序信息
     */
    public void cacheDetail(IEpth5DetailBean epth5Detail) {
        epth5Bean.epth5Detail = epth5Detail;
        DetailStore.save(epth5Detail, isDebugMode());
        HashMap<String, String> params = epth5Detail.getParams();
        Logger2.i("ejs", () -> "接口获取到的小程序详情:");
        Logger2.d("ejs", new DetailLogger(epth5Detail)::toString);
        if (params != null && !params.isEmpty()) {
            DetailStore.get(getAppid(), isDebugMode()).saveParams(params);
        }
    }

    /**
     * With updatePending, stored detail (isApply false) is bound and the entry page loaded, while
     * network detail (isApply true) only hides the indicators. Otherwise, the detail is stored and
     * is bound with a loading view until a URL has loaded.
     */
    public void updateDetailView(IEpth5DetailBean epth5Detail, boolean isApply) {
        if (updatePending) {
            mMiniPageView.hideLoadingView();
            mMiniPageView.hideProgress();
            if (!isApply) {
                epth5Bean.epth5Detail = epth5Detail;
                mMiniPageView.bindDetail(epth5Detail);
                loadDefaultUrl();
            }
        } else {
            epth5Bean.epth5Detail = epth5Detail;
            if (!urlLoaded) {
                mMiniPageView.showLoadingView();
                mMiniPageView.bindDetail(epth5Detail);
            }
        }
        // Runs on both the stored and the network pass, so a normal load with a non-empty appguid
        // sends the write request twice.
        if(!TextUtils.isEmpty(epth5Detail.getAppguid())){
            Map<String,String> maps = new HashMap<>();
            maps.put("method","write");
            maps.put("log",epth5Detail.getAppguid());
            maps.put("type","1");
            PluginRouter.getInstance().callByPath(AppContext.getApplication(),"dailyrecords.provider.localOperation",maps,null);
        }
    }

    /**
     * Reads plugin json once at subscribe time, and that value serves both the version check and
     * the failure handling.
     */
    public void subscribeResult(Observable<PluginResult<? extends IEpth5DetailBean>> observable) {
        final PluginJsonBean bean = loader.getPluginJson();
        Disposable disposable = observable.map(result -> checkVersion(bean, result))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(argument -> handleResult(argument), throwable -> {
                    handleFailure(bean, throwable);
                });
        disposables.add(disposable);
    }
}
