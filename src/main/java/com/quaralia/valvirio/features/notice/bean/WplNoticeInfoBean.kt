/*
 * Holds one notice record: all fields except pushinfo are nullable and default to an empty string
 * or zero, while pushinfo defaults to a new push payload whose params start as an empty Gson
 * JsonArray.
 */
package com.quaralia.valvirio.features.notice.bean

import com.google.gson.JsonArray

/**
 * Only messageguid and typename can be reassigned after construction; the other fields are fixed.
 */
data class WplNoticeInfoBean(
    val fromusername: String? = "",
    /**
     * 是否置顶
     */
    val istop: Int? = 0,
    val isenable: Int? = 0,
    val typeid: String? = "",
    val pushinfo: PushInfoBean = PushInfoBean(),
    val sendtime: String? = "",
    var messageguid: String? = "",//消息的guid
    var typename: String? = "",
    val moduleguid: String? = "",
    val tips: String? = "",
    val status: String? = "",
) {
    /**
     * 推送内容
     */
    data class PushInfoBean(
        var url: String? = "",
        var urltype: String? = "",
        val iosenter: String? = "",
        val icon: String? = "",
        var title: String? = "",
        val params: JsonArray? = JsonArray(),
        var content: String? = "",
        var androidenter: String? = ""
    )
}
