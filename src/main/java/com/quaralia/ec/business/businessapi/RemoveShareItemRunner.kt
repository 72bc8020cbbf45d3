/*
 * Removes the keys listed under params "key" from ConfigStore, each prefixed with "ejs_", then
 * reports success through the callback. Any exception, such as a missing or non-array "key",
 * reaches invokeError as its string form.
 */
package com.quaralia.ec.business.businessapi

import com.google.gson.JsonObject
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import app.common.ConfigStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

/**
 * 移除 ECID 共享存储的数据
 */
internal suspend fun RemoveShareItemRunner(
    params: JsonObject,
    callback: ((JsonObject) -> Unit)?
) = ShareKeysFlow(params)
    .catch(ShareErrorHandler(callback))
    .collect(ShareCollector(callback))

private fun ShareKeysFlow(params: JsonObject): Flow<Int> = flow {
    params["key"].asJsonArray.forEach {
        ConfigStore.remove("ejs_" + it.asString)
    }
    // Emitting once after the loop makes success fire only when every removal returned normally.
    emit(0)
}

private fun ShareErrorHandler(callback: ((JsonObject) -> Unit)?): suspend FlowCollector<Int>.(Throwable) -> Unit =
    { callback?.invokeError(it.toString()) }

private fun ShareCollector(callback: ((JsonObject) -> Unit)?): FlowCollector<Int> = FlowCollector { callback?.invokeSuccess() }
