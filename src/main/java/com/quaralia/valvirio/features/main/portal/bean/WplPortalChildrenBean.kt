/*
 * Child portal page settings kept as strings and converted on read. Card spacing and first card
 * offset are parsed as integers and converted from dp to pixels.
 */
package com.quaralia.valvirio.features.main.portal.bean

import app.common.device.DensityUtil
import app.common.util.MessageTipUtil

data class WplPortalChildrenBean(
    val parentportalguid: String = "",
    val portalname: String = "",
    val portalguid: String = "",
    var firstcardtop: String = "0",//第一张卡片距离顶部
    var cardspace: String = "0",//卡片间距
    var iconimgurl: String = "",
    var backgroundimgurl: String = "",
    var issmallscreenpage: String = "0",
    var pageurl: String = "",
    var catalogname: String = "",
    var catalogguid: String = "",
) {
    /**
     * Parsed with MessageTipUtil.parseInt using 0 as its default argument, then passed through
     * DensityUtil.dp2px.
     */
    val cardSpace: Int get() {
        return DensityUtil.dp2px(MessageTipUtil.parseInt(cardspace, 0))
    }

    val firstCardTop: Int get() {
        return DensityUtil.dp2px(MessageTipUtil.parseInt(firstcardtop, 0))
    }

    /**
     * Only the exact string "1" gives true; "" or "true" give false.
     */
    fun isSmallScreen(): Boolean {
        return issmallscreenpage == "1"
    }
}
