/*
 * Routes named plugin actions to handlers through PluginManager. init loads the manager's plugins
 * and then creates the classes listed in a string-array resource, and registerProvider adapts each
 * action of a PluginProvider into an operation registered under plugin, provider and action names.
 * The call, callWithParam, callWithMap and callByPath entry points hand their request to dispatch,
 * which checks the three names and turns the manager's result or exception into ResponseCallback
 * calls. syncCall blocks through invokeSync instead, and one shared instance holds the providers
 * map.
 */
package com.quaralia.plugin.router

import android.app.Application
import android.content.Context
import com.google.gson.JsonObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import app.core.callback.ResponseCallback
import app.net.exception.ApiException
import plugin.handler.PluginHandler
import lib.frame.ui.plugin.PluginProvider
import lib.core.handler.lifecycle.PluginLifecycle
import plugin.manager.PluginManager
import plugin.operation.PluginOperation
import plugin.operation.PluginOperationWrapper

class PluginRouter private constructor() {
    /**
     * The holder object creates the single router on first access, which the JVM does once.
     */
    object InstanceHolder {
        val router = PluginRouter()
    }

    companion object {
        @JvmStatic
        fun getInstance(): PluginRouter = InstanceHolder.router
    }

    /**
     * Keyed by plugin and provider joined with a dot, e.g. plugin "pay" and provider "wallet" give
     * "pay.wallet"; registering the same pair again replaces the earlier entry, and the map has no
     * locking.
     */
    val providers = HashMap<String, PluginProvider>()

    /**
     * Wraps one PluginHandler action so PluginManager can run it by provider and operation name;
     * the wrapper reports level 0 and ignores injectOperation.
     */
    private fun convertOperationWrapper(
        providerName: String,
        actionName: String,
        action: PluginHandler
    ): PluginOperationWrapper<Context> {
        return object : PluginOperationWrapper<Context> {
            override fun provideProviderName(): String {
                return providerName
            }

            override fun provideOperationName(): String {
                return actionName
            }

            override fun provideWrapperLevel(): Int {
                return 0
            }

            override fun asyncInvoke(
                context: Context?,
                method: String?,
                params: Map<String, String>?,
                extra: Any?,
                onSuccess: ((JsonObject?) -> Unit)?,
                onError: ((Exception) -> Unit)?
            ) {
                // Copies the caller's map, or starts an empty one, so adding the method key leaves
                // the caller's map unchanged; a non-null method overwrites any "method" entry
                // already in params.
                val mergedParams = params?.toMutableMap() ?: HashMap()
                if (method != null) {
                    mergedParams["method"] = method
                }
                val callback = object : ResponseCallback<JsonObject?> {
                    override fun onResponse(obj: JsonObject?) {
                        onSuccess?.let {
                            it(obj)
                        }
                    }

                    // A failure becomes an ApiException carrying the code and response object,
                    // with a null message replaced by an empty string.
                    override fun onFailure(code: Int, message: String?, obj: JsonObject?) {
                        onError?.let {
                            it(ApiException(code, message ?: "", obj))
                        }
                    }
                }
                // A non-null extra selects the handler's four-argument invoke; otherwise only
                // context, params and callback are passed.
                if (extra != null) {
                    action.invoke(context, mergedParams, extra, callback)
                } else {
                    action.invoke(context, mergedParams, callback)
                }
            }

            /**
             * Blocks the calling thread for up to 1500 ms until the handler's callback arrives; if
             * the handler answers inside invoke, the latch is already open and the wait returns at
             * once.
             */
            override fun syncInvoke(
                context: Context?,
                method: String?,
                params: Map<String, String>?,
                extra: Any?
            ): JsonObject? {
                var result: JsonObject? = null
                // Guarded by the latch's monitor, completed marks that an outcome has been taken,
                // after which callbacks change nothing.
                var completed = false
                val latch = CountDownLatch(1)
                var errorMessage: String? = null
                val mergedParams = params?.toMutableMap() ?: HashMap()
                if (method != null) {
                    mergedParams["method"] = method
                }
                val callback = object : ResponseCallback<JsonObject?> {
                    override fun onResponse(obj: JsonObject?) {
                        synchronized(latch) { if (!completed) {
                            result = obj
                            completed = true
                            latch.countDown()
                        } }
                    }

                    // A failure only records its message and opens the latch, leaving completed
                    // false so the check after the wait throws; a null message becomes "invoke
                    // failed", while an empty one stays empty and ends up as a TimeoutException.
                    override fun onFailure(code: Int, message: String?, obj: JsonObject?) {
                        synchronized(latch) { if (!completed) {
                            errorMessage = message ?: "invoke failed"
                            latch.countDown()
                        } }
                    }
                }
                if (extra != null) {
                    action.invoke(context, mergedParams, extra, callback)
                } else {
                    action.invoke(context, mergedParams, callback)
                }
                // The boolean from await is not used; whether a response arrived is read from
                // completed instead.
                latch.await(1500, TimeUnit.MILLISECONDS)
                // Setting completed before throwing makes any later callback a no-op, e.g. a
                // response at 1600 ms is dropped and the caller has already received the
                // exception.
                synchronized(latch) {
                if (!completed) {
                    completed = true
                    throw if (!errorMessage.isNullOrEmpty()) {
                        Exception(errorMessage)
                    } else {
                        TimeoutException()
                    }
                }
                return result
                }
            }

            override fun injectOperation(operation: PluginOperation<Context>) {}
        }
    }

