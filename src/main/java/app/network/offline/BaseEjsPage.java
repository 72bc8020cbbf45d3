package app.network.offline;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebSettings;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.webview.EJSWebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.common.AppContext;
import app.download.AssetPreloader;

/**
 * Base of an EJS page shown in a web view: it loads the page url, keeps the page events that the
 * page's script registered (callbacks for navigation, pageTracer for lifecycle) and handles
 * resume, visibility, back and destroy. A page with its own page view is a mini page.
 */
public abstract class BaseEjsPage {

    /**
     * Page events that the page's script registered, each with the script function to call.
     */
    public class EventRegistry {
        private final Map<String, String> handlers = new ConcurrentHashMap<>();

        public void register(String event, String jsFunction) {
            if (!TextUtils.isEmpty(event) && !TextUtils.isEmpty(jsFunction)) {
                handlers.put(event, jsFunction);
            }
        }

        public boolean isRegistered(String event) {
            return event != null && handlers.containsKey(event);
        }

        public void dispatch(String event) {
            String fn = event == null ? null : handlers.get(event);
            if (fn != null && webView != null) {
                webView.evaluateJavascript(fn + "()", null);
            }
        }

        public void onClickBack() {
            dispatch("OnClickBack");
        }

        public void dispatchMiniPageResume() {
            dispatch("OnMiniPageResume");
        }

        public void dispatchPageCreated() {
            dispatch("OnPageCreated");
        }
    }

    private static volatile String defaultUserAgent;

    public final Object pageView;
    public EJSBean ejsBean;
    public EJSWebView webView;
    public final EventRegistry callbacks = new EventRegistry();
    public final EventRegistry pageTracer = new EventRegistry();
    public boolean mHasStart;
    public boolean isMiniPage;
    public boolean isPageCreated;
    public boolean mIsSkipBackPress;
    private boolean mPageCreatedReported;

    public BaseEjsPage(Object pageView, EJSBean ejsBean, EJSWebView webView) {
        this.pageView = pageView;
        this.ejsBean = ejsBean;
        this.webView = webView;
        this.isMiniPage = pageView != null;
    }

    /** Loads the page: called once the page view is ready. */
    public abstract void initPage();

    public void onResume() {
        mHasStart = true;
        reportPageCreated();
    }

    public void onVisible(boolean isVisible) {
        if (isVisible) {
            mHasStart = true;
            reportPageCreated();
        }
    }

    /** The page finished its first load. */
    public void onPageFinished() {
        if (!isPageCreated) {
            isPageCreated = true;
            reportPageCreated();
        }
    }

    public void reportPageCreated() {
        if (!mPageCreatedReported && mHasStart && isPageCreated && pageTracer.isRegistered("OnPageCreated")) {
            mPageCreatedReported = true;
            pageTracer.dispatchPageCreated();
        }
    }

    /** Back goes to the page's OnClickBack handler, else back in the web history, else closes. */
    public void onBackPressed() {
        if (callbacks.isRegistered("OnClickBack")) {
            callbacks.onClickBack();
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (webView != null && webView.getContext() instanceof Activity) {
            ((Activity) webView.getContext()).finish();
        }
    }

    /** Releases the web view; false when there was none. */
    public boolean onDestroy() {
        if (webView == null) {
            return false;
        }
        webView.stopLoading();
        webView.destroy();
        webView = null;
        return true;
    }

    /** Network, file and asset urls stay as they are; a bare path is taken from the app's assets. */
    public String resolvePageUrl(String url) {
        if (url == null) {
            return null;
        }
        String u = url.replace("\uFEFF", "").trim();
        if (URLUtil.isNetworkUrl(u) || URLUtil.isFileUrl(u) || URLUtil.isAssetUrl(u) || u.contains("://")) {
            return u;
        }
        return "file:///android_asset/" + (u.startsWith("/") ? u.substring(1) : u);
    }

    public void loadPlainUrl(String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(resolvePageUrl(url));
        }
    }

    /** Warms up what every page needs: the default user agent (slow on first use). */
    public static void preloadBaseInfo() {
        if (defaultUserAgent == null) {
            Context context = AppContext.getApplication();
            defaultUserAgent = WebSettings.getDefaultUserAgent(context);
        }
    }

    /** Indexes the offline page assets. */
    public static void preloadPageInfo() {
        AssetPreloader.INSTANCE.preload("framework");
    }
}
