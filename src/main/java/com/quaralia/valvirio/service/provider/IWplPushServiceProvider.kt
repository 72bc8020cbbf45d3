package com.quaralia.valvirio.service.provider

import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import service.api.Service2

/**
 * 工作台推送服务
 */
interface IWplPushServiceProvider : Service2 {
    /**
     * 注册推送服务
     */
    fun registerPush(activity: LifecycleOwner)

    /**
     * Handles a broadcast push message; a forced notice in it is shown.
     */
    fun handleForceNotice(pushMessage: String?)

    /**
     * Unregisters push; [isSqueezed] is passed on to the push plugin as issqueezed.
     */
    fun unregisterPush(isSqueezed: Boolean, listener: (Int) -> Unit)

    /**
     * 设置推送 UI 开关
     */
    fun setPushSwitch(activity: LifecycleOwner, enable: Boolean)

    /**
     * 处理点击推送
     */
    fun handlePushIntent(activity: LifecycleOwner, intent: Intent)

    /**
     * Unregisters push with isSqueezed false.
     */
    fun unregisterPush(onFinished: (Int) -> Unit)
}
