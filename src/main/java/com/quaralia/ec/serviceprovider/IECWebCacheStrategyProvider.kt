package com.quaralia.ec.serviceprovider

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.service.provider.ServiceProvider

/**
 * Two switch-and-intercept pairs: one takes a WebResourceRequest, the other a String url. Each
 * shouldInterceptCustomRequest goes with the interceptRequest of the same parameter type. A null
 * response means the default loading is used.
 */
interface IECWebCacheStrategyProvider : ServiceProvider {
    /**
     * 提供自定义WebResourceRequest缓存拦截开关
     *
     * @param view  WebView
     * @param request WebResourceRequest
     */
    fun shouldInterceptCustomRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean

    /**
     * WebResourceRequest 自定义的拦截缓存
     *
     * @param view WebView
     * @param request WebResourceRequest
     */
    fun interceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse?

    /**
     * 提供自定义String url缓存拦截开关
     *
     * @param view  WebView
     * @param url url
     */
    fun shouldInterceptCustomRequest(
        view: WebView?,
        url: String?
    ): Boolean

    /**
     * String url 自定义的拦截缓存
     *
     * @param view (WebView) 处理请求的 WebView
     * @param url （String）要拦截的 URL
     * @return 返回一个 WebResourceResponse 对象作为响应，或返回 null 表示使用默认的资源加载方式
     */
    fun interceptRequest(
        view: WebView?,
        url: String?
    ): WebResourceResponse?
}
