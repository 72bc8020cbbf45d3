package com.quaralia.valvirio.service.provider

import k.o.s_2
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
    fun personalInitViewCreate(activity: s_2)

    /**
     * 执行加载工作台主页逻辑
     */
    fun entranceMain(activity: s_2, style: Int): Boolean

}
