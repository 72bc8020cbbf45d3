/*
 * Turns notices, QR code results, scheme URLs, route paths, Activity class names and entrance
 * configurations into the right kind of launch. Most web and page openings go to a single
 * delegator navigator, fetched from the service locator when the object is first initialised.
 * Route paths become PageRouter postcards, and scheme URLs become ACTION_VIEW intents.
 * routeToTarget is the central dispatcher, which openEntranceWithParams feeds for native
 * entrances. openSchemeUrl may first run an asynchronous auth-code fetch before it builds the
 * final URL. Apart from writing the latest notice string into NoticeManager2, the object keeps no
 * mutable state of its own.
 */
package app.util2

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.webkit.URLUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.quaralia.app.R
import com.quaralia.app.bean.ApplicationBean
import com.quaralia.app.bean.Entrance
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.pagerouter.core.Postcard
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.valvirio.features.auth.bean.WplAuthResultBean
import com.quaralia.valvirio.service.provider.IWplDelegatorServiceProvider
import com.quaralia.valvirio.service.provider.IWplPageJumpServiceProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.applet.WebAppManager
import app.core.callback.ResponseCallback
import app.common.AppContext
import platform.core.base.common.ui.ToastUtil
import app.navigation.MiniAppNavigator
import app.frame.ejs.route.RouteInterceptor
import app.valvirio.auth.AuthManager
import app.valvirio.auth.NoticeManager2
import service.locator.ServiceLocator
import util.UserSession
import lib.core.app.util.helper.AvatarUtil

/**
 * 页面跳转工具类
 *
 * 封装各种页面跳转场景
 */
