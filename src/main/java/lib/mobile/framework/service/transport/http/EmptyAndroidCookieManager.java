/*
 * Implements the platform CookieManager with no storage. Its setters and removers do nothing, its
 * queries report false or null, and any callback passed in is answered at once with false. One
 * shared instance comes from getInstance, so callers hold it like the platform manager.
 */
package lib.mobile.framework.service.transport.http;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * The cookie manager used when the platform's WebView CookieManager cannot be created (no WebView
 * installed): it keeps no cookies, accepts none and reports none.
 */
public class EmptyAndroidCookieManager extends CookieManager {
    /**
     * Created eagerly when the class loads. It holds no state, so sharing it between threads needs
     * no locking.
     */
    private static final EmptyAndroidCookieManager INSTANCE = new EmptyAndroidCookieManager();

    public static EmptyAndroidCookieManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void setAcceptCookie(boolean accept) {
    }

    @Override
    public boolean acceptCookie() {
        return false;
    }

    @Override
    public void setAcceptThirdPartyCookies(WebView webview, boolean accept) {
    }

    @Override
    public boolean acceptThirdPartyCookies(WebView webview) {
        return false;
    }

    @Override
    public void setCookie(String url, String value) {
    }

    @Override
    public void setCookie(String url, String value, ValueCallback<Boolean> callback) {
        // A caller waiting on the callback still gets an answer, and false tells it the cookie was
        // not set.
        if (callback != null) {
            callback.onReceiveValue(false);
        }
    }

    @Override
    public String getCookie(String url) {
        // null means there is no cookie for this URL, so callers must handle a null header.
        return null;
    }

    @Override
    public String getCookie(String url, boolean privateBrowsing) {
        return null;
    }

    @Override
    public void removeSessionCookie() {
    }

    @Override
    public void removeSessionCookies(ValueCallback<Boolean> callback) {
        // Reports false because there are no session cookies to remove.
        if (callback != null) {
            callback.onReceiveValue(false);
        }
    }

    @Override
    public void removeAllCookie() {
    }

    @Override
    public void removeAllCookies(ValueCallback<Boolean> callback) {
        if (callback != null) {
            callback.onReceiveValue(false);
        }
    }

    @Override
    public boolean hasCookies() {
        return false;
    }

    @Override
    public boolean hasCookies(boolean privateBrowsing) {
        return false;
    }

    @Override
    public void removeExpiredCookie() {
    }

    @Override
    public void flush() {
    }

    @Override
    protected boolean allowFileSchemeCookiesImpl() {
        return false;
    }

    @Override
    protected void setAcceptFileSchemeCookiesImpl(boolean accept) {
    }
}
