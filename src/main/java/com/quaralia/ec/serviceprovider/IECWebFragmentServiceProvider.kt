package com.quaralia.ec.serviceprovider

import android.webkit.WebSettings
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.service.provider.ServiceProvider
import app.web.chrome2.ECWebChromeClient
import app.web.chrome2.WebHistoryClient
import com.quaralia.ec.view.ECWebFragment
import java.lang.ref.WeakReference

/**
 * 1. 提供生命周期事件providers
 * 2. 提供WebChromeClient拦截
 * 3. 提供WebViewClient拦截
 * 4. 提供webview custom setting
 */
interface IECWebFragmentServiceProvider : ServiceProvider {

    /**
     * 自定义 WebViewClient
     *
     * @param fragmentRef webview fragment 弱引用
     */
    fun provideWebViewClient(fragmentRef: WeakReference<ECWebFragment>): WebHistoryClient?

    /**
     * 自定义 WebChromeClient
     *
     * @param fragmentWeak webview fragment 弱引用
     */
    fun provideWebChromeClient(fragmentWeak: WeakReference<ECWebFragment>): ECWebChromeClient?

    /**
     * 自定义的 WebViewSetting 设置，如对某些bug的重写设置
     */
    fun provideWebViewCustomSettings(webSettings: WebSettings)

    /**
     * 生命周期监听，用户可以根据自行处理
     */
    fun provideLifecycleEventObserver(host: LifecycleOwner): LifecycleEventObserver?

}
