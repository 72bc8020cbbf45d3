/*
 * Serves key-value storage requests from an applet bridge and answers each one through a JSON
 * callback. Values live in one of two places: the common ConfigStore under "ejs_"-prefixed keys,
 * or per-applet stores named from the appId that an AppletHost lifecycle owner provides. The
 * "_shared" flag, or a missing appId, decides which place a request uses. Each async method builds
 * a one-value flow: the flow body does the store work, catch reports failures through invokeError,
 * and collect reports success. The lifecycle-based methods launch in the owner's lifecycleScope
 * and return at once, while the suspend overloads wait in coroutineScope until the callback has
 * run.
 */
package com.quaralia.ec.business.businessapi

import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import app.common.ConfigStore
import com.quaralia.ec.api.ECAppletStorageApi
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.quaralia.ec.R
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.google.gson.JsonNull
import app.applet.AppletHost
import app.storage2.MmkvStore
import app.common.AppContext
import service.locator.ServiceLocator
import kotlinx.coroutines.launch

open class ECBusinessStorageApi : ECAppletStorageApi() {
    suspend fun getPlatformParam(
        array: JsonArray,
        prefix: String,
        callback: ((JsonObject) -> Unit)?
    ) {
        // coroutineScope keeps this suspend call open until the flow is collected, so the caller
        // resumes only after the callback has fired. An empty array produces an empty object.
        coroutineScope {
            flow {
                val params = JsonObject()
                array.forEach {
                    // Reads prefix plus the name but stores under the name alone: prefix "sys_"
                    // and "host" read "sys_host" into "host".
                    val v = ConfigStore.getString(prefix + it.asString)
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
        // A missing "all" counts as true. Only an explicit "all": false together with a non-empty
        // prefix reaches the detail table. For example, {"all":false,"prefix":"p1","key":["k"]}
        // deletes "k" from "p1_detail", while {"prefix":"p1","key":["k"]} removes "ejs_k".
        val all = json.get("all")?.asBoolean ?: true
        val prefix = json.get("prefix")?.asString
        // A missing "key" becomes an empty array, so nothing is removed and the callback still
        // succeeds.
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

    /**
     * Runs synchronously on the caller's thread. If no ICommonInfoProvider is registered, the url
     * is null and Gson stores JSON null under "business-rest-url".
     */
    open fun getBusinessRestUrl(param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val url = ServiceLocator.findService(ICommonInfoProvider::class.java)
            ?.businessRestUrl
        val jsonObject = JsonObject()
        jsonObject.addProperty("business-rest-url", url)
        callback?.invokeSuccess(jsonObject)
    }

    override fun getItem(lifecycleOwner: LifecycleOwner, param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Requires "key" to be a JSON array. Otherwise the localized parameter error is returned
        // and nothing is launched.
        if (param == null || param["key"] == null || !param["key"].isJsonArray) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
            return
        }
        // Only the exact string "1" selects the common store. "0", a missing flag, or any other
        // value uses the applet's own table when an appId exists.
        val sharedValue = param["_shared"]?.asString == "1"
        val keys = param["key"].asJsonArray
        lifecycleOwner.lifecycleScope.launch {
            // Only an AppletHost owner supplies an appId. For any other owner appId is null, so
            // every key falls back to the common store.
            val appId = if (lifecycleOwner is AppletHost) lifecycleOwner.provideAppId() else null
            flow {
                if (sharedValue || appId.isNullOrEmpty()) {
                    val result = JsonObject()
                    keys.forEach {
                        result.addProperty(it.asString, ConfigStore.getString("ejs_" + it.asString).ifEmpty { "" })
                    }
                    emit(result)
                } else {
                    // The whole detail table is read once as JSON, and each requested key is then
                    // looked up in it.
                    val detail = singleDBRepository("${appId}_detail").queryJson()
                    val result = JsonObject()
                    // If the table does not come back as a JSON object, the result stays empty: {}
                    // rather than one empty string per key.
                    if (detail.isJsonObject) {
                        keys.forEach {
                            val value = detail.asJsonObject[it.asString]
                            // Nested objects and arrays are returned as JSON, a missing or null
                            // entry becomes "", and primitives become strings. For example, a
                            // table of {"a":{"x":1},"b":5} with keys ["a","b","c"] yields
                            // {"a":{"x":1},"b":"5","c":""}.
                            when {
                                value is JsonObject -> result.add(it.asString, value)
                                value is JsonArray -> result.add(it.asString, value)
                                value == null || value is JsonNull -> result.addProperty(it.asString, "")
                                else -> result.addProperty(it.asString, value.asString)
                            }
                        }
                    }
                    emit(result)
                }
            }.catch {
                callback?.invokeError(it.toString())
            }.collect {
                callback?.invokeSuccess(it)
            }
        }
    }

    open fun getPlatformParam(lifecycleOwner: LifecycleOwner, param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        if (param == null || param["key"] == null || !param["key"].isJsonArray) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
            return
        }
        val keys = param["key"].asJsonArray
        val appId = if (lifecycleOwner is AppletHost) lifecycleOwner.provideAppId() else null
        // Without an appId, "_shared" is written into the caller's own param object, which makes
        // getItem take its common-store branch.
        if (appId.isNullOrEmpty()) {
            //未绑定actor时,取共用存储
            param.addProperty("_shared", "1")
            getItem(lifecycleOwner, param, callback)
        } else {
            lifecycleOwner.lifecycleScope.launch {
                flow {
                    val result = JsonObject()
                    keys.forEach {
                        // 先取专属存储,为空时取共用存储
                        val detailValue = MmkvStore.create("${appId}_detail").getString(it.asString)
                        val value = if (detailValue.isNotEmpty()) {
                            result.addProperty(it.asString, "")
                            detailValue
                        } else

                            ConfigStore.getString("ejs_" + it.asString)

                        // Whichever branch ran, this write sets the final value for the key.
                        result.addProperty(it.asString, value)
                    }
                    emit(result)
                }.catch {
                    callback?.invokeError(it.toString())
                }.collect {
                    callback?.invokeSuccess(it)
                }
            }
        }
    }

    // 专属存储
    open fun getPlatformPrivateParam(lifecycleOwner: LifecycleOwner, param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Unlike getItem, this refuses to run without an appId and returns the not-bound error
        // instead of falling back to the common store.
        val appId = if (lifecycleOwner is AppletHost) lifecycleOwner.provideAppId() else null
        if (appId.isNullOrEmpty()) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_actor_not_bound_with_applet))
            return
        }
        // "0" is not "1", so getItem reads the applet table. When param is null nothing is added,
        // and getItem reports the parameter error.
        param?.addProperty("_shared", "0")
        getItem(
            lifecycleOwner,
            param, callback
        )
    }

    // 共有存储
    open fun getPlatformShareParam(lifecycleOwner: LifecycleOwner, param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Forces the common store even when an appId exists. A null param goes on to getItem's
        // parameter error.
        param?.addProperty("_shared", "1")
        getItem(lifecycleOwner, param, callback)
    }

    open fun getShareItem(lifecycleOwner: LifecycleOwner, param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        if (param == null || param["key"] == null || !param["key"].isJsonArray) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
            return
        }
        lifecycleOwner.lifecycleScope.launch {
            val appId = if (lifecycleOwner is AppletHost) lifecycleOwner.provideAppId() else null
            flow {
                // The table name joins the appId and SharedStorageTableName. It is built even when
                // appId is null, in which case the string "null" becomes part of the name.
                val detail = singleDBRepository("${appId}_${ECAppletShareStorageApi.SharedStorageTableName}").queryJson()
                val result = JsonObject()
                if (detail.isJsonObject) {
                    param["key"].asJsonArray.forEach {
                        val value = detail.asJsonObject[it.asString]
                        when {
                            value is JsonObject -> result.add(it.asString, value)
                            value is JsonArray -> result.add(it.asString, value)
                            value == null || value is JsonNull -> result.addProperty(it.asString, "")
                            else -> result.addProperty(it.asString, value.asString)
                        }
                    }
                }
                emit(result)
            }.catch {
                callback?.invokeError(it.toString())
            }.collect {
                callback?.invokeSuccess(it)
            }
        }
    }

    override fun setItem(lifecycleOwner: LifecycleOwner, param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Rejects a null param or one with no entries. Every entry, including a "_shared" flag if
        // present, is then written as a key.
        if (param == null || param.isJsonNull || param.keySet().isEmpty()) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
            return
        }
        // Because "_shared" is itself an entry, writing {"_shared":"1","k":"v"} stores both
        // "ejs__shared" and "ejs_k" in the common store.
        val sharedValue = param["_shared"]?.asString == "1"
        lifecycleOwner.lifecycleScope.launch {
            val appId = if (lifecycleOwner is AppletHost) lifecycleOwner.provideAppId() else null
            flow {
                param.asMap().entries.forEach {
                    if (sharedValue || appId.isNullOrEmpty()) {
                        val value = it.value
                        // Objects and arrays are stored as JSON text, and everything else as its
                        // string form. A JSON null value makes asString throw, so the error
                        // callback fires while the entries already written stay written.
                        if (value is JsonObject || value is JsonArray)
                            ConfigStore.putString("ejs_" + it.key, value.toString())
                        else
                            ConfigStore.putString("ejs_" + it.key, it.value.asString)
                    } else
                        singleDBRepository("${appId}_detail").insert(it.key, if (it.value is JsonObject || it.value is JsonArray) it.value.toString() else it.value.asString)
                }
                emit(JsonObject())
            }.catch {
                callback?.invokeError(it.toString())
            }.collect {
                callback?.invokeSuccess()
            }
        }
    }

    open fun setShareItem(lifecycleOwner: LifecycleOwner, param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        if (param == null || param.isJsonNull || param.keySet().isEmpty()) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
            return
        }
        // Values are written one key at a time. A failure partway through leaves the earlier keys
        // stored and reports the error.
        lifecycleOwner.lifecycleScope.launch {
            val appId = if (lifecycleOwner is AppletHost) lifecycleOwner.provideAppId() else null
            flow {
                param.asMap().entries.forEach {
                    // Every value goes through asString, so a nested object fails here and reaches
                    // the error callback instead of being stored as JSON text.
                    MmkvStore.create("${appId}_shared").putString(it.key, it.value.asString)
                }
                emit(JsonObject())
            }.catch {
                callback?.invokeError(it.toString())
            }.collect {
                callback?.invokeSuccess()
            }
        }
    }

    override fun removeItem(lifecycleOwner: LifecycleOwner, param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        if (param == null || param["key"] == null || !param["key"].isJsonArray) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
            return
        }
        val sharedValue = param["_shared"]?.asString == "1"
        val keys = param["key"].asJsonArray
        lifecycleOwner.lifecycleScope.launch {
            val appId = if (lifecycleOwner is AppletHost) lifecycleOwner.provideAppId() else null
            flow {
                keys.forEach {
                    if (sharedValue || appId.isNullOrEmpty()) {
                        // In the common store a key is cleared by writing "", not by removing it.
                        // getItem then returns "" for it, the same as for a key that was never
                        // set.
                        ConfigStore.putString("ejs_" + it.asString, "")
                    } else
                        singleDBRepository("${appId}_detail").delete(it.asString)
                }
                emit(JsonObject())
            }.catch {
                callback?.invokeError(it.toString())
            }.collect {
                callback?.invokeSuccess()
            }
        }
    }

    open fun removeShareItem(lifecycleOwner: LifecycleOwner, param: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        if (param == null || param["key"] == null || !param["key"].isJsonArray) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_params_not_correct))
            return
        }
        lifecycleOwner.lifecycleScope.launch {
            val appId = if (lifecycleOwner is AppletHost) lifecycleOwner.provideAppId() else null
            flow {
                val keys = param["key"].asJsonArray
                // Only keys that already exist in the store are considered. With stored [a,b,c]
                // and requested [b,x], only b is removed and x is ignored without error.
                val mmkvKeys = MmkvStore.create("${appId}_shared").getAllKeys()
                mmkvKeys.forEach { mmkvKey ->
                    keys.forEach {
                        // A stored key is deleted when it equals a requested key; keys are
                        // matched exactly.
                        if (mmkvKey == it.asString) {
                            MmkvStore.create("${appId}_shared").remove(mmkvKey)
                        }
                    }
                }
                emit(JsonObject())
            }.catch {
                callback?.invokeError(it.toString())
            }.collect {
                callback?.invokeSuccess()
            }
        }
    }
}
