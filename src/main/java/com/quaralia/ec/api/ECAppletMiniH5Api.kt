/*
 * Provides the handlers a page inside an applet calls through BridgeApi. Each handler receives the
 * host LifecycleOwner, a JSON params object and an optional callback, and answers with a success,
 * empty or error result. Installing and update checks run as flows inside the owner's
 * lifecycleScope, so failures go to catch and results go to collect. Toolbar and navigation
 * handlers act only when the owner is the matching type (AppletHost, ECWebFragment,
 * BaseToolbarFragment); any other owner gets a localized error. navigateTo stores its callback in
 * CallbackRegistry under the target app id, and close invokes and then removes the entry for the
 * closing host's app id, so the opener hears back when that applet closes.
 */
package com.quaralia.ec.api

import android.app.Activity
import android.graphics.Color
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.applet.AppletHost
import app.applet.AppletLauncher
import app.bridge.api.BridgeApi
import app.bridge.CallbackRegistry
import app.download.Downloader
import app.download.ZipExtractor
import app.download.buildUrl
import app.jsbridge2.invokeEmptyResult
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import app.storage2.JsonDbRepository
import app.storage2.MmkvStore
import app.network.NetworkClient
import app.storage.StoragePaths
import app.remind.AppletWebViewModel
import app.common.AppContext
import app.ui.base.BaseToolbarFragment
import com.quaralia.ec.R
import com.quaralia.ec.core.launcher.domain.ECConfigBean
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import com.quaralia.ec.view.ECWebFragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import java.io.File

/**
 * Receives the JSON object returned to the calling page.
 */
private typealias Callback = (JsonObject) -> Unit

/**
 * miniH5 小程序相关接口
 */
open class ECAppletMiniH5Api : BridgeApi {

    /**
     * 安装小程序
     */
    open fun applyCard(
        lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: Callback?
    ) {
        // Both keys are required. params!! and asString throw if params, appkey or downloadurl is
        // missing, and this happens before the coroutine starts, so that failure does not reach
        // the callback.
        val appkey = params!!["appkey"].asString
        val downloadurl = params["downloadurl"].asString
        lifecycleOwner.lifecycleScope.launch {
            flow {
                val cardListDir = StoragePaths.cardListDir
                // Rejects an appkey that resolves outside cardListDir, e.g. "../x", before
                // anything is downloaded. The exception is thrown inside the flow, so catch turns
                // it into invokeError.
                if (!isInsideDir(cardListDir.toString(), appkey)) {
                    throw IllegalArgumentException("invalid appkey: $appkey")
                }
                // The archive is saved as "<appkey>.zip" inside cardListDir.
                val saveZipPath = Downloader.downloadToCustomPath(
                    downloadurl,
                    cardListDir,
                    "$appkey.zip"
                ) {}
                // The path returned here is emitted, but collect ignores it and only reports
                // status 1.
                val unzipPath = ZipExtractor.unzip(saveZipPath, "$appkey") {}
                emit(unzipPath)
            }.flowOn(Dispatchers.IO).catch {
                // A failure in validation, download or extraction ends the flow before emit, so
                // the callback gets either this error string or the success object.
                callback?.invokeError(it.toString())
            }.collect {
                callback?.invokeSuccess(JsonObject().apply {
                    addProperty(
                        "status", 1
                    )
                })
            }
        }
    }

    /**
     * Both paths are canonicalized, so ".." segments and symlinks are resolved before the
     * comparison. Adding the separator rejects the base itself (name ".") and siblings: with base
     * "/d/cards", the name "../cards2/x" becomes "/d/cards2/x", which does not start with
     * "/d/cards/".
     */
    private fun isInsideDir(baseDir: String, name: String): Boolean {
        val base = File(baseDir).canonicalFile
        val target = File(base, name).canonicalFile
        return target.path.startsWith(base.path + File.separator)
    }

