/*
 * Writes the "result" field of a successful response into slot 0 of a caller-owned array, or the
 * fallback string on failure, so either outcome overwrites the slot.
 */
package com.quaralia.platform.business

import app.core.base.common.util.JsonHelper
import app.core.callback.ResponseCallback
import com.google.gson.JsonObject

class ArrayResultOrFallbackCallback(private val results: Array<String>, private val fallback: String):
    ResponseCallback<JsonObject> {
    override fun onResponse(data: JsonObject?) {
        results[0] = JsonHelper.parseJsonObject(data, "result")
    }

    override fun onFailure(errCode: Int, errDesc: String?, data: JsonObject?) {
        results[0] = fallback
    }
}
