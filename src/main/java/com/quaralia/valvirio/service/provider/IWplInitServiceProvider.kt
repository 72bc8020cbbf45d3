package com.quaralia.valvirio.service.provider

import androidx.lifecycle.LifecycleOwner
import service.api.Service2

/**
 * 工作台启动加载器
 */
interface IWplInitServiceProvider : Service2 {

    /**
     * 执行工作台插件加载
     */
    fun personalPluginInit()

    /**
     * 执行个人服务加载器
     */
    fun personalInit()

    /**
     * 执行个人视图雏形
     */
    fun personalInitViewCreate(activity: LifecycleOwner)

    /**
     * 执行加载工作台主页逻辑
     */
    fun entranceMain(activity: LifecycleOwner, style: Int): Boolean

}
