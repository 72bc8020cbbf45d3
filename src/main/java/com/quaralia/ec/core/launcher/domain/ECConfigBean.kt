package com.quaralia.ec.core.launcher.domain

import androidx.annotation.Keep

@Keep
data class ECConfigBean(
    var moduleName: String?,//模块名
    var appId: String?,//应用的 appid
    var indexURL: String?,//应用启动网络请求的地址
    var minEJSVersion: String?,//应用在 EJS引擎中最低要求版本
    var version: String?,//应用的内部版本号
    var versionName: String?,//应用显示的外部版本号
    var cardList: List<String>?,//该应用的卡片列表
    var keepInMemory: String?,//应用是否常驻内存
    var keepInterval: Int?,//应用被切换至后台后，保留未销毁时间
    var miniH5Type: String?,//应用的 H5类型
    var updateType: String?,//应用更新类型
    var window: WindowBean?,
    var minAppVersion: String?,
    var tab: TabBean?,
    var pages: List<PagesBean>?
) {

    /**
     * Every field defaults to null, so WindowBean() with no arguments is valid and sets nothing.
     */
    @Keep
    data class WindowBean(
        var navigationBarBackgroundColor: String? = null,//导航栏背景颜色
        var navigationBarTextStyle: String? = null,//导航栏标题样式
        var navigationBarTitleText: String? = null,//导航栏标题文字内容
        var navigationStyle: String? = null,//导航栏样式
        var navigationBarToolBarStyle: String? = null,//导航栏 toolBar样式
        var navigationBarBackStyle: String? = null,//导航栏返回样式
        var navigationBarLayoutFromStatusBar: String? = null,//导航栏是否从 statusBar开始布局
        var statusBarBackgroundColor: String? = null,//statusBar颜色
        var navigationBarGPSStyle: String? = null//导航栏 GPS的样式
    )

    /**
     * index is a String, so parse it before ordering tabs numerically.
     */
    @Keep
    data class TabBean(
        var title: String?,//tab的标题
        var key: String?,//tab的唯一标识
        var js: String?,//当前 tab的 js文件
        var index: String?//当前 tab的顺序
    )

    @Keep
    data class PagesBean(
        var path: String?,
        var window: WindowBean?,
    )
}
