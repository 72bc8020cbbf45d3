package app.navigation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.alive.ProcessAliveManager
import app.applet.AppletLauncher
import app.applet.TemplateParamsRegistrar
import app.applet.WebAppManager
import app.common.AppContext
import app.floating.FloatingManager
import app.ui.base.BaseToolbarFragment
import app.util2.LifecycleContexts
import app.valvirio.auth.AppTypeStore
import com.quaralia.app.R
import com.quaralia.ec.api.ECAppletStorageApi
import com.quaralia.ec.view.ECWebFragment
import ec.weex.viewmodel.WeexFragment
import androidx.lifecycle.LifecycleOwner

internal open class MiniAppNavigatorImpl : MiniAppNavigator {
    override fun initWithActivity(activity: AppCompatActivity) {
        FloatingManager.attachFloatingPanel(activity)
    }

    override fun createFragment(pageUrl: String, tabGuid: String): Fragment {
        // With tabGuid "g1", pageUrl "page" is stored as "page?tabguid=g1&istab=1". The suffix
        // always starts with "?", and the fragment type is chosen from pageUrl without the suffix.
        val bundle = Bundle().apply {
            putSerializable(
                "pageUrl",
                pageUrl + (if (tabGuid.isNotEmpty()) "?tabguid=${tabGuid}&istab=1" else "")
            )
        }
        val fragment: BaseToolbarFragment = if (WebAppManager.isWeexUrl(pageUrl)) {
            WeexFragment.newInstance(bundle)
        } else {
            ECWebFragment.newInstance(bundle)
        }
        // With a tabGuid, the fragment gets a TabGuidTemplate if it accepts one, and its
        // navigation bar is hidden. Without a tabGuid, neither happens.
        if (tabGuid.isNotEmpty()) {
            fragment.applyTabGuid(tabGuid)
            fragment.pageSettingsBean.setShowNavBar(false)
        }
        return fragment
    }

    override fun destory() {}
    override fun releaseResources() {}

    override fun openH5App(lifecycleOwner: LifecycleOwner, appId: String, uriExtraData: String, isAlive: Boolean) {
        val uri = if (uriExtraData.isEmpty()) "h5://$appId" else "h5://$appId?$uriExtraData"
        openUrl(lifecycleOwner, uri, isAlive)
    }

    override fun openAppWithFallback(lifecycleOwner: LifecycleOwner, appId: String, offlinePath: String?, onlinePath: String?) {
        // offlinePath wins over onlinePath. When an offline path is given, the online path is used
        // only as the query string of the local page.
        if (offlinePath != null) {
            openLocalPage(lifecycleOwner, "h5://$appId", offlinePath, onlinePath ?: "", true)
        } else if (onlinePath != null) {
            openH5App(lifecycleOwner, appId, onlinePath, true)
        } else {
            openUrl(lifecycleOwner, "h5://$appId", true)
        }
    }

    override fun openLocalPage(lifecycleOwner: LifecycleOwner, url: String, path: String, uriExtraData: String, isAlive: Boolean) {
        val uri = if (path.startsWith("#")) {
            if (uriExtraData.isBlank())
                "$url/index.html$path"
            else
                "$url/index.html$path?$uriExtraData"
        } else {
            if (uriExtraData.isBlank())
                "$url/$path"
            else
                "$url/$path?$uriExtraData"
        }
        openUrl(lifecycleOwner, uri, isAlive)
    }

    override fun clearCache() {
        ProcessAliveManager.startIfEnabled()
    }

    override fun openAppCenter() {
        WebAppManager.init(AppContext.application)
    }

    override fun openWebUrl(lifecycleOwner: LifecycleOwner, url: String) {
        AppletLauncher(lifecycleOwner).apply {
            setHandleInternally(true)
            setPageUrl(url)
        }.launch()
    }

    override fun openAppCenterList(lifecycleOwner: LifecycleOwner, uriExtraData: String, isAlive: Boolean) {
        // The app center is addressed as a mini app whose id is appCenterTitle, with the page path
        // taken from string resources.
        openLocalPage(
            lifecycleOwner,
            "h5://$appCenterTitle",
            AppContext.application.getString(R.string.mini_appcenter_list),
            uriExtraData,
            isAlive
        )
    }

    override fun openAppCenterDetail(lifecycleOwner: LifecycleOwner, uriExtraData: String, isAlive: Boolean) {
        openLocalPage(
            lifecycleOwner,
            "h5://$appCenterTitle",
            AppContext.application.getString(R.string.mini_appcenter_detail),
            uriExtraData,
            isAlive
        )
    }

    override fun openApplication(lifecycleOwner: LifecycleOwner, pageUrl: String, params: Map<String, Any>?, applicationGuid: String) {
        // applicationguid is put after the caller's params, so it replaces any entry with that
        // key.
        val mParams = hashMapOf<String, Any>().apply {
            params?.let { putAll(it) }
            put("applicationguid", applicationGuid)
        }
        AppletLauncher(lifecycleOwner).apply {
            setHandleInternally(true)
            setPageUrl(pageUrl)
            setExtras(mParams)
        }.launch()
    }

