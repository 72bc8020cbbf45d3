package com.quaralia.valvirio.service.provider

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import service.api.Service2

/**
 * 工作台跳转服务
 */
interface IWplPageJumpServiceProvider : Service2 {

    /**
     * 跳转到相应页面
     */
    fun jumpToPage(activity: LifecycleOwner)

    /**
     * 检测是否允许跳转到对应页面
     * @return 是否允许
     */
    fun canJumpToPage(activity: LifecycleOwner): Boolean

    /**
     * 跳转到相应的页面
     */
    fun jumpToUrl(activity: LifecycleOwner, url: String)

    /**
     * 页面返回
     */
    fun onPageBack(activity: LifecycleOwner)

    /**
     * 获取 Fragment
     */
    fun getFragment(): Fragment

    /**
     * 页面是否加载结束
     */
    fun isPageReady(): Boolean

    /**
     * 页面是否正在跳转
     */
    fun isPageJumping(): Boolean
}
