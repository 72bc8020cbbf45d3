/*
 * Forwards a Gson JsonObject to the bridge Callback after toJSONObject; a null callback does
 * nothing, and a null object is passed on as null.
 */
package com.quaralia.workarea.bzt.ecapi

import com.quaralia.ejs.jsbridge.Callback
import com.quaralia.workarea.bzt.ecapi.fixed.toJSONObject
import com.google.gson.JsonObject

class CallMethodCallback(private val callback: Callback?) : Function1<JsonObject?, Unit> {

    override fun invoke(json: JsonObject?) {
        callback?.apply(json?.toJSONObject())
    }
}
