/*
 * Routes a plugin call to push registration, notification switching or debug mode, chosen by the
 * request's "method" entry. Register and unregister each accept two method names. Flags arrive as
 * strings and count as true only when exactly "1". A null context returns at once, and unknown
 * methods do nothing, so the callback is never called for them.
 */
package app.push.bridge

import android.content.Context
import android.text.TextUtils
import app.core.callback.ResponseCallback
import plugin.handler.PluginHandler
import push.manager.PushManager2
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * 推送插件
 */
class PushBridgeHandler : PluginHandler() {
    private val registerXgMethod = "registerXG"
    private val registerPushMethod = "registerPush"
    private val unRegisterXgMethod = "unRegisterXG"
    private val unRegisterPushMethod = "unRegisterPush"
    private val enableDebugMethod = "enableDebug"

    private var gson: Gson? = null

    override fun invoke(context: Context?, requestData: Map<String, String?>?, callback: ResponseCallback<JsonObject?>?) {
        val context = context ?: return; val requestData = requestData.orEmpty()
        if (gson == null) {
            gson = Gson()
        }

        val method = requestData["method"]
        val isOpen = requestData["isopen"]
        val isReRegister = requestData["isreregister"]
        val isSqueezed = requestData["issqueezed"]
        // 注册
        if (TextUtils.equals(registerXgMethod, method) || TextUtils.equals(registerPushMethod, method)) {
            // An "isreregister" of "1" takes registerPush; any other value, missing included,
            // takes registerWithHuawei.
            if ("1" == isReRegister) {
                PushManager2.registerPush(context, callback)
            } else {
                PushManager2.registerWithHuawei(context, callback)
            }
        } else if (TextUtils.equals(unRegisterXgMethod, method) || TextUtils.equals(unRegisterPushMethod, method)) {
            // Unregistering calls no unregister method here; it passes the callback and whether
            // "issqueezed" is "1" to setNotificationEnabled.
            PushManager2.setNotificationEnabled(callback, TextUtils.equals(isSqueezed, "1"))
        } else if (TextUtils.equals(enableDebugMethod, method)) {
            // debug
            PushManager2.setDebugMode(TextUtils.equals(isOpen, "1"))
        }
    }
}
