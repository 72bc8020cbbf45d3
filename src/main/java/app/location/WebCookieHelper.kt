/*
 * Puts JSESSIONID and sid cookies built from the session token into the WebView cookie store, but
 * only when authorization runs in "cookie" mode and the URL is on the configured OAuth server. For
 * URLs containing "authorize", it also returns a rewritten URL that carries the same id as a path
 * parameter and as a query parameter. Callers load the returned URL.
 */
package app.location

import android.net.Uri
import android.text.TextUtils
import android.webkit.CookieManager
import app.common.ConfigStore
import com.quaralia.platform.service.providers.ICommonInfoProvider
import service.locator.ServiceLocator

object WebCookieHelper {
    /**
     * Resolved once, when the object is first initialised.
     */
    private val commonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)
    /**
     * Hold the most recent cookie strings; each sync overwrites them before they are used.
     */
    private var jsessionCookie: String = ""
    private var sidCookie: String = ""

    fun syncCookies(url: String?): String? {
        // A null URL is returned unchanged as null.
        var url = url ?: return url
        if (url.isNotEmpty() && !TextUtils.isEmpty(url)) {
            if (TextUtils.equals("cookie", commonInfoProvider.getOauthMobileAuthorize()) && isOauthServerUrl(url)) {
                val jsessionid = commonInfoProvider.token.optString(
                    "jsessionid"
                )
                val cookieManager = CookieManager.getInstance()
                cookieManager.setAcceptCookie(true)
                // The path is normalised to start and end with "/", so "oauth" becomes "/oauth/";
                // when the path is empty, the cookies carry no Path attribute.
                var oauthRestPath = ConfigStore.getString("oauth-rest-path")
                if (oauthRestPath.isEmpty()) {
                    jsessionCookie = "JSESSIONID=$jsessionid"
                    sidCookie = "sid=$jsessionid"
                } else {
                    if (!oauthRestPath.startsWith("/")) oauthRestPath = "/$oauthRestPath"
                    if (!oauthRestPath.endsWith("/")) oauthRestPath = "$oauthRestPath/"
                    jsessionCookie = "JSESSIONID=$jsessionid;Path=$oauthRestPath"
                    sidCookie = "sid=$jsessionid;Path=$oauthRestPath"
                }
                // Both cookies are stored for the target URL, and flush writes them to persistent
                // storage before the page loads.
                cookieManager.setCookie(url, jsessionCookie)
                cookieManager.setCookie(url, sidCookie)
                cookieManager.flush()
                // 授权链接中附带 jsessionid 与 sid
                if (url.contains("authorize")) {
                    val queryStart = url.indexOf('?')
                    val pathEnd = if (queryStart < 0) url.length else queryStart
                    val at = url.lastIndexOf("authorize", pathEnd - "authorize".length)
                    if (at >= 0) {
                        val end = at + "authorize".length
                        url = url.substring(0, end) + ";jsessionid=$jsessionid" + url.substring(end) +
                            (if (queryStart < 0) "?sid=" else "&sid=") + jsessionid
                    }
                }
            }
        }
        return url
    }

    /**
     * Compares the host case-insensitively and the scheme as well; the port is not compared, and
     * an empty configured host never matches.
     */
    private fun isOauthServerUrl(url: String): Boolean {
        val base = Uri.parse(ConfigStore.getString("oauth-rest-url"))
        val target = Uri.parse(url)
        val host = base.host
        return !host.isNullOrEmpty()
            && host.equals(target.host, ignoreCase = true)
            && base.scheme.equals(target.scheme, ignoreCase = true)
    }
}
