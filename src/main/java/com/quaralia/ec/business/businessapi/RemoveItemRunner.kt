/*
 * Deletes the given keys from storage and reports the outcome through the JS bridge callback.
 * RemoveItemRunner gets the app id only when the host is an AppletHost, then builds a one-shot
 * flow. Any exception goes to invokeError, and the single emitted value goes to invokeSuccess.
 * Native deletion prefixes each key with "ejs_"; otherwise the app's "<appId>_detail" repository
 * is read, trimmed and written back.
 */
package com.quaralia.ec.business.businessapi

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.applet.AppletHost
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import app.common.ConfigStore
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

/**
 * 移除存储数据
 */
internal suspend fun RemoveItemRunner(
    host: LifecycleOwner,
    useNative: Boolean,
    keys: JsonArray,
    api: ECBusinessStorageApi,
    callback: ((JsonObject) -> Unit)?
) = RemoveItemFlow(useNative, keys, (host as? AppletHost)?.provideAppId(), api)
    .catch(RemoveItemErrorHandler(callback))
    .collect(RemoveItemCollector(callback))

private fun RemoveItemFlow(
    useNative: Boolean,
    keys: JsonArray,
    appId: String?,
    api: ECBusinessStorageApi
) = flow<Int> {
    // 如果指定操作 native 存储或者没拿到 appId，就操作 native 模块
    if (useNative || appId == null || appId.isEmpty()) {
        // A key element that asString cannot read throws here, so the catch turns it into an error
        // callback.
        keys.forEach { ConfigStore.remove("ejs_" + it.asString) }
    } else {
        // 否则操作小程序存储
        api.singleDBRepository(appId + "_detail").let {
            // 拿出小程序现在存储的数据
            val stored = it.queryJson()
            // 移除指定 keys
            keys.forEach { stored.remove(it.asString) }
            // replace 数据回去
            it.replaceJson(stored)
        }
    }
    // The value is ignored; it only makes the collector call invokeSuccess once, after every
    // removal finished without throwing.
    emit(0)
}

private fun RemoveItemErrorHandler(callback: ((JsonObject) -> Unit)?): suspend FlowCollector<Int>.(Throwable) -> Unit = {
    callback?.invokeError(it.toString())
}

private fun RemoveItemCollector(callback: ((JsonObject) -> Unit)?): FlowCollector<Int> = FlowCollector {
    callback?.invokeSuccess()
}
