/*
 * Service2 contract for EJS page loading. It reports load errors and finished loads, creates a
 * PageLoadHandler for each JsBridgeRequest, and exposes whether an error page or the normal
 * loading page is currently shown.
 */
package com.quaralia.ejs.service

import android.webkit.WebView
import platform.module.web.bridge.JsBridgeRequest
import app.frame.ejs.bridge.loader.PageLoadHandler
import service.api.Service2

interface IPageLoadServiceProvider : Service2 {

    fun onReceivedError(
        webView: WebView?,
        failingUrl: String?,
        error: Int,
        description: String?
    ): Boolean

    /**
     * 进行加载过程时的事件可以在此操作
     */
     fun onPageLoaded(request: JsBridgeRequest, url: String)

    fun createLoadingState(request: JsBridgeRequest): PageLoadHandler

    /**
     * 当前是否处在错误页面
     */
    val isErrorPage: Boolean

    /**
     * 当前`EJS WebView`是否正处在正常的加载页面
     */
    val isPageLoading: Boolean
}
