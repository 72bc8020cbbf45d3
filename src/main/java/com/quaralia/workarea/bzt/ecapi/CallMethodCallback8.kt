/*
 * Forwards a Gson JsonObject to the bridge Callback after toJSONObject conversion; null input
 * stays null and a null callback is ignored.
 */
package com.quaralia.workarea.bzt.ecapi

import com.quaralia.ejs.jsbridge.Callback
import com.quaralia.workarea.bzt.ecapi.fixed.toJSONObject
import com.google.gson.JsonObject

class CallMethodCallback8 constructor(private val callback: Callback?) : (JsonObject?) -> Unit{
    override fun invoke(p1: JsonObject?) {
        callback?.apply(if (p1 == null) null else p1.toJSONObject())
    }
}
