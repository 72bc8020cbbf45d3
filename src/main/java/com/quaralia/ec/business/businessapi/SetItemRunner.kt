/*
 * Writes each property of params as a string. When useNative is set or no app id is found, each
 * property goes into ConfigStore under an "ejs_" key. Otherwise the app's "<appId>_detail" JSON is
 * read, the properties are added, and the result is written back in full. One empty object is
 * emitted on success and turned into invokeSuccess by the collector. Thrown errors go to
 * invokeError.
 */
package com.quaralia.ec.business.businessapi

import com.google.gson.JsonObject
import app.applet.AppletHost
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import app.common.ConfigStore
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

/**
 * 设置存储数据
 */
internal suspend fun SetItemRunner(
    host: LifecycleOwner,
    useNative: Boolean,
    params: JsonObject,
    api: ECBusinessStorageApi,
    callback: ((JsonObject) -> Unit)?
) = SetItemFlow(host, useNative, params, api)
    .catch(SetItemErrorHandler(callback))
    .collect(SetItemCollector(callback))

private fun SetItemFlow(
    host: LifecycleOwner,
    useNative: Boolean,
    params: JsonObject,
    api: ECBusinessStorageApi
): Flow<JsonObject> = flow {
    (host as? AppletHost)?.provideAppId().let {
        // Here it is the app id, null when the host is not an AppletHost.
        if (useNative || it == null || it.isEmpty()) {
            // 如果指定操作 native 存储或者没拿到 appId，就操作 native 模块
            for (key in params.keySet()) {
                // A value that asString cannot read throws mid-loop, and keys already written stay
                // in ConfigStore.
                ConfigStore.putString(
                    "ejs_$key",
                    params[key].asString
                )
            }
            emit(JsonObject())
        } else {
            val repository = api.singleDBRepository("${it}_detail")
            val jsonObject = repository.queryJson()
            // 设置小程序内容
            for (key in params.keySet()) {
                // addProperty replaces same-named keys and keeps the rest, so stored {"a":"1"}
                // plus params {"a":"2","b":"3"} becomes {"a":"2","b":"3"}.
                jsonObject.addProperty(
                    key,
                    params[key].asString
                )
            }
            // The write goes through a second repository fetched for the same name.
            api.singleDBRepository("${it}_detail").replaceJson(jsonObject)
            emit(JsonObject())
        }
    }
}

private fun SetItemErrorHandler(callback: ((JsonObject) -> Unit)?): suspend FlowCollector<JsonObject>.(Throwable) -> Unit =
    { callback?.invokeError(it.toString()) }

private fun SetItemCollector(callback: ((JsonObject) -> Unit)?): FlowCollector<JsonObject> = FlowCollector { callback?.invokeSuccess() }
