/*
 * Stores and reads key-value data for applets on behalf of JS bridge calls, which each pass a
 * lifecycle owner, a JSON params object and an optional callback. Each storage method first checks
 * its params synchronously, then runs the repository work inside a flow launched on the owner's
 * lifecycleScope. Exceptions thrown inside the flow go to invokeError through catch, and the
 * emitted value leads to a success or empty-result callback. Per-applet data lives in a repository
 * named "<appId>_detail" and shared data in the one named SHARED_DB; getItem, setItem and
 * removeItem pick the shared one when "_shared" is "1". setLongCache bypasses repositories and
 * writes into ParamCache.cache.
 */
package com.quaralia.ec.api

import com.quaralia.ec.R
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import app.applet.AppletHost
import app.bridge.api.BridgeApi
import app.jsbridge2.JsCallbacks.invokeEmptyResult
import app.jsbridge2.JsCallbacks.invokeError
import app.jsbridge2.JsCallbacks.invokeSuccess
import app.jsbridge2.ParamCache
import app.storage2.JsonDbRepository
import app.common.AppContext
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

open class ECAppletStorageApi : BridgeApi {

    //缓存的与applet相关的实例
    private val _priDBMap = HashMap<String /*appId*/, JsonDbRepository>()

    //按appId获取缓存的实例，appId为空时使用共享目录
    open fun singleDBRepository(appId: String): JsonDbRepository {
        // An empty appId falls back to the shared repository; the recursion ends because SHARED_DB
        // is not empty.
        if (appId.isEmpty()) {
            return singleDBRepository(SHARED_DB)
        }
        // A repository is created once per name and reused afterwards, so getItem and setItem on
        // "abc_detail" work on the same cached instance.
        if (!_priDBMap.containsKey(appId)) {
            val dbRepository = JsonDbRepository.create(appId)
            _priDBMap[appId] = dbRepository
        }
        return _priDBMap[appId]!!
    }

    /**
     *-
     *param = {
     *key:list
     *_shared:""
     *}
     */
    open fun getItem(
        lifecycleOwner: LifecycleOwner, params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // "key" must be a JSON array; otherwise the localized params error is reported and nothing
        // is launched.
        if (params == null || params["key"] == null || !params["key"].isJsonArray) {
            if (callback != null) {
                invokeError(
                    callback, AppContext.application
                        .getString(R.string.ec_error_params_not_correct)
                )
            }
            return
        }
        // Only the exact string "1" selects the shared store; absence or any other value means the
        // per-applet store.
        val useSharedRepository = params["_shared"]?.asString == "1"
        val keys = params["key"].asJsonArray

        lifecycleOwner.lifecycleScope.launch {
            // An owner that is not an AppletHost yields a null appId, which fails only on the
            // per-applet branch, inside the flow.
            val appId = (lifecycleOwner as? AppletHost)?.provideAppId()
            flow {
                val obj = if (!useSharedRepository) {
                    if (!appId.isNullOrEmpty()) {
                        singleDBRepository("${appId}_detail").queryJson()
                    } else {
                        throw Exception(
                            AppContext.application
                                .getString(R.string.ec_error_params_not_correct)
                        )
                    }
                } else {
                    singleDBRepository(SHARED_DB).queryJson()
                }
                val result = JsonObject()
                // If the stored JSON is not an object, the result stays an empty object and
                // succeeds.
                if (obj.isJsonObject) {
                    for (item in keys) {
                        val value = obj.asJsonObject[item.asString]
                        // Objects and arrays pass through, missing or null entries become "" and
                        // other values become strings, e.g. stored {"a":{"x":1},"b":5,"c":null}
                        // with keys ["a","b","c","d"] gives {"a":{"x":1},"b":"5","c":"","d":""}.
                        if (value is JsonObject) {
                            result.add(item.asString, value)
                        } else if (value is JsonArray) {
                            result.add(item.asString, value)
                        } else if (value == null || value is JsonNull) {
                            result.addProperty(item.asString, "")
                        } else {
                            result.addProperty(item.asString, value.asString)
                        }
                    }
                }
                emit(result)
            }.catch {
                if (callback != null) {
                    invokeError(callback, it.toString())
                }
            }.collect {
                if (callback != null) {
                    invokeSuccess(callback, it)
                }
            }
        }
    }

