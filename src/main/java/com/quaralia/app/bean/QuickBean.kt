/*
 * Describes a quick-entry tile: display fields (name, image URL, fallback icon) plus target fields
 * that back Entrance, so android, minih5, h5 and clicktype are read as androidEntrance,
 * ePH5Entrance, h5Entrance and entranceType. One shared SHOW_MORE_BEAN stands for the "more" tile.
 */
package com.quaralia.app.bean

import android.text.TextUtils
import com.quaralia.app.R
import com.quaralia.ui.component.scan.ScanCaptureActivity
import java.io.Serializable

class QuickBean : Entrance, Serializable {
    companion object {
        const val SHOW_MORE_GUID = "show_more"
        @JvmStatic
        val SHOW_MORE_BEAN = QuickBean()

        /**
         * Runs once when the companion is initialized. The fields stay mutable, so changing
         * SHOW_MORE_BEAN changes it for every holder.
         */
        init {
            SHOW_MORE_BEAN.rowguid = SHOW_MORE_GUID
            SHOW_MORE_BEAN.name = "更多"
            SHOW_MORE_BEAN.iconRes = R.mipmap.img_more_add
        }
    }

    /**
     * imgUrl图片连接
     */
    var imgurl = ""
    var iconRes: Int = R.mipmap.frm_pic_load_fail
    var isclickneedlogin = 0
    var name = ""
    var clicktype = ""
    var h5 = ""
    var minih5 = ""
    var android = ""
    var rowguid = ""
    var applicationguid = ""
    /**
     * Always empty here; rowguid carries the tile's own id.
     */
    override val guid: String = ""
    override val androidEntrance: String
        get() = android
    override val ePH5Entrance: String
        get() = minih5
    override val entranceType: String
        get() = clicktype
    override val h5Entrance: String
        get() = h5

    val isCreateGroup: Boolean
        get() = hasAndroidEntrance() && android.contains("creatGroup")

    /**
     * Needs an exact match with the scan activity's fully qualified class name.
     */
    val isScanCapture: Boolean
        get() = hasAndroidEntrance() && TextUtils.equals(android, ScanCaptureActivity::class.java.name)

    override fun toString(): String {
        return "QuickBean(imgurl='$imgurl', iconRes=$iconRes, name='$name', clicktype='$clicktype', h5='$h5', minih5='$minih5', android='$android', rowguid='$rowguid', applicationguid='$applicationguid', guid='$guid')"
    }
}
