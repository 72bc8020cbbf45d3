package com.quaralia.valvirio.service.provider

import android.content.Intent
import k.o.s_2
import service.api.Service2

/**
 * 工作台推送服务
 */
interface IWplPushServiceProvider : Service2 {
    /**
     * 注册推送服务
     */
    fun registerPush(activity: s_2)

    /**
     * 绑定推送别名
     */
    fun bindPushAlias(userId: String?)

    /**
     * 设置推送
     */
    fun setPushEnabled(enable: Boolean, listener: (Int) -> Unit)

    /**
     * 设置推送 UI 开关
     */
    fun setPushSwitch(activity: s_2, enable: Boolean)

    /**
     * 处理点击推送
     */
    fun handlePushIntent(activity: s_2, intent: Intent)

    /**
     * 获取推送标识
     */
    fun fetchPushToken(onFinished: (Int) -> Unit)
}