    /**
     * param = {
     * ...
     * }
     */
    open fun setItem(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // At least one key is required, since every key becomes a stored entry.
        if (params == null || params.isJsonNull || params.keySet().isEmpty()) {
            if (callback != null) {
                invokeError(
                    callback, AppContext.application
                        .getString(R.string.ec_error_params_not_correct)
                )
            }
            return
        }
        val useSharedRepository = params["_shared"]?.asString == "1"
        lifecycleOwner.lifecycleScope.launch {
            flow {
                val appId = (lifecycleOwner as? AppletHost)?.provideAppId()
                val src = if (useSharedRepository) {
                    singleDBRepository(SHARED_DB).queryJson()
                } else {
                    if (!appId.isNullOrEmpty()) {
                        singleDBRepository("${appId}_detail").queryJson()
                    } else {
                        throw Exception(
                            AppContext.application
                                .getString(R.string.ec_error_params_not_correct)
                        )
                    }
                }
                // Every param key is written, including "_shared" when present; existing keys are
                // overwritten and other stored keys are kept.
                for (name in params.keySet()) {
                    // Values are stored via asString, so {"n":5} is saved as the string "5".
                    src.addProperty(name, params[name].asString)
                }
                // The merged object is written back to the same repository name chosen above,
                // replacing its whole content.
                singleDBRepository(if (useSharedRepository) SHARED_DB else "${appId}_detail").replaceJson(src)
                emit(JsonObject())
            }.catch {
                if (callback != null) {
                    invokeError(callback, it.toString())
                }
            }.collect {
                if (callback != null) {
                    invokeEmptyResult(callback)
                }
            }
        }
    }


    /**
     * param = {
     * key:list
     * _shared:""
     * }
     */
    open fun removeItem(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        if (params == null || params["key"] == null || !params["key"].isJsonArray) {
            if (callback != null) {
                invokeError(
                    callback, AppContext.application
                        .getString(R.string.ec_error_params_not_correct)
                )
            }
            return
        }

        val useSharedRepository = params["_shared"]?.asString == "1"
        val keys = params["key"].asJsonArray

        lifecycleOwner.lifecycleScope.launch {
            val appId = (lifecycleOwner as? AppletHost)?.provideAppId()
            flow {
                // Keys are deleted one by one against the cached repository.
                if (useSharedRepository) {
                    for (item in keys) {
                        singleDBRepository(SHARED_DB).delete(item.asString)
                    }
                } else {
                    if (!appId.isNullOrEmpty()) {
                        for (item in keys) {
                            singleDBRepository(
                                "${appId}_detail"
                            ).delete(item.asString)
                        }
                    } else {
                        throw Exception(
                            AppContext.application
                                .getString(R.string.ec_error_params_not_correct)
                        )
                    }
                }
                // The emitted value only signals completion; the collector ignores it and sends an
                // empty result.
                emit(0)
            }.catch {
                if (callback != null) {
                    invokeError(callback, it.toString())
                }
            }.collect {
                if (callback != null) {
                    invokeEmptyResult(callback)
                }
            }
        }
    }

    open fun clear(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val appId = (lifecycleOwner as? AppletHost)?.provideAppId()
        // Unlike the other storage methods, the appId check runs before launching, with its own
        // error message.
        if (appId.isNullOrEmpty()) {
            if (callback != null) {
                invokeError(
                    callback, AppContext.application
                        .getString(R.string.ec_error_actor_not_bound_with_applet)
                )
            }
            return
        }
        lifecycleOwner.lifecycleScope.launch {
            flow {
                val exists = singleDBRepository("${appId}_detail").isDbExist()
                emit(exists)
            }.catch {
                if (callback != null) {
                    invokeError(callback, it.toString())
                }
            }.collect {
                if (callback != null) {
                    invokeEmptyResult(callback)
                }
            }
        }
    }

    /**
     * long term cache
     */
    open fun setLongCache(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Runs synchronously with no coroutine and no repository access.
        if (params == null || params.keySet().isEmpty()) {
            // Reports a parameter error and returns.
            if (callback != null) {
                invokeError(
                    callback, AppContext.application
                        .getString(R.string.ec_error_params_not_correct)
                )
            }
            return
        }
        for (key in params.keySet()) {
            val value = params[key]?.asString
            // Null or empty values are skipped, so they never overwrite an existing entry, e.g.
            // {"a":"1","b":""} caches only "a".
            if (!value.isNullOrEmpty()) {
                ParamCache.cache[key] = value
            }
        }
        if (callback != null) {
            invokeEmptyResult(callback)
        }
    }

    /**
     * SHARED_DB names the shared repository and is also the fallback for an empty appId in
     * singleDBRepository.
     */
    companion object {
        //共享目录名称
        private const val SHARED_DB = "ec_shared"
        //模板函数映射表
        val templateFnMap = HashMap<String, (String) -> String>()
    }
}
