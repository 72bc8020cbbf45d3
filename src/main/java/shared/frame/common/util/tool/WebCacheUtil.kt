package shared.frame.common.util.tool

import android.webkit.CookieManager
import android.webkit.WebStorage

/** Clears what web pages stored: cookies and web storage. */
object WebCacheUtil {
    @JvmStatic
    fun clear() {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        WebStorage.getInstance().deleteAllData()
    }
}
