/*
 * Picks where the app goes for login and the user center, based on whether it is a platform app
 * and on feature flags read through AppConfigReader. Three lazy flags are computed on first read
 * and then stay fixed for this instance. canJumpToPage and jumpToPage both lead into onPageBack,
 * which chooses the login destination. isPageJumping and isPageReady combine the platform check
 * with those flags.
 */
package com.quaralia.valvirio.service.impl

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.quaralia.app.R
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.valvirio.service.provider.IWplPageJumpServiceProvider
import app.common.AppContext
import service.locator.ServiceLocator
import app.valvirio.auth.AppTypeStore
import app.util2.AppConfigReader
import app.util2.PageJumper

open class WplPageJumpServiceImpl : IWplPageJumpServiceProvider {
    private val commonInfoProvider: ICommonInfoProvider =
        ServiceLocator.getService(ICommonInfoProvider::class.java)

    /**
     * True only for a non-platform app with "use_internal_weex_login" enabled, and cached after
     * its first read.
     */
    private val internalWeexLogin by lazy {
        !AppTypeStore.isPlatformApp()
                && AppConfigReader.isFeatureEnabled("use_internal_weex_login")
    }

    /**
     * The flag is inverted here: this is true for a platform app when "use_local_h5_login" is not
     * enabled.
     */
    private val localH5Login by lazy {
        AppTypeStore.isPlatformApp()
                && !AppConfigReader.isFeatureEnabled("use_local_h5_login")
    }

    private val internalWeexUserCenter by lazy {
        !AppTypeStore.isPlatformApp()
                && AppConfigReader.isFeatureEnabled("use_internal_weex_usercenter")
    }

    /**
     * 平台应用未登录时跳转到登录页并返回true
     */
    override fun canJumpToPage(
        lifecycleOwner: LifecycleOwner
    ): Boolean {
        // Returning true means the login page has already been opened. A logged-in user or a
        // non-platform app gets false and no navigation.
        if (
            AppTypeStore.isPlatformApp() && !commonInfoProvider.isLogin
        ) {
            onPageBack(lifecycleOwner)
            return true
        }
        return false
    }

    override fun jumpToPage(
        lifecycleOwner: LifecycleOwner
    ) {
        onPageBack(lifecycleOwner)
    }

    override fun jumpToUrl(lifecycleOwner: LifecycleOwner, url: String) {
        PageJumper.openUrlDirect(lifecycleOwner, url)
    }

    override fun onPageBack(lifecycleOwner: LifecycleOwner) {
        // The routed public login activity comes first. Because localH5Login needs a platform app
        // and internalWeexLogin needs a non-platform app, both can never be true at once.
        if (isLocalH5LoginEnabled()) {
            PageRouter.getsInstance().build("/activity/publiclogin").navigation()
        } else {
            PageJumper.openPlainPage(
                lifecycleOwner, if (isInternalWeexLogin()) AppContext.application.getString(R.string.mini_login_internal) else AppContext.application.getString(
                    R.string.mini_login))
        }
    }

    override fun getFragment(): Fragment {
        return PageJumper.getFragment("h5://${AppContext.application.getString(R.string.mini_usercenter)}?sidebar=1")
    }

    override fun isPageJumping(): Boolean {
        // Every platform app gets true, whatever the flags say.
        return AppTypeStore.isPlatformApp() || isInternalWeexLogin()
    }

    override fun isPageReady(): Boolean {
        return AppTypeStore.isPlatformApp() || isInternalWeexUserCenter()
    }

    fun isLocalH5LoginEnabled(): Boolean {
        return localH5Login
    }

    fun isInternalWeexLogin(): Boolean {
        return internalWeexLogin
    }

    fun isInternalWeexUserCenter(): Boolean {
        return internalWeexUserCenter
    }
}
