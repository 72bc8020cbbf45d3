/*
 * Adapts a RecordLocalPluginOperation to the PluginOperationWrapper interface, reporting the
 * operation name "localOperation", the provider "provider" and the wrapper level 1.
 * injectOperation must run before either invoke method, because it fills the lateinit operation.
 * Both invoke paths copy the params, add the method name and hand them to defaultInvoke.
 * asyncInvoke passes the callbacks straight through, while syncInvoke blocks for up to 500 ms and
 * turns the callback outcome into a return value or an exception.
 */
package com.quaralia.plugin.wrapper

import android.content.Context
import com.quaralia.dailyrecords.plugin.fast.RecordLocalPluginOperation
import com.google.gson.JsonObject
import plugin.operation.PluginOperation
import plugin.operation.PluginOperationWrapper
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class DailyrecordsRecordLocalPluginOperationFastWrapper : PluginOperationWrapper<Context> {
    private lateinit var operation: RecordLocalPluginOperation
    override fun injectOperation(operation: PluginOperation<Context>) {
        // The cast throws ClassCastException if the injected operation is of any other type.
        this.operation = operation as RecordLocalPluginOperation
    }

    override fun asyncInvoke(
        context: Context?,
        method: String?,
        params: Map<String, String>?,
        param: Any?,
        onSuccess: ((JsonObject?) -> Unit)?,
        onError: ((Exception) -> Unit)?
    ) {
        // For example, params {a=1} with method "x" give {a=1, method=x}; a "method" key already
        // in params is replaced, and null params start from an empty HashMap.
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
                // Only records the message and releases the waiter; isDone stays false, so the
                // check below throws with this message.
                errorMessage = e.message ?: "invoke failed"
                latch.countDown()
            } }
        })
        // Wait briefly for a callback; an error or no answer in time ends in an exception
        latch.await(500, TimeUnit.MILLISECONDS)
        synchronized(latch) {
        if (!isDone) {
            // Setting isDone under the lock makes any callback that arrives after the timeout do
            // nothing.
            isDone = true
            throw if (errorMessage.isNullOrEmpty()) TimeoutException() else Exception(errorMessage)
        }
        return result
        }
    }

    override fun provideOperationName(): String {
        return ("localOperation")
    }

    override fun provideProviderName(): String {
        return ("provider")
    }

    override fun provideWrapperLevel(): Int {
        return 1
    }
}
