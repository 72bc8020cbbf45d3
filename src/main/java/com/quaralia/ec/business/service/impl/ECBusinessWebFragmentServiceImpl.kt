/*
 * For a ECWebFragment owner, provideLifecycleEventObserver appends a browser token to the WebView
 * user agent. It also watches config updates so a tab page can show the loading state, and, under
 * cookie authorization, replaces the page URL with the result of a cookie sync. It returns an
 * observer that removes the forever-observers on ON_DESTROY and logs every other event. Clients
 * come from the other methods: an OauthWebViewClient, no chrome client, and no extra settings.
 */
package com.quaralia.ec.business.service.impl

import android.webkit.WebSettings
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.quaralia.ec.core.launcher.domain.ECConfigBean
import com.quaralia.ec.serviceprovider.IECWebFragmentServiceProvider
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.platform.service.providers.ICommonInfoProvider
import app.common.ConfigStore
import app.location.WebCookieHelper
import app.web.oauth.OauthWebViewClient
import app.web.chrome2.ECWebChromeClient
import app.web.chrome2.WebHistoryClient
import service.locator.ServiceLocator
import log.core.LogFormatter
import log.config.LogTag
import app.ui.state.ViewState
import log.core.Logger2
import java.lang.ref.WeakReference

/**
 * 业务WebFragment相关的Service实现类.
 */
open class ECBusinessWebFragmentServiceImpl : IECWebFragmentServiceProvider {

    /**
     * This is looked up once, when the service is built; if it is null, the cookie branch below is
     * skipped.
     */
    private val mCommonInfoProvider: ICommonInfoProvider? =
        ServiceLocator.findService(ICommonInfoProvider::class.java)

    // 拦截页面加载，主动添加如EcLoading的操作：
    override fun provideLifecycleEventObserver(lifecycleOwner: LifecycleOwner): LifecycleEventObserver? {
        // 设置UA追加浏览器标识
        val isWebFragment = lifecycleOwner is ECWebFragment
        if (isWebFragment) {
            val settings = (lifecycleOwner as ECWebFragment).wvContainer.settings
            val userAgentString = settings.userAgentString
            // The token is appended on every call, so calling this twice for the same fragment
            // appends it twice.
            settings.userAgentString = userAgentString + " AcmeEJS/M7_4.2.3"
        }
        var observer: Observer<ECConfigBean>? = null
        var viewStateObserver: Observer<ViewState>? = null
        if (isWebFragment) {
            observer = Observer { configBean ->
                if (configBean.updateType == "nexttime") {
                    val fragment = lifecycleOwner as ECWebFragment
                    // Only a page URL that contains "istab" and is not a local file URL switches
                    // to the loading state on a "nexttime" update.
                    if (fragment.pageUrl?.contains("istab") == true
                        && fragment.pageUrl?.startsWith("file://") != true
                    ) { // 两个条件都满足时
                        // 显示ecLoading
                        fragment.viewModel.viewStateLiveData.setValue(ViewState.LOADING)
                    }
                }
            }
            val localRef = lifecycleOwner as ECWebFragment
            // observeForever is not tied to the fragment lifecycle, so the ON_DESTROY branch below
            // must remove this observer, or it outlives the fragment.
            localRef.viewModel.configLiveData.observeForever(observer)

            val oauthRestPath = ConfigStore.getString("oauth-rest-path")

            if ("cookie" == mCommonInfoProvider?.getOauthMobileAuthorize()) {
                val thisPageUrl = localRef.pageUrl
                // The sync runs only when the page URL and the configured oauth-rest-path are both
                // non-empty.
                if (!thisPageUrl.isNullOrEmpty() && oauthRestPath.isNotEmpty()) {
                    val resultRedirectUrl =
                        WebCookieHelper.syncCookies(thisPageUrl)
                    // The page URL is overwritten with the URL that the cookie sync returns.
                    localRef.pageUrl = resultRedirectUrl
                }
            }
        }
        // This closure keeps the observer locals so that it can remove the same instances on
        // destroy.
        return LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_DESTROY -> {
                    // The type check smart-casts the owner, which gives access to its viewModel.
                    if (lifecycleOwner is ECWebFragment) {
                        // observer需要判空
                        observer?.also {
                            lifecycleOwner.viewModel.configLiveData.removeObserver(it)
                        }
                        viewStateObserver?.also {
                            lifecycleOwner.viewModel.viewStateLiveData.removeObserver(it)
                        }
                    }
                }
                else -> {
                    // 打印一下log
                    Logger2.logger(LogTag.get())
                        .i(LogFormatter.format(event.name))
                }
            }
        }
    }

    // 提供WebViewClient实例
    override fun provideWebViewClient(webFragmentRef: WeakReference<ECWebFragment>): WebHistoryClient? {
        // Each call builds a new client that holds the fragment only through the weak reference.
        return OauthWebViewClient(webFragmentRef)
    }

    // 提供WebChromeClient实例
    override fun provideWebChromeClient(webFragmentRef: WeakReference<ECWebFragment>): ECWebChromeClient? {
        // No custom chrome client is supplied.
        return null
    }

    /**
     * The WebView settings are left unchanged.
     */
    override fun provideWebViewCustomSettings(settings: WebSettings) {
    }
}