object PageJumper {
    /**
     * Resolved once, on first access to the object; every delegated call here uses this same
     * instance, and getDelegatorService hands it out to callers.
     */
    private val delegatorService: MiniAppNavigator = ServiceLocator.getService(IWplDelegatorServiceProvider::class.java).getDelegator()
    /**
     * Used by handleQrCodeResult for plugin checks; buildAuthParams looks the provider up again
     * instead of reading this field.
     */
    private val commonInfoProvider: ICommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)

    /**
     * 打开应用
     *
     * @param lifecycleOwner 宿主
     * @param appId 应用ID
     * @param fallbackUrl 兜底URL
     * @param fallbackParams 兜底参数
     */
    fun openApp(lifecycleOwner: LifecycleOwner, appId: String, fallbackUrl: String? = null, fallbackParams: String? = null) {
        // Forwards all four arguments unchanged; the fallback values stay null when the caller
        // omits them.
        delegatorService.openAppWithFallback(lifecycleOwner, appId, fallbackUrl, fallbackParams)
    }

    /**
     * 处理通知消息跳转
     *
     * @param lifecycleOwner 宿主
     * @param noticeStr 通知URL
     * @param noticeTarget Android类名
     * @param noticeTag 标记（如 "custom"）
     * @param noticeParamArray 附加参数数组
     */
    fun handleNotice(lifecycleOwner: LifecycleOwner, noticeStr: String?, noticeTarget: String?, noticeTag: String?, noticeParamArray: JsonArray?) {
        // Returns early when there is neither a URL nor a class name, so in that case the stored
        // notice string is left untouched.
        if (noticeStr.isNullOrEmpty() && noticeTarget.isNullOrEmpty()) return

        // Stored before dispatch, and set to null when only a target class is given; it is
        // recorded even when no branch below ends up opening anything.
        NoticeManager2.noticeStr = noticeStr

        // The order of checks decides the outcome: an H5 URL or the custom tag wins over
        // noticeTarget, a class name comes next, and a valid plain URL is the last resort; a
        // string matching none of them is dropped with no message.
        if (!noticeStr.isNullOrEmpty()) {
            if (WebAppManager.isH5Url(noticeStr)) {
                // H5 URL：跳转统一入口
                delegatorService.openWebUrl(lifecycleOwner, noticeStr)
            } else if (TextUtils.equals("custom", noticeTag)) {
                // 自定义标记：直接打开
                delegatorService.openWebUrl(lifecycleOwner, noticeStr)
            } else if (!TextUtils.isEmpty(noticeTarget)) {
                // 有目标类名：反射启动Activity
                try {
                    // Loads the Activity by fully qualified name; only ClassNotFoundException is
                    // caught here, so any other exception from the launch reaches the caller.
                    val cls = Class.forName(noticeTarget)
                    val intent = Intent(AppContext.application, cls)
                    // Marks the launch as coming from a notice, with the string value 1.
                    intent.putExtra("noticeTag", "1")
                    // Each element is read as an object with string members name and value, e.g.
                    // {"name":"id","value":"42"} becomes extra id=42; a later entry with the same
                    // name overwrites an earlier one.
                    noticeParamArray?.forEach { element ->
                        val obj = element.asJsonObject
                        intent.putExtra(obj["name"].asString, obj["value"].asString)
                    }
                    // Needed because the launch uses the Application context, which has no task of
                    // its own.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    AppContext.application.startActivity(intent)
                } catch (e: ClassNotFoundException) {
                    e.printStackTrace()
                }
            } else if (URLUtil.isValidUrl(noticeStr)) {
                delegatorService.openWebUrl(lifecycleOwner, noticeStr)
            }
        } else {
            // 无URL，仅有类名：反射启动Activity
            try {
                // Same launch as the class-name branch above, reached when only noticeTarget is
                // set; keep the extras of both launches in step.
                val cls = Class.forName(noticeTarget)
                val intent = Intent(AppContext.application, cls)
                intent.putExtra("noticeTag", "1")
                noticeParamArray?.forEach { element ->
                    val obj = element.asJsonObject
                    intent.putExtra(obj["name"].asString, obj["value"].asString)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                AppContext.application.startActivity(intent)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 打开 Scheme URL
     *
     * @param context Context
     * @param schemeUrl Scheme URL
     * @param data 附加数据，支持 appkey（应用GUID）
     */
    fun openSchemeUrl(context: Context, schemeUrl: String, data: Map<String, Any>?) {
        // The app GUID comes only from a String value under appkey; a missing key or a value of
        // another type gives an empty GUID, which skips authorization.
        val appGuid = if (data?.containsKey("appkey") == true && data["appkey"] is String) {
            data["appkey"].toString()
        } else ""
        // With a GUID, the scheme opens only after an auth code arrives asynchronously; without
        // one, it opens at once with data as given.
        if (!TextUtils.isEmpty(appGuid)) {
            val securityService = ServiceLocator.getService(IWplPageJumpServiceProvider::class.java)
            // True when the login page was opened instead (see WplPageJumpServiceImpl): stop here.
            if (securityService.canJumpToPage(ProcessLifecycleOwner.get())) return
            // 获取授权码后跳转
            fetchAuthCode(appGuid, true) { authCode ->
                val params = buildAuthParams(schemeUrl, authCode, data)
                // The merged map holds authcode, an optional userguid and every entry of data, so
                // appkey itself is also appended to the URL; a data key named authcode would
                // replace the fetched code.
                openSchemeWithParams(schemeUrl, params)
            }
        } else {
            // data may be null, in which case the scheme URL opens unchanged.
            openSchemeWithParams(schemeUrl, data)
        }
    }

    /**
     * 处理扫码结果
     *
     * @param lifecycleOwner 宿主
     * @param result 扫码结果字符串
     */
    fun handleQrCodeResult(lifecycleOwner: LifecycleOwner, result: String) {
        // A blank result shows an error toast and stops before any parsing.
        if (result.isBlank()) {
            ToastUtil.show(AppContext.application.getString(R.string.wpl_recognize_qrcode_error))
            return
        }
        val uri = Uri.parse(result)
        // Special case for hierarchical H5 URLs: an authority ending in .debug together with the
        // query type=card opens the page through the plugin router. The whole authority is
        // compared, so adding a port after the .debug host stops the match.
        if (WebAppManager.isH5Url(result) && uri.isHierarchical) {
            val host = uri.authority
            if (host != null && host.endsWith(".debug") && "card" == uri.getQueryParameter("type")) {
                val params = HashMap<String, String>()
                params["pageurl"] = result
                // Only failures are surfaced, as a toast with the returned message; the success
                // callback does nothing.
                PluginRouter.getInstance().callByPath(
                    getContext(lifecycleOwner),
                    "ejs.provider.openNewPage",
                    params,
                    object : ResponseCallback<JsonObject> {
                        override fun onFailure(errorCode: Int, msg: String?, data: JsonObject?) {
                            ToastUtil.show(msg)
                        }

                        override fun onResponse(data: JsonObject?) {}
                    })
                // Returning here skips the login-plugin and direct-open handling below.
                return
            }
        }

        // When IM auth is on or the named plugin is enabled, the result is first offered to a
        // login plugin as a goOtherClientLogin call.
        if (UserSession.getInstance().isCCIMAuth || commonInfoProvider.pluginEnable("rongy")) {
            val params = HashMap<String, String>()
            params["method"] = "goOtherClientLogin"
            params["qrcoderesult"] = result
            // Prefers the session's IM plugin name. An empty name falls back to the fixed plugin
            // name only when that plugin is enabled; otherwise null is passed as the plugin.
            val loginPlugin = UserSession.getInstance().imPluginName.ifEmpty { null } ?: if (commonInfoProvider.pluginEnable("rongy")) "rongy" else null
            PluginRouter.getInstance().callWithParam(
                getContext(lifecycleOwner),
                loginPlugin,
                "provider",
                "openNewPage",
                params,
                object : ResponseCallback<JsonObject> {
                    override fun onFailure(errorCode: Int, msg: String?, data: JsonObject?) {
                        // If the plugin call fails, the raw result is opened directly, through the
                        // same delegator the else branch uses.
                        getDelegatorService().openUrlDirect(lifecycleOwner, result)
                    }

                    override fun onResponse(data: JsonObject?) {}
                })
        } else {
            delegatorService.openUrlDirect(lifecycleOwner, result)
        }
    }

    /**
     * 打开外部 Scheme URL（不附加参数）
     *
     * @param context Context，为空时使用 Application
     * @param schemeUrl Scheme URL
     */
    fun openExternalScheme(context: Context?, schemeUrl: String) {
        // A plain ACTION_VIEW intent; no query parameters are added at this point.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl))
        // Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. A null
        // context is replaced by the Application below, so it gets the flag too.
        if (context == null || context is Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Checks for a handling Activity first, so an unknown scheme shows a warning toast instead
        // of throwing ActivityNotFoundException.
        if (canResolveIntent(intent)) {
            (context ?: AppContext.application).startActivity(intent)
        } else {
            ToastUtil.show(AppContext.application.getString(R.string.wpl_warn_app_not_exist))
        }
    }

    /**
     * 打开 Scheme URL（不附加参数）
     *
     * @param schemeUrl Scheme URL
     */
    fun openScheme(schemeUrl: String) {
        // Always launches through the Application context, with NEW_TASK set.
        openExternalScheme(null, schemeUrl)
    }

    /**
     * 打开带参数的 Scheme URL
     *
     * @param schemeUrl 基础 Scheme URL
     * @param params 附加参数 Map
     */
    fun openSchemeWithParams(schemeUrl: String, params: Map<String, Any>?) {
        var fullUrl = schemeUrl
        // 构建查询参数
        if (params != null) {
            fullUrl += if (fullUrl.contains("?")) "" else "?"
            for (key in params.keys) {
                fullUrl += if (fullUrl.endsWith("?")) {
                    "$key=${params[key]}"
                } else {
                    "&$key=${params[key]}"
                }
            }
        }
        openScheme(fullUrl)
    }

    /**
     * 直接打开 URL
     *
     * @param lifecycleOwner 宿主
     * @param url URL地址
     */
    fun openUrlDirect(lifecycleOwner: LifecycleOwner, url: String) {
        delegatorService.openUrlDirect(lifecycleOwner, url)
    }

    /**
     * 根据 entranceType 打开目标
     */
    fun openByEntranceType(lifecycleOwner: LifecycleOwner, router: String, entranceType: String) {
        // entranceType is compared as text: 0 opens a plain page with the title bar shown, 3 and 4
        // go through PageRouter, 1 and 2 open as web URLs, and any other value does nothing.
        when (entranceType) {
            "0" -> openPlainPage(lifecycleOwner, router)
            "3", "4" -> routeToPage(getContext(lifecycleOwner), router)
            "1", "2" -> delegatorService.openWebUrl(lifecycleOwner, router)
        }
    }

    /**
     * 获取页面 Fragment
     *
     * @param pageUrl 页面地址
     * @param tabGuid 页签GUID
     * @return Fragment 实例
     */
    fun getFragment(pageUrl: String, tabGuid: String = ""): Fragment {
        // Only builds the Fragment; nothing is launched, and attaching it is up to the caller.
        return delegatorService.createFragment(pageUrl, tabGuid)
    }

    /**
     * 获取应用页面 Fragment
     *
     * @param pageUrl 页面地址
     * @param applicationguid 应用GUID
     * @return Fragment 实例
     */
    fun getApplicationFragment(pageUrl: String, applicationguid: String): Fragment {
        return delegatorService.createWebFragment(pageUrl, applicationguid)
    }

    private fun buildAuthParams(url: String, authCode: String, extraParams: Map<String, Any>?): Map<String, Any> {
        val params = HashMap<String, Any>()
        params["authcode"] = authCode
        if ("/action/autologin" == Uri.parse(url).path) {
            val userGuid = ServiceLocator.getService(ICommonInfoProvider::class.java).userInfo["userguid"]
            params["userguid"] = userGuid
        }
        if (extraParams != null) {
            params.putAll(extraParams)
        }
        return params
    }

    /**
     * Queries Activities matching the intent with no flags; an empty list means nothing can open
     * the scheme.
     */
    private fun canResolveIntent(intent: Intent): Boolean {
        val list = AppContext.application.packageManager.queryIntentActivities(intent, 0)
        return list.isNotEmpty()
    }

    // 获取授权码；返回 400 且允许时先申请授权再重试一次
    private fun fetchAuthCode(appGuid: String, isFirstTry: Boolean, callback: (String) -> Unit) {
        // If authorization is declined, the retry also fails, or the code is neither 1 nor 400, a
        // toast is shown and the callback never runs, so callers must not wait on it.
        AuthManager.fetchUserInfo(appGuid) { authResult: WplAuthResultBean ->
            if (authResult.code == 1) {
                callback(authResult.authCode.toString())
            } else if (authResult.code == 400 && isFirstTry) {
                AuthManager.requestAuthorize(ProcessLifecycleOwner.get(), appGuid, "userinfo") { authStatus ->
                    if (authStatus == "1") {
                        fetchAuthCode(appGuid, false, callback)
                    } else {
                        ToastUtil.show(AppContext.application.getString(R.string.wpl_warn_auth_cancle))
                    }
                }
            } else {
                ToastUtil.show(authResult.errorMsg ?: AppContext.application.getString(R.string.wpl_warn_auth_error))
            }
        }
    }

    /**
     * 从宿主获取 Context，无法获取时使用 Application
     */
    fun getContext(lifecycleOwner: LifecycleOwner): Context {
        val ctx: Context
        // A Fragment that is not attached has no context, so the Application is used; so is any
        // owner that is not a Fragment, Activity, Service or View, such as ProcessLifecycleOwner.
        if (lifecycleOwner is Fragment) {
            ctx = lifecycleOwner.context ?: AppContext.application
        } else if (lifecycleOwner is Activity){
            ctx = lifecycleOwner
        }else if (lifecycleOwner is Service){
            ctx = lifecycleOwner
        }else if (lifecycleOwner is View){
            ctx = lifecycleOwner.getContext()
        }else {
            ctx = AppContext.application
        }
        return ctx
    }

    /**
     * 获取 Delegator 服务
     */
    fun getDelegatorService(): MiniAppNavigator {
        return delegatorService
    }

    /**
     * 跳转目标（核心路由入口）
     */
    fun routeToTarget(context: Context, router: String, params: Map<String, Any>?) {
        // The interceptor runs first, and a true result ends the call. After that, a leading /
        // means a PageRouter route, a string containing :// is a scheme URL, and anything else is
        // tried as an Activity class name.
        if (RouteInterceptor.intercept(context, router, null)) return
        // 路由跳转（/开头）
        if (router.startsWith("/")){
            navigateToRoute(context, router, params)
            return
        }
        // Scheme URL
        if (router.contains("://") ){
            // params serve as openSchemeUrl's data, so an appkey entry there starts the auth-code
            // flow.
            openSchemeUrl(context, router, params)
            return
        }
        // Android Activity 类名
        try {
            // A class-name launch gets an empty intent; params are not passed to it.
            val cls = Class.forName(router)
            context.startActivity(Intent(context, cls))
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * 跳转路由页面
     */
    fun routeToPage(context: Context, router: String) {
        navigateToRoute(context, router, null)
    }

    /**
     * Routes starting with /fragment are wrapped in the proxy Activity route, e.g.
     * /fragment/settings becomes /activity/proxyfragment with fragmentRouter=/fragment/settings;
     * other routes are built as they are.
     */
    fun navigateToRoute(context: Context, router: String, params: Map<String, Any>?) {
        // Fragment 路由
        var postcard = if (router.startsWith("/fragment")) {
                PageRouter.getsInstance().build("/activity/proxyfragment")
                    .withString("fragmentRouter", router)
            } else {
                PageRouter.getsInstance().build(router)
            }
        if (params != null) {
            for (key in params.keys) {
                // The Postcard returned for one entry is used for the next.
                postcard = putPostcardValue(postcard, key, params[key])
            }
        }
        postcard.withTarget(context).navigation()
    }


    /**
     * Picks the typed setter by runtime type, and the first matching branch wins. Any other Array
     * is passed on as a string array. ArrayList, null and unlisted types are skipped with no
     * warning, so such params never reach the target page.
     */
    private fun putPostcardValue(postcard: Postcard, key: String, value: Any?): Postcard {
        return when (value) {
            is Int -> postcard.withInt(key, value)
            is Byte -> postcard.withByte(key, value)
            is Short -> postcard.withShort(key, value)
            is Long -> postcard.withLong(key, value)
            is Float -> postcard.withFloat(key, value)
            is Double -> postcard.withDouble(key, value)
            is Boolean -> postcard.withBoolean(key, value)
            is String -> postcard.withString(key, value)
            is Char -> postcard.withChar(key, value)
            is IntArray -> postcard.withIntArray(key, value)
            is ByteArray -> postcard.withByteArray(key, value)
            is ShortArray -> postcard.withShortArray(key, value)
            is LongArray -> postcard.withLongArray(key, value)
            is FloatArray -> postcard.withFloatArray(key, value)
            is DoubleArray -> postcard.withDoubleArray(key, value)
            is BooleanArray -> postcard.withBooleanArray(key, value)
            is CharArray -> postcard.withCharArray(key, value)
            is Array<*> -> postcard.withStringArray(key, value as Array<String?>?)
            is ArrayList<*> -> postcard
            else -> postcard
        }
    }

    /**
     * 打开网页（统一入口方式）
     *
     * @param lifecycleOwner 宿主
     * @param url URL地址
     */
    fun openWebPage(lifecycleOwner: LifecycleOwner, url: String) {
        delegatorService.openWebUrl(lifecycleOwner, url)
    }

    /**
     * Opens a local page through the delegator, with url, path and extra data passed as they are.
     */
    fun openH5Page(lifecycleOwner: LifecycleOwner, url: String, path: String, uriExtraData: String, isHideTitlebar: Boolean) {
        delegatorService.openLocalPage(lifecycleOwner, url, path, uriExtraData, isHideTitlebar)
    }

    /**
     * showProgress is handed to the delegator unchanged.
     */
    fun openLink(lifecycleOwner: LifecycleOwner, url: String, showProgress: Boolean) {
        delegatorService.openUrl(lifecycleOwner, url, showProgress)
    }

    /**
     * 打开 H5 应用页面
     *
     * @param lifecycleOwner 宿主
     * @param appId 应用ID
     * @param path 页面路径
     * @param uriExtraData 扩展路径数据
     */
    fun openH5AppPage(lifecycleOwner: LifecycleOwner, appId: String, path: String, uriExtraData: String, isHideTitlebar: Boolean) {
        delegatorService.openLocalPage(lifecycleOwner, "h5://${appId}", path, uriExtraData, isHideTitlebar)
    }

    fun openAppEntry(lifecycleOwner: LifecycleOwner, appId: String, uriExtraData: String, isHideTitlebar: Boolean) {
        // Unlike openH5AppPage, no page path is given; the delegator opens the app itself.
        delegatorService.openH5App(lifecycleOwner, appId, uriExtraData, isHideTitlebar)
    }

    /**
     * 打开入口页面
     *
     * @param lifecycleOwner 宿主
     * @param entrance 入口配置
     */
    fun openEntrance(lifecycleOwner: LifecycleOwner, entrance: Entrance) {
        openEntranceWithParams(lifecycleOwner, entrance, null)
    }

    /**
     * 打开入口页面（带额外参数）
     *
     * @param lifecycleOwner 宿主
     * @param entrance 入口配置
     * @param extraParams 额外参数
     */
    fun openEntranceWithParams(lifecycleOwner: LifecycleOwner, entrance: Entrance, extraParams: Map<String, Any>?) {
        // Kinds are checked in a fixed order: H5, then remote H5, then native Android. Only the
        // first kind present is opened, and an entrance with none of them does nothing.
        if (entrance.hasH5Entrance()) {
            // H5 入口：使用统一入口方式
            val h5Url = entrance.h5Entrance
            if (h5Url != null) {
                // Only ApplicationBean carries its own params; extraParams are merged over them.
                val params = mergeParams(if (entrance is ApplicationBean) entrance.params else null, extraParams)
                openPageWithParams(lifecycleOwner, h5Url, entrance.guid, params)
            }
        } else if (entrance.hasEPH5Entrance()) {
            // 远程 H5 入口
            val ePH5Entrance = entrance.ePH5Entrance
            if (ePH5Entrance != null) {
                // Only extraParams reach this path; an ApplicationBean's own params are not merged
                // here.
                getDelegatorService().appendParamsAndOpen(lifecycleOwner, ePH5Entrance, extraParams)
            }
        } else if (entrance.hasAndroidEntrance()) {
            // Android 原生入口
            var params: Map<String, String>? = null
            if (entrance is ApplicationBean) {
                params = entrance.params
            }
            val androidEntrance = entrance.androidEntrance
            if (androidEntrance != null) {
                // The native entrance string goes through routeToTarget, so it may be a route
                // path, a scheme URL or a class name.
                routeToTarget(getContext(lifecycleOwner), androidEntrance, mergeParams(params, extraParams))
            }
        }
    }

    /**
     * When either input is null, the other is returned as is, so the caller may get the original
     * map back. Only when both exist is a new HashMap built, and extra wins on duplicate keys:
     * base {a=1,b=2} with extra {b=3} gives {a=1,b=3}.
     */
    private fun mergeParams(base: Map<String, Any>?, extra: Map<String, Any>?): Map<String, Any>? {
        if (extra == null) return base
        if (base == null) return extra
        return HashMap<String, Any>(base).apply { putAll(extra) }
    }

    /**
     * 打开门户入口
     *
     * @param lifecycleOwner 宿主
     * @param entrance 入口配置
     * @param extraParams 额外参数
     * @param tabGuid 门户页签GUID
     * @param portalGuid 门户GUID
     * @param portalCardGuid 门户卡片GUID
     */
    fun openPortalEntrance(lifecycleOwner: LifecycleOwner, entrance: Entrance, extraParams: Map<String, Any>?, tabGuid: String, portalGuid: String, portalCardGuid: String) {
        // For a non-empty remote H5 entrance, three placeholder-to-value pairs are registered
        // before the open below; other entrances skip this and open the same way.
        if (entrance.hasEPH5Entrance() && AvatarUtil.isNotEmpty(entrance.ePH5Entrance)) {
            val paramList = ArrayList<Pair<String, String>>().apply {
                add(Pair("{{tabguid}}", tabGuid))
                add(Pair("{{portalguid}}", portalGuid))
                add(Pair("{{portalcardguid}}", portalCardGuid))
            }
            delegatorService.registerAppletParams(entrance.ePH5Entrance!!, paramList)
        }
        openEntranceWithParams(lifecycleOwner, entrance, extraParams)
    }

    /**
     * 打开应用页面
     *
     * @param lifecycleOwner 宿主
     * @param pageUrl 页面地址
     * @param applicationGuid 应用GUID
     * @param params 额外参数
     */
    fun openPageWithParams(lifecycleOwner: LifecycleOwner, pageUrl: String, applicationGuid: String?, params: Map<String, Any>?) {
        // A null application GUID is sent as an empty string.
        delegatorService.openApplication(lifecycleOwner, pageUrl, params, applicationGuid  ?: "")
    }

    /**
     * 打开页面
     *
     * @param lifecycleOwner 宿主
     * @param pageUrl 页面地址
     */
    fun openPlainPage(lifecycleOwner: LifecycleOwner, pageUrl: String) {
        // The title bar stays visible, so no pagestyle entry is sent.
        openPageWithStyle(lifecycleOwner, pageUrl, false)
    }

    /**
     * 打开页面
     *
     * @param lifecycleOwner 宿主
     * @param pageUrl 页面地址
     * @param params 额外参数 Map
     */
    fun openPageWithMap(lifecycleOwner: LifecycleOwner, pageUrl: String, params: Map<String, String>?) {
        delegatorService.openPageWithParams(lifecycleOwner, pageUrl, params)
    }

    /**
     * 打开页面（支持指定打开样式）
     *
     * @param lifecycleOwner 宿主
     * @param pageUrl 页面地址
     * @param isHideTitlebar 是否隐藏标题栏
     */
    fun openPageWithStyle(lifecycleOwner: LifecycleOwner, pageUrl: String, isHideTitlebar: Boolean) {
        // A map is always passed, empty unless the title bar is hidden, in which case pagestyle is
        // 2.
        val params = HashMap<String, String>()
        if (isHideTitlebar) {
            params["pagestyle"] = "2"
        }
        openPageWithMap(lifecycleOwner, pageUrl, params)
    }
}