    override fun createWebFragment(pageUrl: String, applicationguid: String): Fragment {
        val bundle = Bundle().apply {
            putSerializable("pageUrl", pageUrl)
            putSerializable("hideNbBack", true)
            putSerializable("hideNbMore", true)
        }
        val fragment = ECWebFragment.newInstance(bundle)
        fragment.pageSettingsBean.setShowNavBar(false)
        return fragment
    }

    override fun openUrl(lifecycleOwner: LifecycleOwner, url: String, isAlive: Boolean) {
        AppletLauncher(lifecycleOwner).apply {
            setHandleInternally(true)
            // isAlive is inverted: passing true turns the launcher's aliveEnabled off.
            aliveEnabled = !isAlive
            setPageUrl(url)
        }.launch()
    }

    override fun openUrlDirect(lifecycleOwner: LifecycleOwner, url: String) {
        openWebUrl(lifecycleOwner, url)
    }

    override fun registerAppletParams(entranceUrl: String, params: List<Pair<String, String>>) {
        val urlModel = WebAppManager.parseUrlModel(entranceUrl)
        // Only entrance URLs that yield a non-empty app id register a replacer, and a later call
        // for the same id replaces the earlier one.
        if (urlModel.getAppId().isNotEmpty()) {
            ECAppletStorageApi.templateFnMap[urlModel.getAppId()] = ParamsReplacer(params)
        }
    }

    override fun openAppFromIntent(lifecycleOwner: LifecycleOwner) {
        val activity = LifecycleContexts.findActivity(lifecycleOwner) ?: return
        val appIdFromIntent = activity.intent?.getStringExtra("appId") ?: return
        if (appIdFromIntent.isNotBlank()) {
            // The extra is blanked before opening, so a later call with the same activity intent
            // does not open the app again.
            activity.intent?.putExtra("appId", "")
            openAppById(lifecycleOwner, appIdFromIntent, true)
        }
    }


    /**
     * Resolved once, on first use, so later changes to AppTypeStore.isPlatformApp do not change
     * the title.
     */
    val appCenterTitle: String by lazy {
        if (AppTypeStore.isPlatformApp())
            AppContext.application.getString(R.string.mini_appcenter_public)
        else
            AppContext.application.getString(R.string.mini_appcenter)
    }

    open fun openAppById(lifecycleOwner: LifecycleOwner, appId: String, isAlive: Boolean) {
        AppletLauncher(lifecycleOwner).apply {
            setAppId(appId)
            aliveEnabled = !isAlive
        }.launch()
    }

    /**
     * Replaces every occurrence of each pair's first string with its second, in list order, so
     * later pairs also see the earlier replacements. With ("{a}","{b}") followed by ("{b}","x"),
     * "u/{a}" becomes "u/x". An empty URI is returned unchanged.
     */
    private class ParamsReplacer(private val params: List<Pair<String, String>>) : (String) -> String {
        override fun invoke(uri: String): String {
            var result = uri
            if (result.isNotEmpty()) {
                for (param in params) {
                    if (result.contains(param.first)) {
                        result = result.replace(param.first, param.second)
                    }
                }
            }
            return result
        }
    }

    override fun appendParamsAndOpen(lifecycleOwner: LifecycleOwner, url: String, params: Map<String, Any>?) {
        var finalUrl = url
        if (params != null) {
            // For url "p" and params a=1, b=2, the result is "p?a=1&b=2"; for "p?x=1" it is
            // "p?x=1&a=1&b=2". Values are inserted in string form without encoding. A non-null but
            // empty map still leaves a trailing "?".
            if (!finalUrl.contains("?")) {
                finalUrl += "?"
            }
            for (key in params.keys) {
                finalUrl = if (finalUrl.endsWith("?")) {
                    "$finalUrl$key=${params[key]}"
                } else {
                    "$finalUrl&$key=${params[key]}"
                }
            }
        }
        openWebUrl(lifecycleOwner, finalUrl)
    }

    override fun openPageWithParams(lifecycleOwner: LifecycleOwner, pageUrl: String, params: Map<String, String>?) {
        appendParamsAndOpen(lifecycleOwner, pageUrl, params)
    }

    private class TabGuidTemplate(private val tabGuid: String) : (String) -> String {
        override fun invoke(url: String): String {
            // Replaces every "{{tabguid}}" placeholder with the tab guid.
            return if (url.contains("{{tabguid}}")) {
                url.replace("{{tabguid}}", tabGuid)
            } else {
                url
            }
        }
    }

    /**
     * Fragments that are not a TemplateParamsRegistrar are left unchanged. As a member extension,
     * it can be called only with this class in scope.
     */
    fun Fragment.applyTabGuid(guid: String) {
        if (this is TemplateParamsRegistrar) {
            registerTemplateParamsFun = TabGuidTemplate(guid)
        }
    }
}
