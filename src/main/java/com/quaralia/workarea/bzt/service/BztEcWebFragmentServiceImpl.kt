/*
 * Customizes the shared web fragment for this work area. It lets media play without a user gesture
 * and supplies its own view and chrome clients. It also builds a lifecycle observer. When the
 * owner is an ECWebFragment, building that observer also does three things at once: it appends a
 * token to the user agent, registers a forever config observer and may rewrite the page URL
 * through the cookie helper. All of this happens before the returned observer receives any event.
 * That observer hides the toolbar on create inside BztEcWebActivity and unregisters the config
 * observer on destroy.
 */
package com.quaralia.workarea.bzt.service

import android.view.View
import android.webkit.WebSettings

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.quaralia.ec.business.service.impl.ECBusinessWebFragmentServiceImpl
import com.quaralia.ec.core.launcher.domain.ECConfigBean
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.workarea.bzt.features.zaojia.BztEcWebActivity
import com.quaralia.workarea.bzt.widget.BztWebChromeClient
import com.quaralia.workarea.bzt.widget.BztWebViewClient

import java.lang.ref.WeakReference

import service.locator.ServiceLocator
import log.core.LogConstants
import log.core.LogFormatter
import app.common.ConfigStore
import app.ui.state.ViewState
import app.location.WebCookieHelper
import app.web.chrome2.ECWebChromeClient
import app.web.chrome2.WebHistoryClient
import log.tree.Logger

class BztEcWebFragmentServiceImpl : ECBusinessWebFragmentServiceImpl() {

    /**
     * The base settings are applied first, so this override only adds to them; with the gesture
     * flag off, pages can start audio or video without a tap.
     */
    override fun provideWebViewCustomSettings(settings: WebSettings) {
        super.provideWebViewCustomSettings(settings)
        settings.mediaPlaybackRequiresUserGesture = false
    }

    /**
     * Both clients receive only the weak reference, so they do not keep the fragment alive on
     * their own.
     */
    override fun provideWebViewClient(webFragmentRef: WeakReference<ECWebFragment>): WebHistoryClient? {
        return BztWebViewClient(webFragmentRef)
    }

    override fun provideWebChromeClient(webFragmentRef: WeakReference<ECWebFragment>): ECWebChromeClient? {
        return BztWebChromeClient(webFragmentRef)
    }

    /**
     * The setup below runs at once when this is called, not on a lifecycle event; only the
     * returned observer reacts to events.
     */
    override fun provideLifecycleEventObserver(lifecycleOwner: LifecycleOwner): LifecycleEventObserver? {
        if (lifecycleOwner is ECWebFragment) {
            val webView = lifecycleOwner.wvContainer
            webView.settings.apply {
                // Appends to the current user agent instead of replacing it, keeping whatever the
                // base class or WebView already set.
                userAgentString = "$userAgentString EpointEJS/M7_4.2.3"
            }
        }
        // A "nexttime" config update on a tab page that is not a local file switches the view back to loading
        val configEntry = if (lifecycleOwner is ECWebFragment) {
            Observer<ECConfigBean> { bean ->
                if (bean.updateType == "nexttime") {
                    val url = lifecycleOwner.pageUrl
                    if (url?.contains("istab") == true) {
                        val targetUrl = lifecycleOwner.pageUrl
                        if (targetUrl == null || !targetUrl.startsWith("file://")) {
                            lifecycleOwner.viewModel.viewStateLiveData.value = ViewState.LOADING
                        }
                    }
                }
            }.also {
                lifecycleOwner.viewModel.configLiveData.observeForever(it)
            }
        } else {
            null
        }
        var observer: Observer<ViewState>? = null
        if (lifecycleOwner is ECWebFragment) {
            val syncCookieUrl = ConfigStore.getString("oauth-rest-path")
            val commonInfoProvider =
                ServiceLocator.findService(ICommonInfoProvider::class.java)
            // In cookie authorization mode the page URL is passed through the cookie helper
            if ("cookie" == commonInfoProvider?.oauthMobileAuthorize) {
                // The URL is rewritten only when the page URL and the oauth-rest-path config value
                // are both non-empty, and only once, while the observer is being built.
                if (!lifecycleOwner.pageUrl.isNullOrEmpty() && syncCookieUrl.isNotEmpty()) {
                    lifecycleOwner.pageUrl = WebCookieHelper.syncCookies(lifecycleOwner.pageUrl)
                }
            }
        }
        return LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    val fragment = lifecycleOwner as? ECWebFragment
                    // Only fragments hosted in BztEcWebActivity lose their toolbar; fragments in
                    // other activities keep it.
                    if (fragment != null && fragment.activity is BztEcWebActivity) {
                        fragment.toolbarBinding.toolbarLayout.visibility = View.GONE
                    }
                }

                Lifecycle.Event.ON_DESTROY -> {
                    if (lifecycleOwner is ECWebFragment) {
                        // Removing the config observer here is the only place the observeForever
                        // registration made above is undone.
                        configEntry?.let {
                            lifecycleOwner.viewModel.configLiveData.removeObserver(it)
                        }
                        observer?.let {
                            lifecycleOwner.viewModel.viewStateLiveData.removeObserver(it)
                        }
                    }
                }

                else -> Logger.tag(LogConstants.tag()).log(LogFormatter.format(event.name))
            }
        }
    }

}
