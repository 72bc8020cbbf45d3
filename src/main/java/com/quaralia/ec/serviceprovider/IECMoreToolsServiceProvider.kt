/*
 * Lets an outside implementation take part in the more-tools menu of an ECWebFragment, with
 * parallel hooks for H5 pages and applet pages. For each page kind there is a hook when the menu
 * is set up, one that receives the current ToolItem list on an item event, and one that may take
 * over showing the menu and returns whether it did.
 */
package com.quaralia.ec.serviceprovider

import app.service.provider.ServiceProvider
import app.web.chrome2.model.ToolItem
import com.quaralia.ec.view.ECWebFragment

/**
 * 1.ec 展开项目更多事件分发 代理对外暴漏api，支持多种多类型数据传递
 */
interface IECMoreToolsServiceProvider : ServiceProvider {
    /**
     * 新版本ecsdk h5页初始化更多菜单事件
     */
    fun onH5InitMoreTools(webFragment: ECWebFragment)

    /**
     * 新版本ecsdk h5页点击更多菜单项的事件
     */
    fun onH5ItemEventCall(
        currentTools: MutableList<ToolItem>,
        webFragment: ECWebFragment
    )

    /**
     *  ecsdk 小程序页初始化更多菜单事件
     */
    fun onAppletInitMoreTools(webFragment: ECWebFragment)

    /**
     *  ecsdk 小程序页点击更多菜单项的事件
     */
    fun onAppletItemEventCall(
        currentTools: MutableList<ToolItem>,
        webFragment: ECWebFragment
    )

    /**
     * 拦截页面更多菜单的展开
     *
     * @param webFragment 当前的ecWebfragment
     * @param callback 更多菜单项点击回调定义域
     */
    fun interceptH5ShowMoreTools(
        webFragment: ECWebFragment,
        callback: (() -> Unit)
    ): Boolean

    /**
     * Applet counterpart of interceptH5ShowMoreTools, taking the same fragment and callback.
     */
    fun interceptAppletShowMoreTools(
        webFragment: ECWebFragment,
        callback: (() -> Unit)
    ): Boolean
}
