/*
 * Answers every request and URL with null, so no response is ever substituted.
 */
package app.webview.intercept

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

class WebResourceHandler {

    fun interceptRequest(request: WebResourceRequest?): WebResourceResponse? {
        return null
    }

    fun interceptUrl(url: String?): WebResourceResponse? {
        return null
    }

}
