/*
 * Declares a Service2 contract for WebView client events: SSL errors, URL loading overrides, and
 * URL interception or handling. Four of its five methods return a Boolean decision to the caller.
 */
package com.quaralia.ejs

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import service.api.Service2

interface IWebClientService : Service2 {

    fun onReceivedSslError(webview: WebView, sslErrorHandler: SslErrorHandler, sslError: SslError)

    fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean

    fun shouldHandleSslError(view: WebView, handler: SslErrorHandler, error: SslError): Boolean

    fun shouldInterceptUrl(url: String?): Boolean

    fun handleUrl(view: WebView, url: String): Boolean




}
