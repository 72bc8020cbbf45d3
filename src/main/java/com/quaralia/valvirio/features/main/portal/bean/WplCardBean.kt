/*
 * Holds one portal card's settings, mostly as strings, and turns them into values a view can use.
 * Margins, corner radius and heights are parsed as dp numbers and converted to pixels with
 * DensityUtil.dp2px. The background becomes an ARGB colour, and the card kind is read from the
 * cardtype code. The right-corner tap target is an Entrance that reads this card's fields each
 * time it is accessed, so later edits to those fields show through.
 */
package com.quaralia.valvirio.features.main.portal.bean

import android.graphics.Color
import android.text.TextUtils
import app.common.device.DensityUtil
import app.common.util.MessageTipUtil
import com.quaralia.app.bean.ApplicationBean
import com.quaralia.app.bean.BannerBean
import com.quaralia.app.bean.Entrance

data class WplCardBean(
    var cardguid: String = "",
    var cardname: String = "",
    var defaultheight: String? = null,
    var maxheight: String? = null,
    var istransparent: String? = null,
    var backgroundcolor: String? = null,
    var cardbackgroundimgurl: String = "",
    var hasradius: String? = null,
    var marginright: String? = null,
    var marginleft: String? = null,
    var lefticon: String? = null,
    var lefttitle: String? = null,
    var lefttitlesize: String? = null,
    var lefttitlecolor: String? = null,
    var righteventtype: String? = null,
    var android: String = "",
    var h5: String = "",
    var minih5: String = "",
    var righttitle: String = "",
    var righttitlecolor: String? = null,
    var righttitlesize: String? = null,
    var righticon: String? = null,
    var cardtype: String? = null,
    var applicationlist: List<ApplicationBean>? = null,
    var contenturl: String = "",
    var bannerduring: String? = null,
    var bannerlist: List<BannerBean>? = null,
    var isclickneedlogin: Int = 0,
    var latestCreateTime: String? = null,
    var rowguid: String = "",
    var appkey: String = "",
    var applicationguid: String = "",
    var cardbackgroundimgguid: String? = null,
    var lefticonimgurl: String? = null
) {
    /**
     * Declared in the body rather than the constructor, so radius is left out of the data class's
     * equals, hashCode, copy and toString.
     */
    var radius: String? = null

    // Alpha prefix for the background colour: fully transparent when istransparent is "1"
    val alphaStr: String get() {
        return if (TextUtils.equals("1", istransparent)) {
            "00"
        } else {
            "FF"
        }
    }

    /**
     * Card kinds by cardtype code: "0" application, "1" normal web, "2" custom web, "3" banner,
     * "4" foldable web, "5" mini H5. A null or other code matches none of them.
     */
    fun isNormalWebCard(): Boolean {
        return TextUtils.equals(cardtype, "1")
    }

    fun isCustomWebCard(): Boolean {
        return TextUtils.equals(cardtype, "2")
    }

    fun isApplicationCard(): Boolean {
        return TextUtils.equals(cardtype, "0")
    }

    fun isBannerCard(): Boolean {
        return TextUtils.equals(cardtype, "3")
    }

    fun isFoldableWebCard(): Boolean {
        return TextUtils.equals(cardtype, "4")
    }

    fun isMiniH5Card(): Boolean {
        return TextUtils.equals(cardtype, "5")
    }

    /**
     * parseInt is given 0 as its fallback here, as in marginRight and radiusPxValue; the height
     * getters pass no fallback.
     */
    val marginLeft: Int get() {
        return DensityUtil.dp2px(MessageTipUtil.parseInt(marginleft, 0))
    }

    val marginRight: Int get() {
        return DensityUtil.dp2px(MessageTipUtil.parseInt(marginright, 0))
    }

    val radiusPxValue: Int get() {
        return DensityUtil.dp2px(MessageTipUtil.parseInt(radius, 0))
    }

    val defaultHeightPxValue: Int get() {
        return DensityUtil.dp2px(MessageTipUtil.parseInt(defaultheight))
    }

    val defaultHeight: Int get() {
        return MessageTipUtil.parseInt(defaultheight)
    }

    /**
     * Example: backgroundcolor "#3366CC" becomes "#FF3366CC" (opaque), or "#003366CC" when
     * istransparent is "1". If the value is empty or Color.parseColor rejects the built string,
     * the result is Color.WHITE and the exception is only printed.
     */
    val backgroundColor: Int get() {
        if (!TextUtils.isEmpty(backgroundcolor)) {
            try {
                var sBackgroundColor: String? = MessageTipUtil.trimPrefix(backgroundcolor, "#")
                sBackgroundColor = "#${alphaStr}${sBackgroundColor}"
                return Color.parseColor(sBackgroundColor)
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }
        return Color.WHITE
    }

    /**
     * Created on first access and then reused; it keeps a reference to this bean, so it reflects
     * later changes to android, h5, minih5 and righteventtype.
     */
    val rightCornerEntrance by lazy {
        CardEntrance(this)
    }

    // Entrance built from the card's right-corner event settings
    class CardEntrance(cardDetailBean: WplCardBean) : Entrance {
        @JvmField
        var cardBean: WplCardBean = cardDetailBean

        override val androidEntrance: String get() {
            return cardBean.android ?: ""
        }

        override val h5Entrance: String get() {
            return cardBean.h5 ?: ""
        }

        override val ePH5Entrance: String get() {
            return cardBean.minih5 ?: ""
        }

        override val entranceType: String get() {
            return cardBean.righteventtype ?: ""
        }

        /**
         * The card entrance has no guid of its own, so it always reports an empty one.
         */
        override val guid: String get() {
            return ""
        }
    }

    val maxHeight: Int get() {
        return MessageTipUtil.parseInt(maxheight)
    }

    /**
     * Pixel form of maxHeight, which is read in dp from maxheight.
     */
    val maxHeightPxValue: Int get() {
        return DensityUtil.dp2px(maxHeight)
    }
}
