/*
 * Exposes a callback plugin operation through the wrapper interface, packing the method name into
 * the argument map handed to defaultInvoke. The operation must be injected before either invoke
 * call. The async path relays the operation's callbacks directly. The sync path waits at most 500
 * ms on a latch released by either callback, then returns the success result or throws.
 */
package com.quaralia.plugin.wrapper

import android.content.Context
import com.quaralia.app.plugin.fast.WplCallbackPluginOperation
import com.google.gson.JsonObject
import plugin.operation.PluginOperation
import plugin.operation.PluginOperationWrapper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class ValvirioWplCallbackPluginOperationFastWrapper : PluginOperationWrapper<Context> {

    private lateinit var operation: WplCallbackPluginOperation

    override fun injectOperation(operation: PluginOperation<Context>) {
        // Injecting any other operation type fails here with ClassCastException.
        this.operation = operation as WplCallbackPluginOperation
    }

    override fun asyncInvoke(
        caller: Context?,
        method: String?,
        arguments: Map<String, String>?,
        data: Any?,
        onSuccess: ((result: JsonObject?) -> Unit)?,
        onError: ((e: Exception) -> Unit)?
    ) {
        // toMutableMap copies, so adding "method" leaves the caller's map as it was.
        val args = arguments?.toMutableMap() ?: HashMap()
        // For example, arguments {"method" to "a"} with method "b" send "b" to the operation.
        method?.let { args["method"] = it }
        operation.defaultInvoke(
            caller, args, data,
            { result: JsonObject? ->
                onSuccess?.invoke(result)
            },
            { error: Exception ->
                onError?.invoke(error)
            }
        )
    }

    override fun syncInvoke(
        caller: Context?,
        method: String?,
        arguments: Map<String, String>?,
        data: Any?
    ): JsonObject? {
        var result: JsonObject? = null
        var operationFinish = false
        var mErrorMsg: String? = null
        val signal = CountDownLatch(1)
        val args = arguments?.toMutableMap() ?: HashMap()
        method?.let { args["method"] = it }
        operation.defaultInvoke(caller, args, data, { d ->
            synchronized(signal) { if (!operationFinish) {
                result = d
                operationFinish = true
                signal.countDown()
            } }
        }, { e->
            synchronized(signal) { if (!operationFinish) {
                // A null message becomes "invoke failed"; an empty one ends as a TimeoutException
                // below.
                mErrorMsg = e.message ?: "invoke failed"
                signal.countDown()
            } }
        })

        // No success within the wait: report the callback's error, or a timeout if none came
        signal.await(500, TimeUnit.MILLISECONDS)
        synchronized(signal) {
        if (!operationFinish) {
            // Marks the call done so any callback still pending is ignored.
            operationFinish = true
            if (mErrorMsg.isNullOrEmpty()) {
                throw TimeoutException()
            } else {
                throw Exception(mErrorMsg)
            }
        }
        return result
        }
    }

    override fun provideProviderName(): String = "provider"

    override fun provideOperationName(): String = "callbackOperation"

    override fun provideWrapperLevel(): Int = 1

}
