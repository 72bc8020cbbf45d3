/*
 * Forwards WebView intercept calls to an optional WebResourceHandler; when no handler is set, both
 * methods return null.
 */
package app.webview.intercept

import android.annotation.SuppressLint
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

object WebResourceInterceptor {

    @SuppressLint("StaticFieldLeak")
    private var handler: WebResourceHandler? = null

    fun shouldInterceptRequest(request: WebResourceRequest?): WebResourceResponse? {
        return handler?.interceptRequest(request)
    }

    fun shouldInterceptUrl(url: String?): WebResourceResponse? {
        return handler?.interceptUrl(url)
    }

}