    /**
     * 强制更新小程序
     */
    open fun applyUpdate(
        lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: Callback?
    ) {
        // All three are needed: an AppletHost, a non-empty app id and a page URL. The empty result
        // is sent right after forceLaunch is called, without waiting for the relaunch.
        if (lifecycleOwner is AppletHost && !lifecycleOwner.provideAppId().isNullOrEmpty() && lifecycleOwner.pageUrl != null) {
            lifecycleOwner.let {
                it.forceLaunch(it.provideAppId()!!, it.pageUrl!!)
            }
            callback?.invokeEmptyResult()
            return
        }
        // Also reached by an AppletHost that lacks an id or a page URL.
        callback?.invokeError(AppContext.application.getString(R.string.ec_error_actor_not_bound_with_applet))
    }

    /**
     * 检测资源是否需要更新
     */
    open fun checkForUpdate(
        lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: Callback?
    ) {
        if (lifecycleOwner is AppletHost && !lifecycleOwner.provideAppId().isNullOrEmpty()) {
            val appid = lifecycleOwner.provideAppId()!!
            // A missing pageUrl counts as not debug, so the server is asked for editiontype 1.
            val isDebugUrl = lifecycleOwner.pageUrl?.let { AppletWebViewModel.isDebugUrl(it) }
                ?: false
            lifecycleOwner.lifecycleScope.launch {
                flow {
                    val needUpdate: Boolean
                    // Applets loaded from an asset path, or from a URL containing ".local", report
                    // no update without any network call.
                    if (lifecycleOwner.assetPath.isNullOrEmpty() && lifecycleOwner.pageUrl?.contains(".local") != true) {
                        val bodyJson = JsonObject().apply {
                            addProperty("appkey", appid)
                            addProperty("editiontype", if (isDebugUrl) 0 else 1)
                        }
                        // Fetches the server-side detail for this app id; only its version is used
                        // below.
                        val entity =
                            NetworkClient.api.getMpDetail(bodyJson).custom
                        // Reads the config stored locally for this app id. If it is missing, the
                        // thrown exception makes the callback receive an error instead of
                        // hasUpdate.
                        val configJson = MmkvStore.create(appid).getString("config")
                        if (configJson.isNullOrEmpty()) {
                            throw Exception("本地没有对应 $appid 的资源数据")
                        } else {
                            val configBean = Gson().fromJson(
                                configJson, ECConfigBean::class.java
                            )
                            val version = configBean.version
                            // The check is plain string inequality, not an ordering. Stored "1.2"
                            // with server "1.3" gives true, and so does stored "1.3" with server
                            // "1.2". Equal strings give false, and a null or empty stored version
                            // always gives true.
                            needUpdate = version.isNullOrEmpty() || version != entity.version
                            emit(needUpdate)
                        }
                    } else {
                        needUpdate = false
                        emit(needUpdate)
                    }
                }.flowOn(Dispatchers.IO).catch {
                    callback?.invokeError(it.toString())
                }.collect {
                    // The result is sent as the number 1 or 0, not as a boolean.
                    callback?.invokeSuccess(JsonObject().apply {
                        addProperty(
                            "hasUpdate",
                            if (it) 1 else 0
                        )
                    })
                }
            }
        } else {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_actor_not_bound_with_applet))
        }
    }

    /**
     * Copies the entity's fields under the same key names. params is added as a JSON element and
     * every other field as a primitive.
     */
    fun convertDetailEntityToJson(body: ECAppletDetailEntity): JsonObject {
        return JsonObject().apply {
            addProperty("appguid", body.appguid)
            addProperty("appid", body.appid)
            addProperty("appkeyalias", body.appkeyalias)
            addProperty("desc", body.desc)
            addProperty("downloadurl", body.downloadurl)
            addProperty("icon", body.icon)
            addProperty("isisv", body.isisv)
            addProperty("md5", body.md5)
            addProperty("minih5type", body.minih5type)
            addProperty("name", body.name)
            add("params", body.params)
            addProperty("updatetype", body.updatetype)
            addProperty("version", body.version)
            addProperty("desktopicon", body.desktopicon)
        }
    }

    /**
     * 获取当前小程序的 appId、名称与图标
     */
    open fun getEpointCodeInfo(
        lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: Callback?
    ) {
        // Only an AppletHost supplies an id. Any other owner, or an empty id, gets the not-bound
        // error.
        val appId = if (lifecycleOwner is AppletHost) lifecycleOwner.provideAppId() else null
        if (!appId.isNullOrEmpty()) {
            lifecycleOwner.lifecycleScope.launch {
                // No flowOn is applied here, so the query runs in the context of the coroutine
                // that collects the flow.
                flow {
                    val dbInfo = JsonDbRepository.create(appId).queryJson()
                    emit(dbInfo)
                }.catch {
                    callback?.invokeError(it.toString())
                }.collect {
                    callback?.invokeSuccess(JsonObject().apply {
                        addProperty("appId", appId)
                        // name and icon are copied only when present and primitive. An object or
                        // array value is left out rather than read with asString, so the result
                        // always has appId and may lack the other two.
                        if (it.has("name")) {
                            if (it["name"].isJsonPrimitive) {
                                addProperty("name", it["name"].asString)
                            }
                        }
                        if (it.has("icon")) {
                            if (it["icon"].isJsonPrimitive) {
                                addProperty("icon", it["icon"].asString)
                            }
                        }
                    })
                }
            }
        } else {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_actor_not_bound_with_applet))
        }
    }


    /**
     * 返回上一页
     */
    open fun navigateBack(
        lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: Callback?
    ) {
        // Only an ECWebFragment can go back. On this path the callback is never invoked.
        if (lifecycleOwner is ECWebFragment) {
            lifecycleOwner.webBack()
        } else {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_not_supported_for_current_page))
        }
    }

    /**
     * 导航顶部按钮点击事件的监听，每次监听重复注册
     */
    open fun onNavigateBack(
        lifecycleOwner: LifecycleOwner, port: String?, params: JsonObject?, callback: Callback?
    ) {
        // Without a port nothing is registered.
        if (port.isNullOrEmpty()) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_empty_port))
            return
        }
        val body = JsonObject().apply {
            addProperty("key", "OnClickNbBack")
            addProperty("port", port)
        }
        if (lifecycleOwner is ECWebFragment) {
            // Registers through the "event" API with key OnClickNbBack and this port. Each result
            // is forwarded, with null replaced by an empty object. If the owner is not an
            // ECWebFragment, or it has no wrapper package or event API, nothing happens and the
            // callback is never called.
            lifecycleOwner.wrapperPackage?.findApi("event")?.invoke(port, "registerEvent", body, { r -> callback?.invoke(r ?: JsonObject()) })
        }
    }

    /**
     * 动态设置 app 的导航条颜色。
     */
    open fun setNavigationBarColor(
        lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: Callback?
    ) {
        if (lifecycleOwner is BaseToolbarFragment) {
            val frontColor = params?.get("frontColor")?.asString
            val backgroundColor = params?.get("backgroundColor")?.asString
            // Either key may be missing, but at least one must be non-empty.
            if (frontColor.isNullOrEmpty() && backgroundColor.isNullOrEmpty()) {
                callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
                return
            }
            // Color.parseColor throws for strings it cannot parse, and the catch below reports
            // that as an error. If frontColor parses but backgroundColor does not, the text colors
            // have already changed when the error is sent.
            try {
                val binding = lifecycleOwner.toolbarBinding
                if (frontColor.isNullOrEmpty().not()) {
                    val parseFrontColor = Color.parseColor(frontColor)
                    // Only TextViews that are direct children of the left and right containers
                    // take the front color; other views, including nested ones, keep theirs.
                    for (i in 0..binding.leftContainer.childCount) {
                        val view = binding.leftContainer.getChildAt(i)
                        if (view is TextView) {
                            view.setTextColor(parseFrontColor)
                        }
                    }
                    for (i in 0..binding.rightContainer.childCount) {
                        val view = binding.rightContainer.getChildAt(i)
                        if (view is TextView) {
                            view.setTextColor(parseFrontColor)
                        }
                    }
                    binding.toolbarTitle.setTextColor(parseFrontColor)
                    binding.toolbarSubTitle.setTextColor(parseFrontColor)
                }
                if (backgroundColor.isNullOrEmpty().not()) {
                    val parseBgColor = Color.parseColor(backgroundColor)
                    // The background color is set on the toolbar binding's root view.
                    binding.root.setBackgroundColor(parseBgColor)
                }
                callback?.invokeEmptyResult()
            } catch (e: Exception) {
                callback?.invokeError(e.toString())
            }
        } else {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_not_supported_for_current_page))
        }
    }

    /**
     * 动态设置导航条标题文字
     */
    open fun setNavigationBarTitle(
        lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: Callback?
    ) {
        if (lifecycleOwner is BaseToolbarFragment) {
            val title = params?.get("title")?.asString
            // A missing or empty title is rejected before the toolbar is touched.
            if (title.isNullOrEmpty()) {
                callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
                return
            }
            lifecycleOwner.toolbarHelper.setTitle(title)
            callback?.invokeEmptyResult()
        } else {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_not_supported_for_current_page))
        }
    }

    /**
     * 保留当前页面，跳转到新页面；回调在对应小程序关闭时触发
     */
    open fun navigateTo(
        lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: Callback?
    ) {
        // appId is required, because params!! and asString throw if it is absent. path, params and
        // extraData are optional.
        val appid = params!!["appId"].asString
        var path = params["path"]?.asString ?: ""
        val pageParams = params["params"]
        val extraData = params["extraData"]


        //如果以路径形式传入了，则直接解析。如果传入的是小程序内的链接，则自动拼接目录。
        if (!appid.isNullOrEmpty() && path.isNotEmpty() && !path.replace(
                "\ufeff", ""
            ).startsWith("h5://")
        ) {
            val indexPath = if (!path.contains(".html")) {
                "/index.html"
            } else ""
            path =
                if (path.startsWith("#") || path.startsWith("/")) {
                    "h5://$appid$indexPath$path"
                } else {
                    "h5://$appid$indexPath/$path"
                }
        }

        //会强制给参数拼接相关参数
        if (path.isNotEmpty() && pageParams != null && pageParams.isJsonObject) {
            // pageParams and then extraData are appended through buildUrl. Each is used only when
            // the path is non-empty and the value is a JSON object; any other type is ignored.
            path = path.buildUrl(pageParams.asJsonObject)
        }

        //添加上扩展参数
        if (path.isNotEmpty() && extraData != null && extraData.isJsonObject) {
            path = path.buildUrl(extraData.asJsonObject)
        }

        //适配 .local 内置小程序
        if (appid.contains(".local")) {
            // A ".local" id launches a bundled applet. For example, "scan.local" gives assetPath
            // "inner_ecode/scan" and appId "scan".
            AppletLauncher(lifecycleOwner).apply {
                assetPath = "inner_ecode/${appid.substringBefore(".local")}"
                appId = appid.substringBefore(".local")
                pageUrl = path
            }.launch()
        } else {
            AppletLauncher(lifecycleOwner).apply {
                appId = appid
                pageUrl = path
            }.launch()
        }
        //跳转后关闭当前页面
        if (params["closeAfterNavigation"]?.asString == "1") {
            when (lifecycleOwner) {
                is Fragment -> lifecycleOwner.activity?.finish()
                is Activity -> lifecycleOwner.finish()
            }
        }
        // The key is the id without ".local", matching the appId given to the launcher. The
        // callback is not called here; it fires only from close. A later navigateTo to the same id
        // replaces the stored callback.
        CallbackRegistry.callbacks[appid.substringBefore(".local")] = callback

    }

    /**
     * 关闭当前页面,如果打开的是小程序或网页则关闭对应的小程序或网页
     */
    open fun close(
        lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: Callback?
    ) {
        // appId stays null when the owner is not an AppletHost.
        val appId: String? = if (lifecycleOwner is AppletHost) {
            lifecycleOwner.provideAppId()
        } else {
            null
        }
        // A fragment finishes its whole host activity, not just itself.
        when (lifecycleOwner) {
            is Fragment -> {
                lifecycleOwner.activity?.finish()
                callback?.invokeEmptyResult()
            }

            is Activity -> {
                lifecycleOwner.finish()
                callback?.invokeEmptyResult()
            }

            else -> {
                callback?.invokeError(AppContext.application.getString(R.string.ec_error_actor_not_bound))
                return
            }
        }
        //添加桥接返回回调
        CallbackRegistry.callbacks[appId]?.invokeSuccess(params)
        //已经回调过的，就删除，避免再次回调
        CallbackRegistry.callbacks.remove(appId)
    }
}
