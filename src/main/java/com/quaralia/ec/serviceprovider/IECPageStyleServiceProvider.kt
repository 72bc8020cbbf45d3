package com.quaralia.ec.serviceprovider

import app.service.provider.ServiceProvider
import com.quaralia.ec.core.launcher.domain.ECConfigBean
import com.quaralia.ec.core.launcher.domain.ECUrlConfigBean
import com.quaralia.ec.view.ECWebFragment

/**
 * 1. webview page style UI配置
 * 2. 自定义searchbar样式
 */
interface IECPageStyleServiceProvider : ServiceProvider {

    /**
     * 给各个style对应的自定义
     */
    fun updatePageByUrlConfigBean(
        host: ECWebFragment,
        urlConfig: ECUrlConfigBean?
    )

    /**
     * 页面配置信息
     */
    fun updateByConfigSettings(
        host: ECWebFragment,
        windowBean: ECConfigBean.WindowBean?
    )

    /**
     * 样式处理
     *
     * @param style 配置的页面样式
     */
    fun updatePageStyle(
        host: ECWebFragment,
        style: String?
    )

    /**
     * 根据页面样式找到搜索框样式div
     *
     * @param pageStyleId 页面风格id
     */
    fun updateSearchBarByPageStyle(
        host: ECWebFragment,
        pageStyleId: String?
    )
}
