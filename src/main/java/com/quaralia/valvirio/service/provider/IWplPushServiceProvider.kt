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
     * 绑定推送别名
     */
    fun bindPushAlias(pushMessage: String?)

    /**
     * 设置推送
     */
    fun setPushEnabled(enable: Boolean, listener: (Int) -> Unit)

    /**
     * 设置推送 UI 开关
     */
    fun setPushSwitch(activity: LifecycleOwner, enable: Boolean)

    /**
     * 处理点击推送
     */
    fun handlePushIntent(activity: LifecycleOwner, intent: Intent)

    /**
     * 获取推送标识
     */
    fun fetchPushToken(onFinished: (Int) -> Unit)
}
