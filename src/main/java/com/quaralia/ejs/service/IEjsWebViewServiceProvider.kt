/*
 * Service2 contract returning a Boolean decision for a URL loading in an EJSWebView.
 */
package com.quaralia.ejs.service

import service.api.Service2
import com.quaralia.ejs.view.webview.EJSWebView

interface IEjsWebViewServiceProvider : Service2 {
    fun handleUrlLoading(
        epjsWebView: EJSWebView,
        url: String
    ): Boolean


}
