/*
 * Connects the app to the "epointpush" plugin through PluginRouter path calls, and routes incoming
 * push messages and intents. setPushSwitch registers only for a logged-in user with the plugin
 * enabled, either at once or after a one-minute delay tied to a lifecycle. unregisterPush reports
 * its outcome through the callback: 1 for a response, 0 for a failure, -1 when the plugin is
 * disabled. Incoming pushes go through PushRouteManager first, with PushIntentHandler as the
 * fallback when no route applies.
 */
package com.quaralia.valvirio.service.impl

import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.valvirio.service.provider.IWplPushServiceProvider
import com.google.gson.JsonObject
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit
import app.core.callback.ResponseCallback
import app.common.AppContext
import service.locator.ServiceLocator
import app.valvirio.auth.NoticeManager2
import app.valvirio.auth.PushIntentHandler
import app.valvirio.auth.PushRouteManager

open class WplPushServiceImpl : IWplPushServiceProvider {
    private val commonInfoProvider: ICommonInfoProvider =
        ServiceLocator.getService(ICommonInfoProvider::class.java)

    override fun registerPush(lifecycleOwner: LifecycleOwner) {
        // Pending intents are flushed only when PushRouteManager had no pending push to consume.
        if (!PushRouteManager.consumePendingPush(lifecycleOwner)) {
            PushIntentHandler.flushPending(lifecycleOwner)
        }
    }

    /**
     * This no-argument overload does the actual plugin registration. It passes a null callback, so
     * the plugin's result is not seen here.
     */
    fun registerPush() {
        val params = HashMap<String, String>()
        params["method"] = "registerPush"
        PluginRouter.getInstance().callByPath(
            AppContext.application,
            "epointpush.provider.operation",
            params,
            null)
    }

    override fun handleForceNotice(pushMessage: String?) {
        // A null or empty message returns before NoticeManager2 is reached.
        if (pushMessage.isNullOrEmpty()) return
        if (NoticeManager2.handleForceNotice(pushMessage)) {
        }
    }

    override fun unregisterPush(isSqueezed: Boolean, callBack: (Int) -> Unit) {
        if (commonInfoProvider.pluginEnable("epointpush")) {
            val params = HashMap<String, String>()
            params["method"] = "unRegisterPush"
            if (isSqueezed) {
                // The "issqueezed" key is left out entirely when not squeezed, rather than sent as
                // "0".
                params["issqueezed"] = "1"
            }
            PluginRouter.getInstance().callByPath(
                AppContext.application,
                "epointpush.provider.operation",
                params,
                object : ResponseCallback<JsonObject> {
                    override fun onResponse(jsonObject: JsonObject?) {
                        // Any response, even one with a null body, is reported as 1.
                        callBack.invoke(1)
                    }

                    override fun onFailure(
                        errCode: Int,
                        errMsg: String?,
                        jsonObject: JsonObject?
                    ) {
                        callBack.invoke(0)
                    }
                })
        } else {
            // When the plugin is disabled, -1 is delivered right away without calling the plugin.
            callBack.invoke(-1)
        }
    }

    /**
     * 注册推送
     */
    override fun setPushSwitch(lifecycleOwner: LifecycleOwner, isDelay: Boolean) {
        // A logged-out user or a disabled plugin leads to no registration and no callback.
        if (commonInfoProvider.isLogin) {
            if (commonInfoProvider.pluginEnable("epointpush")) {

                if (isDelay) {
                    // delay runs on RxJava's computation scheduler by default, and observeOn
                    // brings registerPush back to the main thread. AutoDispose ends the
                    // subscription at the lifecycle event that matches where it was subscribed. If
                    // that event comes within the minute, registerPush is never called.
                    Observable.just(1)
                        .delay(1, TimeUnit.MINUTES)
                        .observeOn(AndroidSchedulers.mainThread())//跨线程
                        .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
                        .subscribe {
                            registerPush()
                        }
                } else {
                    registerPush()
                }
            }
        }
    }

    /**
     * 推送处理
     */
    override fun handlePushIntent(lifecycleOwner: LifecycleOwner, intent: Intent) {
        // A blank path, meaning empty or whitespace only, means there is no route, so the raw
        // intent is handed to PushIntentHandler.
        PushRouteManager.fetchPushParams(lifecycleOwner) { path ->
            if (path.isBlank()) {
                PushIntentHandler.handleIntent(lifecycleOwner, intent)
            } else {
                PushRouteManager.openPushPath(lifecycleOwner, path)
            }
        }
    }

    override fun unregisterPush(callBack: (Int) -> Unit) {
        // Reports the same 1, 0 and -1 codes as unregisterPush with isSqueezed false.
        unregisterPush(false, callBack)
    }
}
