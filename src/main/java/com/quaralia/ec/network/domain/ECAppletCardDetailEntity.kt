/*
 * Holds one applet card's detail record in mutable, nullable fields, with params left as an
 * unparsed Gson JsonObject.
 */
package com.quaralia.ec.network.domain

import androidx.annotation.Keep
import com.google.gson.JsonObject

@Keep
data class ECAppletCardDetailEntity(
  var appkey: String?,
  var cardguid: String?,
  var cardname: String?,
  var downloadurl: String?,
  var isisv: String?,
  var md5: String?,
  var minih5type: String?,
  var params: JsonObject?,
  var updatetype: String?,
  var version: String?
)
