/*
 * Copies each entry of params into ConfigStore under an "ejs_"-prefixed key, then reports success
 * once, or an error if any conversion or write throws.
 */
package com.quaralia.ec.business.businessapi

import app.common.ConfigStore
import app.jsbridge2.JsCallbacks
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

suspend fun shareItem(params: JsonObject, callback: ((JsonObject) -> Unit)?) {
    flow<Int> {
        // Entries written before a failing one stay stored.
        for (k in params.keySet()) {
            ConfigStore.putString("ejs_$k", params.get(k).asString)
        }
        emit(0)
    }.catch { error ->
        callback?.let { JsCallbacks.invokeError(it, error.toString()) }
    }.collect {
        callback?.let { JsCallbacks.invokeSuccess(cb = it) }
    }
}
