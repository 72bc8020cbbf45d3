/*
 * Forwards a Gson JsonObject result to a jsbridge Callback after converting it with toJSONObject.
 */
package com.quaralia.workarea.bzt.ecapi

import com.quaralia.ejs.jsbridge.Callback
import com.quaralia.workarea.bzt.ecapi.fixed.toJSONObject
import com.google.gson.JsonObject

class CallMethodCallback1_1(private val callback: Callback?) : (JsonObject?) -> Unit {
    override fun invoke(result: JsonObject?) {
        // Skipped for a null callback, and a null result skips toJSONObject and is passed as null.
        callback?.apply(result?.toJSONObject())
    }
}