    /**
     * PluginManager loads its plugins before any listed class is created and its onCreate runs.
     */
    fun init(application: Application) {
        PluginManager.getInstance().loadPlugins()
        loadPluginProviders(application)
    }

    private fun loadPluginProviders(application: Application) {
        // getIdentifier returns 0 when the app has no string-array named plugin_provider, and then
        // nothing is loaded.
        val id =
            application.getResources().getIdentifier("plugin_provider", "array", application.getPackageName())
        if (id > 0) {
            val pluginClassArray = application.getResources().getStringArray(id)
            for (className in pluginClassArray) {
                try {
                    val pluginClass = Class.forName(className)
                    // Each listed name needs a reachable no-argument constructor; only
                    // PluginLifecycle instances get the application and onCreate, other objects
                    // are created and dropped.
                    val obj = pluginClass.newInstance()
                    if (obj is PluginLifecycle) {
                        obj.setApplication(application)
                        obj.onCreate()
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * When PluginManager already reports the plugin name, none of this provider's actions are
     * registered, yet the provider is still stored in providers.
     */
    fun registerProvider(pluginName: String, providerName: String, provider: PluginProvider) {
        if (!PluginManager.getInstance().hasPlugin(pluginName)) {
            // Each mActions entry maps an action name to its handler and becomes one operation
            // registered under plugin, provider and that name.
            for ((key, value) in provider.mActions) {
                PluginManager.getInstance().register(
                    pluginName,
                    providerName,
                    key,
                    convertOperationWrapper(providerName, key, value)
                )
            }
        }
        providers["$pluginName.$providerName"] = provider
    }

    fun call(
        context: Context?,
        plugin: String?,
        provider: String?,
        action: String?,
        callback: ResponseCallback<in JsonObject>?
    ) {
        dispatch(context, plugin, provider, action, null, null, callback)
    }

    fun callWithParam(
        context: Context?,
        plugin: String?,
        provider: String?,
        action: String?,
        params: Any?,
        callback: ResponseCallback<in JsonObject>?
    ) {
        // A HashMap of string pairs is sent as params, and null becomes an empty map; any other
        // object makes toStringMap throw and is then passed unchanged as extra with null params.
        val mapParams = try {
            toStringMap(params)
        } catch (t: Throwable) {
            dispatch(context, plugin, provider, action, null, params, callback)
            return
        }
        dispatch(context, plugin, provider, action, mapParams, null, callback)
    }

    fun callWithMap(
        context: Context?,
        plugin: String,
        provider: String,
        action: String,
        params: Map<String, String>?,
        callback: ResponseCallback<in JsonObject>?
    ) {
        dispatch(context, plugin, provider, action, params, null, callback)
    }

    fun dispatch(
        context: Context?,
        plugin: String?,
        provider: String?,
        action: String?,
        params: Map<String, String>?,
        extra: Any?,
        callback: ResponseCallback<in JsonObject>?
    ) {
        // Callers hand callbacks of JsonObject or JsonObject?; a null answer reaches either one.
        @Suppress("UNCHECKED_CAST")
        val callback = callback as ResponseCallback<JsonObject?>?
        if (plugin.isNullOrEmpty() || provider.isNullOrEmpty() || action.isNullOrEmpty()) {
            // All three names must be non-empty; e.g. plugin "a", provider null and action "c"
            // fail with code -1 and message "invalid plugin: a.null.c" without reaching
            // PluginManager.
            callback?.onFailure(-1, "invalid plugin: $plugin.$provider.$action", null)
            return
        }
        // The method name travels inside params under the "method" key and is also handed on
        // separately.
        val method = params?.get("method")
        PluginManager.getInstance().dispatchAsync(context, plugin, provider, action, method, params, extra, { obj: JsonObject? ->
            callback?.onResponse(obj)
        }, { error: Exception ->
            if (error is ApiException) {
                // An ApiException keeps its code and passes its data only when that is a
                // JsonObject; any other exception is reported with code -1 and no object.
                callback?.onFailure(
                    error.code,
                    error.message,
                    if (error.data is JsonObject) error.data as JsonObject else null
                )
            } else {
                callback?.onFailure(-1, error.message, null)
            }
        })
    }

    fun callByPath(
        context: Context?,
        path: String,
        params: Map<String, String>?,
        callback: ResponseCallback<in JsonObject>?
    ) {
        // A path that fails to parse is reported to the callback with code -1 and its message
        // instead of being thrown.
        val (first, second, third) = try {
            parsePath(path)
        } catch (e: Throwable) {
            callback?.onFailure(-1, e.message, null)
            return
        }
        dispatch(context, first, second, third, params, null, callback)
    }

    @Throws(IllegalArgumentException::class)
    private fun parsePath(path: String): Triple<String, String, String> {
        // split keeps empty pieces, so "a..c" gives three parts with an empty middle and is
        // rejected below, while "a.b" or "a.b.c.d" fail the count check.
        val arr = path.split(".")
        if (arr.size != 3) {
            throw IllegalArgumentException("illegal path: $path")
        }
        val plugin = arr[0]
        val provider = arr[1]
        val action = arr[2]
        if (plugin.isEmpty() || provider.isEmpty() || action.isEmpty()) {
            throw IllegalArgumentException("illegal path: $path")
        }
        return Triple(plugin, provider, action)
    }

    /**
     * Unlike dispatch, invalid names throw IllegalArgumentException rather than reaching a
     * callback, and the result comes straight from invokeSync.
     */
    fun syncCall(
        context: Context?,
        plugin: String?,
        provider: String?,
        action: String?,
        params: Map<String, String>?,
        extra: Any?
    ): JsonObject? {
        if (plugin.isNullOrEmpty() || provider.isNullOrEmpty() || action.isNullOrEmpty()) {
            throw IllegalArgumentException("invalid plugin: $plugin.$provider.$action", null)
        }
        val method = params?.get("method")
        return PluginManager.getInstance().invokeSync(context, plugin, provider, action, method, params, extra)
    }

    @Throws(IllegalArgumentException::class)
    private fun toStringMap(data: Any?): HashMap<String, String> {
        val result = HashMap<String, String>()
        if (data == null) {
            return result
        }
        // Only HashMap and its subclasses pass; another Map such as a TreeMap throws, which
        // callWithParam turns into sending the object as extra.
        if (data !is HashMap<*, *>) {
            throw IllegalArgumentException("illegal param >> $this")
        }
        // Entries whose key or value is not a String are skipped, e.g. a map of "a" to "1" and "b"
        // to 2 yields only a=1.
        for ((key, value) in data) {
            if (key is String && value is String) {
                result[key] = value
            } else {
                val lostMessage = "param lost >> key: $key, value: $value"
            }
        }
        return result
    }
}
