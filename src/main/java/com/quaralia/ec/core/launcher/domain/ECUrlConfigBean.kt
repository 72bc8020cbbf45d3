package com.quaralia.ec.core.launcher.domain

import androidx.annotation.Keep

/**
 * 从url中获取的配置参数
 */
@Keep
class ECUrlConfigBean(
    /**
     * 页面支持的方向:
     * portrait和landscape
     */
    var orientation:String? = null,
    /**
     * 页面跳转类型:EJS页跳转方式
     * share:分享
     */
    var pageStyle:String? = null,
    /**
     * 导航栏的颜色（pageStyle为share时）
     */
    var navBgColor:String? = null,
    /**
     * 导航栏的标题（pageStyle为share时）
     */
    var title:String? = null,
    /**
     * 沉浸式状态，1，关闭
     */
    var notImmersive:String? = null,
    /**
     * webView的背景色
     */
    var webBgColor:String? = null,
    /**
     * 是否显示toolbar下的分割线
     */
    var enableToolbarDivider:String? = null
)
