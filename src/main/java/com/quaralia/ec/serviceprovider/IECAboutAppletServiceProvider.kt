package com.quaralia.ec.serviceprovider

import app.service.provider.ServiceProvider
import com.google.gson.JsonObject

/**
 * about applet page custom service provider
 *
 * 1. EC 关于页 自定义点击事件
 * 2. app把控制权交给用户，用户可以对关于页中的更多菜单进行修改（主要是删除修改对应的点击回调）
 */
interface IECAboutAppletServiceProvider : ServiceProvider {
    /**
     * 关于应用页面的更多选项事件回调
     */
    fun onAboutEventCall(
        eventName: String?,
        eventType: String,
        data: JsonObject? = null
    )

    /**
     * 过滤或者操作重置关于页更多菜单列表
     *
     * @param cachedMenus actionMap缓存的菜单列表
     * @return 返回重新构建的菜单列表
     */
    fun resetMoreMenuList(
        cachedKey: String?,
        cachedMenus: LinkedHashMap<String, () -> Unit>
    ): LinkedHashMap<String, () -> Unit>

}
