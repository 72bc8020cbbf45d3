package lib.mobile.framework.service.transport;

import lib.mobile.framework.service.transport.http.NetworkCookieManager;
import lib.mobile.framework.service.transport.http.SessionCookieHolder;

/** The state that the transport layer keeps between requests: its cookies and sessions. */
public class TransportEnvironment {

    /** Drops every cookie and session cookie, so the next request starts a new session. */
    public static void reset() {
        NetworkCookieManager.getCookieStore().removeAllCookies();
        SessionCookieHolder.clear();
        NetworkCookieManager.sync();
    }
}
