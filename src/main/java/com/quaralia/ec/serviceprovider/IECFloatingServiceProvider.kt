/*
 * Declares what a floating-window feature is asked for: whether the float and the reminder tip are
 * on, a data binding key and an activity name.
 */
package com.quaralia.ec.serviceprovider

import app.service.provider.ServiceProvider

interface IECFloatingServiceProvider : ServiceProvider {

    /**
     * 是否开启显示浮窗功能
     */
    fun enableFloatFeature(): Boolean

    /**
     * 是否显示提示窗口
     */
    fun enableRemindTipView(): Boolean
    /**
     * 浮窗数据的绑定key
     */
    fun floatDataBindKey(): String

    /**
     * 底部菜单点击后进行事件分发的入口
     */
    fun getInitActivityName(): String

}
