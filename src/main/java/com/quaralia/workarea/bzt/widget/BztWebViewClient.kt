/*
 * Changes OauthWebViewClient only in how SSL certificate errors are handled.
 */
package com.quaralia.workarea.bzt.widget

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import com.quaralia.ec.view.ECWebFragment
import app.web.oauth.OauthWebViewClient
import java.lang.ref.WeakReference

open class BztWebViewClient(private val fragmentRef: WeakReference<ECWebFragment>) : OauthWebViewClient(fragmentRef) {

    // 证书校验失败时不继续加载
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, e: SslError?) {
        // super is not called, so the parent's SSL error handling never runs.
        handler?.cancel()
    }

}
