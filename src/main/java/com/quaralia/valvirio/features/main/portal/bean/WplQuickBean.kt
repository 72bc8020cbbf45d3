/*
 * Holds one portal quick-entrance item (image, icon, name, click type and the H5, mini-H5 and
 * Android links) and exposes those links through the Entrance interface. It is Serializable so it
 * can be put into an Intent or Bundle. The guid property is copied from rowguid once at
 * construction, so later changes to rowguid do not change guid.
 */
package com.quaralia.valvirio.features.main.portal.bean

import com.quaralia.app.R
import com.quaralia.app.bean.Entrance
import java.io.Serializable

/**
 * Equality and hashCode come from the constructor fields only; iconRes falls back to the
 * load-failure image when no icon is given.
 */
data class WplQuickBean(
    // 快捷入口图片地址
    var imgurl: String = "",
    // 应用图标资源ID
    var iconRes: Int = R.mipmap.frm_pic_load_fail,
    // 应用名称
    var name: String = "",
    // 点击类型
    var clicktype: String = "",
    // H5链接
    var h5: String = "",
    // 小程序H5链接
    var minih5: String = "",
    // Android原生链接
    var android: String = "",
    // 行GUID
    var rowguid: String = "",
    // 应用GUID
    var applicationguid: String = "",
    // 是否需要登录
    var isclickneedlogin: Int = 0,
    // 是否允许匿名访问
    val isanonymousvisit: Int = 2
) : Entrance, Serializable {
    // 创建时的rowguid
    override val guid: String = rowguid
    override val androidEntrance: String
        get() = android
    override val ePH5Entrance: String
        get() = minih5
    override val entranceType: String
        get() = clicktype
    override val h5Entrance: String
        get() = h5

    companion object {
        /**
         * “显示更多”的固定Entrance的guid.
         */
        const val SHOW_MORE_GUID = "show_more"
    }

    /**
     * 是否是创建群聊的固定Entrance.
     */
    fun isCreateGroup(): Boolean {
        // The check is a substring match, so any Android link containing "creatGroup" counts as
        // the create-group entrance.
        return hasAndroidEntrance() && android.contains("creatGroup")
    }

    override fun toString(): String {
        // This replaces the generated toString: it adds guid and leaves out isclickneedlogin and
        // isanonymousvisit.
        return "WplQuickBean(imgurl='$imgurl', iconRes=$iconRes, name='$name', clicktype='$clicktype', h5='$h5', minih5='$minih5', android='$android', rowguid='$rowguid', applicationguid='$applicationguid', guid='$guid')"
    }
}
