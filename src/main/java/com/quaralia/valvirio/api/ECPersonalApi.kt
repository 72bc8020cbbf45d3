/*
 * Bridge handlers for the personal-settings screen of a web page, each taking JSON params and an
 * optional callback that receives a JSON response. Logout, cancel, language and
 * notification-settings actions hand off to session or helper objects and never invoke the
 * callback. Role changes and update checks answer later through the nested ResponseCallback
 * classes. The update check keeps one AppUpdater in a weak reference that UpdateCheckCallback also
 * reads, and a lifecycle observer releases that updater when the owner is destroyed.
 */
package com.quaralia.valvirio.api

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.quaralia.app.R
import com.quaralia.app.bean.UpdateBean
import com.google.gson.JsonObject
import app.bridge.api.BridgeApi
import app.common.AppContext
import app.jsbridge2.JsCallbacks
import app.jsbridge2.JsResponseBuilder
import app.core.callback.ResponseCallback
import app.util2.LifecycleContexts
import app.util2.NotificationSettingsHelper
import app.web.privacy.PrivacyDialog
import app.valvirio.auth.CacheManager
import app.valvirio.auth.SessionManager
import app.valvirio.auth.WplAuthManager
import java.lang.ref.WeakReference
import app.base.main.util.AppUpdater

open class ECPersonalApi : BridgeApi {

    /**
     * Starts empty; because only a weak reference is held, the updater can be collected, and
     * checkAppUpdate builds a new one whenever get() returns null.
     */
    private var updateApp = WeakReference<AppUpdater>(null)
    /**
     * Non-null while an observer is registered, which stops a later checkAppUpdate call from
     * adding a second one.
     */
    private var lifecycleObserver: LifecycleObserver? = null

    /**
     * 切换语言（空实现）
     */
    open fun changeLanguage(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
    }

    /**
     * 注销
     * - 操作：注销并解绑推送
     */
    open fun cancel(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // Uses the default argument, while logout passes true.
        SessionManager.unregisterPushAndLogout()
    }

    open fun changeMessageNotificationOn(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        NotificationSettingsHelper.openNotificationSettings()
    }

    /**
     * 切换角色
     * - 操作：调用 refreshUserInfo 刷新用户信息
     */
    open fun changeRole(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // The web page is answered only after the refresh completes, through RoleChangeCallback.
        WplAuthManager.refreshUserInfo(RoleChangeCallback(callback))
    }

    /**
     * Success ignores the returned data and sends an empty result; failure ignores code and
     * response and sends the message, or an empty string when it is null.
     */
    class RoleChangeCallback(
        private val callback: ((JsonObject?) -> Unit)?
    ) : ResponseCallback<JsonObject> {
        override fun onResponse(data: JsonObject?) {
            callback?.let { JsCallbacks.invokeEmptyResult(it) }
        }

        override fun onFailure(code: Int, message: String?, response: JsonObject?) {
            callback?.invoke(JsResponseBuilder.error(message ?: ""))
        }
    }

    /**
     * 检查App更新
     * - 参数：showUpdate: 传 1 时展示更新提示，默认为 1
     */
    open fun checkAppUpdate(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ) {
        val activity = LifecycleContexts.findActivity(lifecycleOwner)
        // A missing params object or key yields 1, so the tip is shown by default;
        // {"showUpdate":0} or any other number, such as 2, gives showUpdate false.
        val showTip = params?.get("showUpdate")?.asInt ?: 1
        val showUpdate = showTip == 1
        // Options are set only when a new updater is created, so a later call with a different
        // showUpdate keeps the existing tip setting and only passes the new flag to
        // UpdateCheckCallback.
        if (updateApp.get() == null) {
            val updater = AppUpdater(activity)
            updater.setAutoCheck(true)
            updater.setShowProgress(true)
            updater.setShowUpdateTip(showUpdate)
            updateApp = WeakReference(updater)
        }
        updateApp.get()?.let {
            // While an update is running, the listener is not replaced, so the running check keeps
            // reporting to the earlier callback.
            if (!it.isUpdating)
            it.setUpdateListener(UpdateCheckCallback(callback, showUpdate, this))
        }
        // Registered against the owner passed in whenever none is registered. On destroy it
        // releases and drops the updater and unregisters itself.
        if (lifecycleObserver == null) {
            lifecycleObserver = object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    updateApp.get()?.release()
                    updateApp.clear()
                    lifecycleObserver?.let { lifecycleOwner.lifecycle.removeObserver(it) }
                    lifecycleObserver = null
                }
            }
            lifecycleOwner.lifecycle.addObserver(lifecycleObserver!!)
        }
    }

    /**
     * Holds the api so it can read its private updateApp reference when the result arrives.
     */
    class UpdateCheckCallback(
        private val callback: ((JsonObject?) -> Unit)?,
        private val showUpdate: Boolean,
        private val api: ECPersonalApi
    ) : ResponseCallback<UpdateBean> {
        override fun onResponse(data: UpdateBean?) {
            callback?.let {
                val value = JsonObject()
                // hasNew is 1 only if the updater is still reachable and reports a new version; a
                // collected updater gives 0.
                value.addProperty("hasNew", if (api.updateApp.get()?.hasNewVersion() == true) 1 else 0)
                it.invoke(JsResponseBuilder.success(value))
            }
            if (showUpdate) {
                api.updateApp.get()?.dismiss()
            }
        }

        override fun onFailure(code: Int, message: String?, response: JsonObject?) {
            callback?.invoke(JsResponseBuilder.error(message ?: ""))
        }
    }

    /**
     * 清理Native缓存
     */
    open fun clearCache(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // Runs synchronously and reports success with no data.
        CacheManager.clearCache()
        callback?.invoke(JsResponseBuilder.success())
    }

    /**
     * 打开隐私政策和用户协议
     * - 参数：type: 指定打开哪个页面，传 "privacy" 为隐私政策，传 "service" 为用户协议，其他值返回参数错误
     */
    open fun jumpPrivacy(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?
    ) {
        // A missing type becomes an empty string and falls through to the parameter error.
        val type = params?.get("type")?.asString ?: ""

        if (type == "privacy") {
            PrivacyDialog.showPrivacy(lifecycleOwner)
            callback?.invoke(JsResponseBuilder.success())
        } else if (type == "service") {
            PrivacyDialog.showService(lifecycleOwner)
            callback?.invoke(JsResponseBuilder.success())
        } else {
            callback?.invoke(JsResponseBuilder.error(AppContext.application.getString(R.string.params_error)))
        }
        
    }

    /**
     * 退出登录
     */
    open fun logout(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        SessionManager.unregisterPushAndLogout(true)
    }

    /**
     * 返回个人信息
     * - 内容：登录方式、应用名称、消息通知开关、缓存大小
     */
    open fun providePersonalInfo(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // 1 when WplAuthManager says post-login is required, otherwise 0.
        val loginMode = if (WplAuthManager.isPostLoginRequired()) 1 else 0

        callback?.let {
            val data = JsonObject()
            data.addProperty("login_mode", loginMode)
            data.addProperty("app_name", AppContext.application.getString(R.string.app_name))
            data.addProperty("msg_noti_on", if (NotificationSettingsHelper.isNotificationEnabled()) 1 else 0)
            data.addProperty("cache_size", CacheManager.getCacheSize())
            it.invoke(JsResponseBuilder.success(data))
        }
    }

}
