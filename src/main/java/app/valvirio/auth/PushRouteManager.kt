/*
 * Moves push-notification route paths through the IM plugin, using pendingPath as shared storage.
 * fetchPushParams asks the plugin for a routerpath. It either hands the path to the callback or,
 * with no callback, stores it in pendingPath. openPushPath routes at once when the main activity
 * is alive. Otherwise it stores the path and launches the app, so that consumePendingPush can
 * route it later and then clear it. Routing always goes through routeToPage, which calls the
 * plugin without a callback.
 */
package app.valvirio.auth

import androidx.lifecycle.LifecycleOwner
import app.core.callback.ResponseCallback
import app.common.device.DeviceInfo
import app.util2.LifecycleContexts
import app.util2.PageJumper
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.google.gson.JsonObject
import service.locator.ServiceLocator
import util.UserSession
import java.util.HashMap

/**
 * 推送路由管理器
 * 管理推送通知的参数获取、页面跳转路由和待处理推送消费逻辑
 */
object PushRouteManager {

    /** 等待处理的推送路由路径 */
    var pendingPath: String = ""

    /**
     * 获取推送参数（routerpath）
     * @param callback 可选回调，由调用方决定如何处理 routerpath
     */
    fun fetchPushParams(lifecycleOwner: LifecycleOwner, callback: ((String) -> Unit)?) {
        // Only the two IM auth types are asked. For any other session, a supplied callback
        // receives an empty string.
        if (UserSession.getInstance().isCCIMAuth || UserSession.getInstance().isRongYAuth) {
            val paramsMap = HashMap<String, String>(1)
            paramsMap["method"] = "dealPushParams"
            PluginRouter.getInstance().callWithMap(
                LifecycleContexts.findContext(lifecycleOwner),
                UserSession.getInstance().imPluginName,
                "provider",
                "localOperation",
                paramsMap,
                object : ResponseCallback<JsonObject?> {
                    override fun onResponse(response: JsonObject?) {
                        val routerpath = response?.get("routerpath")
                        if (routerpath != null && !routerpath.isJsonNull) {
                            val path = routerpath.asString ?: ""
                            // A callback takes precedence, and pendingPath is then left unchanged.
                            if (callback != null) {
                                callback(path)
                            } else if (pendingPath.isBlank() || path.isNotBlank()) {
                                // 无回调时记录路径：尚无待处理路径或新路径非空时才覆盖
                                pendingPath = path
                            }
                        } else {
                            // A missing or JSON-null routerpath gives the callback an empty string
                            // and leaves pendingPath as it was.
                            callback?.invoke("")
                        }
                    }

                    override fun onFailure(code: Int, message: String?, data: JsonObject?) {
                        // A plugin failure is treated the same as no path.
                        callback?.invoke("")
                    }
                })
        } else {
            callback?.invoke("")
        }
    }

    /**
     * 处理推送跳转请求
     * 若 MainActivity 已存活，直接跳转；否则存入 pending 等待恢复时处理
     */
    fun openPushPath(lifecycleOwner: LifecycleOwner, path: String) {
        if (!ServiceLocator.getService(ICommonInfoProvider::class.java).isMainActivityAlive()) {
            // Stored so the launched app can route it through consumePendingPush. An earlier
            // pending path is overwritten.
            pendingPath = path
            DeviceInfo.launchApp(PageJumper.getContext(lifecycleOwner))
        } else {
            routeToPage(lifecycleOwner, path)
        }
    }

    /**
     * 消费存储的推送路由路径
     * @return 是否成功消费了待处理推送
     */
    fun consumePendingPush(lifecycleOwner: LifecycleOwner): Boolean {
        if (pendingPath.isBlank()) return false
        // Returns false without clearing the path when neither auth type is present, so a later
        // call can still consume it.
        if (!(UserSession.getInstance().isCCIMAuth || UserSession.getInstance().isRongYAuth)) return false
        routeToPage(lifecycleOwner, pendingPath)
        // Cleared after routing, so the same push is not routed twice.
        pendingPath = ""
        return true
    }

    /**
     * 执行页面路由跳转
     */
    private fun routeToPage(lifecycleOwner: LifecycleOwner, path: String) {
        // No callback is passed, so the outcome of the page jump is not observed here.
        val paramsMap = HashMap<String, String>(1)
        paramsMap["method"] = "goPushRouter"
        paramsMap["routerpath"] = path
        PluginRouter.getInstance().callWithMap(
            LifecycleContexts.findContext(lifecycleOwner),
            UserSession.getInstance().imPluginName,
            "provider",
            "openNewPage",
            paramsMap,
            null
        )
    }
}
