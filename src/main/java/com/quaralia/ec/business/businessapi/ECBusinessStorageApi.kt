package com.quaralia.ec.business.businessapi

import app.core.bridge.api.callback.ext.invokeError
import app.core.bridge.api.callback.ext.invokeSuccess
import app.common.ConfigStore
import com.quaralia.ec.api.ECAppletStorageApi
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

open class ECBusinessStorageApi : ECAppletStorageApi() {
    suspend fun getPlatformParam(
        array: JsonArray,
        s: String,
        callback: ((JsonObject) -> Unit)?
    ) {
        coroutineScope {
            flow {
                val params = JsonObject()
                array.forEach {
                    // Reads s plus the name but stores under the name alone: s "sys_" and "host"
                    // read "sys_host" into "host".
                    val v = ConfigStore.getString(s + it.asString)
                    params.addProperty(it.asString, if (v.isNotEmpty()) v else "")
                }
                emit(params)
            }.catch {
                callback?.invokeError("${it}")
            }.collect {
                callback?.invokeSuccess(it)
            }
        }
    }

    suspend fun getShareItem(
        params: JsonObject,
        callback: ((JsonObject) -> Unit)?
    ) {
        coroutineScope {
            flow {
                val result = JsonObject()
                // A missing "key" throws here and is reported through invokeError.
                val keys = params.get("key").asJsonArray
                // Shared values are kept in the local cache under the "ejs_" key prefix
                keys.forEach {
                    val v = ConfigStore.getString("ejs_" + it.asString)
                    result.addProperty(it.asString, if (v.isNotEmpty()) v else "")
                }
                emit(result)
            }.catch {
                callback?.invokeError("${it}")
            }.collect {
                callback?.invokeSuccess(it)
            }
        }
    }

    suspend fun removeItem(
        json: JsonObject,
        callback: ((JsonObject) -> Unit)?
    ) {
        // Parsed outside the flow, so malformed input throws to the caller instead of reaching
        // invokeError; a missing "all" counts as true.
        val all = json.get("all")?.asBoolean ?: true
        val prefix = json.get("prefix")?.asString
        val keys = json.get("key")?.asJsonArray ?: JsonArray()
        coroutineScope {
            flow {
                // Keys under a prefix live in that prefix's detail table, all others in the local cache
                if ((!all) && !prefix.isNullOrEmpty()) {
                    keys.forEach { singleDBRepository(prefix + "_detail").delete(it.asString) }
                } else {
                    keys.forEach { ConfigStore.remove("ejs_" + it.asString) }
                }
                emit(0)
            }.catch {
                callback?.invokeError("${it}")
            }.collect {
                callback?.invokeSuccess()
            }
        }
    }
}
