/*
 * Holds an applet's descriptive, key, classification, status, version and filing details as one
 * mutable data class; every property is nullable and has no default, so each must be passed, even
 * as null, when constructing it.
 */
package com.quaralia.ec.network.domain

import androidx.annotation.Keep

/**
 * Keep marks the class for retention, so code shrinking does not strip or rename it.
 */
@Keep
data class ECAboutAppletEntity(
    var added: String?,
    var appguid: String?,
    var appkey: String?,
    var appkeyalias: String?,
    var applicationdesc: String?,
    var applicationguid: String?,
    var applicationname: String?,
    var applicationtype: Int?,
    var appsecret: String?,
    var classifyguid: String?,
    var classifyname: String?,
    var compatibility: String?,
    var createdate: String?,
    var fileguid: String?,
    var hasportal: Int?,
    var imgurl: String?,
    var infoverifywaitrowguid: String?,
    var isisv: Int?,
    var isvguid: String?,
    var mpprotocol: String?,
    var params: Params?,
    var safedomain: String?,
    var screenshot: List<String>?,
    var source: String?,
    var status: Int?,
    var updatedate: String?,
    var updatedesc: String?,
    var updown: Int?,
    var updowndate: String?,
    var version: String?,
    var versionverifywaitrowguid: String?,
    var filingnumber: String?,
    var filingnumberqueryurl: String?
) {
    /**
     * Params declares no members, so an instance carries no data; it is nested rather than inner,
     * so it needs no outer instance.
     */
    class Params
}
