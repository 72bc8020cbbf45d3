/*
 * Passes a Gson JsonObject result on to the jsbridge Callback after converting it with
 * toJSONObject.
 */
package com.quaralia.workarea.bzt.ecapi

import com.quaralia.ejs.jsbridge.Callback
import com.quaralia.workarea.bzt.ecapi.fixed.toJSONObject
import com.google.gson.JsonObject

class CallMethodCallback10(private val callback: Callback?) : (JsonObject?) -> Unit {
    override fun invoke(result: JsonObject?) {
        // A null callback drops the result, and a null result reaches apply as null.
        callback?.apply(result?.toJSONObject())
    }

}
