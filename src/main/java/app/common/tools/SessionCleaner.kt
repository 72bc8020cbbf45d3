package app.common.tools

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebStorage

/**
 * Ends what web pages remember of the signed-out user: their cookies and web storage.
 */
object SessionCleaner {
    @JvmStatic
    fun clear(context: Context) {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        WebStorage.getInstance().deleteAllData()
    }
}
