/*
 * Holds one applet's detail record in mutable, nullable fields, with params left as an unparsed
 * Gson JsonObject.
 */
package com.quaralia.ec.network.domain

import androidx.annotation.Keep
import com.google.gson.JsonObject

/**
 * Keep stops code shrinking from removing or renaming this class and its fields, so names like
 * filingnumber stay as declared.
 */
@Keep
data class ECAppletDetailEntity(
  var appguid: String?,
  var appid: String?,
  var appkeyalias: String?,
  var desc: String?,
  var downloadurl: String?,
  var icon: String?,
  var isisv: String?,
  var isv: String?,
  var md5: String?,
  var minih5type: String?,
  var name: String?,
  var params: JsonObject?,
  var updatetype: String?,
  var version: String?,
  var desktopicon: String?,
  var filingnumber: String?,
  var filingnumberqueryurl: String?
)
