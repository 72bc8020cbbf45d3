/*
 * Routes a WebView's client callbacks. Resource requests go first to WebResourceInterceptor, then
 * to the delegate, then to the default WebViewClient. Every other overridden callback goes to the
 * delegate when one is set and to the default otherwise. The delegate is a mutable property, so it
 * can be swapped at any time.
 */
package app.web.chrome

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.webview.intercept.WebResourceInterceptor

/**
 * ECWebView 的 WebViewClient：资源请求先问 WebResourceInterceptor（本地缓存），
 * 其余回调转给页面设置的 delegate
 */
class CachingWebViewClient : WebViewClient() {
    var delegate: WebViewClient? = null

    /**
     * The first non-null response wins: when the interceptor answers, the delegate is never asked,
     * and the default runs only when both return null.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? =
        WebResourceInterceptor.shouldInterceptRequest(request)
            ?: delegate?.shouldInterceptRequest(view, request)
            ?: super.shouldInterceptRequest(view, request)

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        delegate?.shouldOverrideUrlLoading(view, request) ?: super.shouldOverrideUrlLoading(view, request)

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
        delegate?.shouldOverrideUrlLoading(view, url) ?: super.shouldOverrideUrlLoading(view, url)

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // For Unit callbacks the elvis right side runs only when delegate is null, because a call
        // on a present delegate yields Unit, not null; the default is skipped whenever a delegate
        // exists.
        delegate?.onPageStarted(view, url, favicon) ?: super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        delegate?.onPageFinished(view, url) ?: super.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        delegate?.onReceivedError(view, request, error) ?: super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        delegate?.onReceivedHttpError(view, request, errorResponse)
            ?: super.onReceivedHttpError(view, request, errorResponse)
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        delegate?.doUpdateVisitedHistory(view, url, isReload) ?: super.doUpdateVisitedHistory(view, url, isReload)
    }
}
