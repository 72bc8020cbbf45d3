package com.quaralia.push.service.provider

import android.content.Context
import service.api.Service2
import com.quaralia.push.bean.PushResultBean

/**
 * @Description：推送SDK管理类
 */
interface IPushManagerProvider : Service2 {

    /**
     * 注册推送
     * @param result PushResultBean 通知结果回调
     */
    fun register(result: (PushResultBean) -> Unit)

    /**
     * 绑定推送别名,主要用于厂商通道
     * @param token String 推送token
     * @param alias String 推送别名
     */
    fun subscribeAlias(token: String, alias: String)

    /**
     * 关闭推送
     * @param isOpen Boolean? false-关闭推送
     */
    fun setEnabled(isOpen: Boolean?)

    /**
     *  初始化
     * @param context Context
     */
    fun init(context: Context)

    /**
     * 设置测试模式
     * @param isDebug Boolean
     */
    fun setDebugMode(isDebug: Boolean)
}
