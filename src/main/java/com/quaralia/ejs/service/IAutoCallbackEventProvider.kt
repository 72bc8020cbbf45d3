package com.quaralia.ejs.service

import service.api.Service2
import com.quaralia.ejs.view.webview.EJSWebView

/**
 * 通用平台对WebView的方法调用请求的拦截器
 */
interface IAutoCallbackEventProvider : Service2 {

    /**
     * 处理插件操作之前进行拦截，用来实现自动为返回值附加一些数据
     * @param api Api方法名称
     * @param webView webView WebView
     * @param params Map 调用方法时传递的参数的Map
     * @return 返回 true 如果 API 调用被拦截并要求在此方法内回调JS方法；返回false：API未被拦截，由默认流程处理，回调方法由插件逻辑帮助回调。
     */
    fun interceptCallJS(api: String, webView: EJSWebView, params: Map<String, Any?>):Boolean

}
