package lib.mobile.framework.service.transport.http;

import android.content.Context;

import l.b.b.b.e.q.cookie.CookieStore;
import l.b.b.b.e.q.cookie.CookieSyncHolder;

/**
 * The transport layer's cookie access: cookies go to the shared CookieStore, and a sync writes
 * them through to the WebView once a context has set up the sync manager.
 */
public class NetworkCookieManager {
    private static volatile boolean syncReady;

    public static CookieStore getCookieStore() {
        return CookieStore.getInstance();
    }

    public static void setCookie(String url, String value, Context context) {
        if (!syncReady && context != null) {
            synchronized (NetworkCookieManager.class) {
                if (!syncReady) {
                    CookieSyncHolder.initWithContext(context);
                    syncReady = true;
                }
            }
        }
        getCookieStore().setCookie(url, value);
    }

    /** Without a context seen yet there is no sync manager, and the cookies stay in the store. */
    public static void sync() {
        if (syncReady) {
            CookieSyncHolder.getSyncInstance().sync();
        }
    }
}
