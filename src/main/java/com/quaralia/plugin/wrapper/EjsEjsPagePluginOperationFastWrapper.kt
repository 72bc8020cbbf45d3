/*
 * Wraps an EjsPagePluginOperation for the PluginOperationWrapper interface under the operation
 * name "openNewPage", the provider "provider" and level 1. It works like the other wrapper:
 * injectOperation sets the operation first, and each call merges the method name into a copy of
 * the params before defaultInvoke runs. asyncInvoke forwards the results to the optional
 * callbacks. syncInvoke waits on a one-count latch and then returns the JSON result, or throws on
 * an error or a timeout.
 */
package com.quaralia.plugin.wrapper

import android.content.Context
import com.quaralia.ejs.plugin.fast.EjsPagePluginOperation
import com.google.gson.JsonObject
import plugin.operation.PluginOperation
import plugin.operation.PluginOperationWrapper
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class EjsEjsPagePluginOperationFastWrapper : PluginOperationWrapper<Context> {
    private lateinit var operation: EjsPagePluginOperation
    override fun injectOperation(operation: PluginOperation<Context>) {
        // Any other operation type fails this cast, and a call to an invoke method before
        // injection fails on the uninitialized lateinit field.
        this.operation = operation as EjsPagePluginOperation
    }

    override fun asyncInvoke(
        context: Context?,
        method: String?,
        params: Map<String, String>?,
        param: Any?,
        onSuccess: ((JsonObject?) -> Unit)?,
        onError: ((Exception) -> Unit)?
    ) {
        // The method argument overrides any "method" entry in params; a null method leaves the
        // copied map unchanged.
        val finalParams: MutableMap<String,String> = (params?.toMutableMap() ?: HashMap()).apply { method?.let { this["method"] = it } }
        operation.defaultInvoke(context, finalParams, param, { jsonObject ->
            onSuccess?.invoke(jsonObject)
        }, { e ->
            onError?.invoke(e)
        })
    }

    override fun syncInvoke(
        context: Context?,
        method:String?,
        params: Map<String, String>?,
        param: Any?,
    ): JsonObject? {
        var result: JsonObject? = null
        var isDone = false
        // A count of one lets the first callback release the waiting thread; if the callback runs
        // inside defaultInvoke, await below returns at once.
        val latch = CountDownLatch(1)
        var errorMessage: String? = null

        val finalParams: MutableMap<String,String> = (params?.toMutableMap() ?: HashMap()).apply { method?.let { this["method"] = it } }
        operation.defaultInvoke(context, finalParams, param, { jsonObject ->
            synchronized(latch) { if (!isDone) {
                result = jsonObject
                isDone = true
                latch.countDown()
            } }
        }, { e->
            synchronized(latch) { if (!isDone) {
                // A null exception message falls back to "invoke failed", so the rethrown
                // Exception always carries text.
                errorMessage = e.message ?: "invoke failed"
                latch.countDown()
            } }
        })
        // Wait briefly for a callback; an error or no answer in time ends in an exception
        latch.await(500, TimeUnit.MILLISECONDS)
        synchronized(latch) {
        if (!isDone) {
            isDone = true
            // For example, with no callback within 500 ms errorMessage is null, so a
            // TimeoutException is thrown; after an error callback, an Exception with its message
            // is thrown.
            throw if (errorMessage.isNullOrEmpty()) TimeoutException() else Exception(errorMessage)
        }
        return result
        }
    }

    override fun provideOperationName(): String {
        return ("openNewPage")
    }

    override fun provideProviderName(): String {
        return ("provider")
    }

    override fun provideWrapperLevel(): Int {
        return 1
    }
}
