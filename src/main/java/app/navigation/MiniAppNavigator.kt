/*
 * Declares the navigation entry points the app uses: per-activity setup, opening mini apps, H5
 * pages, local pages and URLs, building embeddable page fragments, and reaching the app center
 * pages. MiniAppNavigatorImpl implements it and routes most calls through AppletLauncher.
 */
package app.navigation

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

/**
 * 小程序/公共页面导航接口。
 */
interface MiniAppNavigator {

    // —— 生命周期 ——————————————————————————————————————————————
    fun initWithActivity(activity: AppCompatActivity)
    fun destory()
    fun clearCache()
    fun releaseResources()

    // —— 小程序/H5 页面 ————————————————————————————————————————
    fun openH5App(lifecycleOwner: LifecycleOwner, appId: String, uriExtraData: String, isAlive: Boolean)
    /**
     * Callers pass whichever of offlinePath and onlinePath they have. The implementation prefers
     * offlinePath and falls back to the bare app id when both are null.
     */
    fun openAppWithFallback(lifecycleOwner: LifecycleOwner, appId: String, offlinePath: String?, onlinePath: String?)
    fun openLocalPage(lifecycleOwner: LifecycleOwner, url: String, path: String, uriExtraData: String, isAlive: Boolean)

    fun openWebUrl(lifecycleOwner: LifecycleOwner, url: String)
    fun appendParamsAndOpen(lifecycleOwner: LifecycleOwner, url: String, params: Map<String, Any>?)
    fun openPageWithParams(lifecycleOwner: LifecycleOwner, pageUrl: String, params: Map<String, String>?)
    fun openUrlDirect(lifecycleOwner: LifecycleOwner, url: String)
    /**
     * Registers URL rewrite pairs for the mini app identified by entranceUrl; the pairs are
     * applied later in list order.
     */
    fun registerAppletParams(entranceUrl: String, params: List<Pair<String, String>>)

    fun openApplication(lifecycleOwner: LifecycleOwner, pageUrl: String, params: Map<String, Any>?, applicationGuid: String)
    fun createFragment(pageUrl: String, tabGuid: String): Fragment
    fun createWebFragment(pageUrl: String, applicationguid: String): Fragment

    // —— 公共页面 ——————————————————————————————————————————————
    fun openAppCenter()
    fun openAppCenterList(lifecycleOwner: LifecycleOwner, uriExtraData: String, isAlive: Boolean)
    /**
     * isAlive defaults to true here, so Kotlin callers may omit it.
     */
    fun openAppCenterDetail(lifecycleOwner: LifecycleOwner, uriExtraData: String, isAlive: Boolean = true)

    fun openUrl(lifecycleOwner: LifecycleOwner, url: String, isAlive: Boolean)
    fun openAppFromIntent(lifecycleOwner: LifecycleOwner)

}
