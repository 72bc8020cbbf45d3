/*
 * Declares a Service2 contract for WebChromeClient events: file chooser requests, permission
 * requests, and JavaScript alerts and confirms. Each returns a Boolean to its caller, and the file
 * chooser also receives a PageLoadHandler.
 */
package com.quaralia.ejs.service

import android.net.Uri
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.frame.ejs.bridge.loader.PageLoadHandler
import service.api.Service2

interface IEJSWebChromeClientServiceProvider : Service2 {

    fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?,
        callback: PageLoadHandler?
    ): Boolean

    fun handlePermissionRequest(request: PermissionRequest): Boolean

    fun handleJsAlert(result: JsResult): Boolean

    fun handleJsConfirm(result: JsResult): Boolean

}
