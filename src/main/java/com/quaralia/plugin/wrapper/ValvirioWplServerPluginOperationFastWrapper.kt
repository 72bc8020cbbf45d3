/*
 * Adapts a WplServerPluginOperation to the PluginOperationWrapper contract, registered as
 * "serverOperation" under "provider". injectOperation must be called first, since both invoke
 * paths use the injected operation. Each call copies the parameters, stores the method name under
 * "method" and calls defaultInvoke. asyncInvoke forwards results to the optional callbacks, and
 * syncInvoke waits up to 500 ms on a latch, then returns the data or throws.
 */
package com.quaralia.plugin.wrapper

import android.content.Context
import com.quaralia.app.plugin.fast.WplServerPluginOperation
import com.google.gson.JsonObject
import plugin.operation.PluginOperation
import plugin.operation.PluginOperationWrapper
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class ValvirioWplServerPluginOperationFastWrapper : PluginOperationWrapper<Context> {
    /**
     * Uninitialized until injectOperation runs; using it before then throws.
     */
    private lateinit var operation: WplServerPluginOperation
    override fun injectOperation(operation: PluginOperation<Context>) {
        // A mismatched operation type throws ClassCastException here.
        this.operation = operation as WplServerPluginOperation
    }

    override fun asyncInvoke(
        context: Context?,
        method: String?,
        param: Map<String, String>?,
        callback: Any?,
        success: ((data: JsonObject?) -> Unit)?,
        failed: ((error: Exception) -> Unit)?
    ) {
        // Works on a copy, so param itself is never modified; null yields an empty map.
        val params = param?.toMutableMap() ?: HashMap()
        // The method argument wins over any "method" entry already in param. If method is null,
        // nothing is added.
        method?.let { params += "method" to it }
        operation.defaultInvoke(context, params, callback, {
            success?.invoke(it)
        }, {
            failed?.invoke(it)
        })
    }

    override fun syncInvoke(
        context: Context?,
        method: String?,
        param: Map<String, String>?,
        callback: Any?
    ): JsonObject? {
        // 完成信号
        val latch = CountDownLatch(1)
        // Read and written only while holding the latch lock.
        var finished: Boolean = false
        var invokeSuccessHolder: JsonObject? = null
        var invokeErrorMessageHolder: String? = null
        val params = param?.toMutableMap() ?: HashMap()
        method?.let { params += "method" to it }
        operation.defaultInvoke(context, params, callback, {
            synchronized(latch) { if (!finished) {
                invokeSuccessHolder = it
                // Only this success path sets finished, which later lets the result be returned.
                finished = true
                latch.countDown()
            } }
        }, {
            synchronized(latch) { if (!finished) {
                // A null message is replaced by "invoke failed".
                invokeErrorMessageHolder = it.message ?: "invoke failed"
                latch.countDown()
            } }
        })
        // Waits at most 500 ms. The await result is not used, and the state check below decides
        // the outcome.
        latch.await(500, TimeUnit.MILLISECONDS)
        synchronized(latch) {
        if (!finished) {
            // Any callback that runs after this point sees finished and does nothing.
            finished = true
            val message = invokeErrorMessageHolder
            if (!message.isNullOrEmpty()) {
                throw Exception(message)
            } else {
                // Thrown on timeout, and also when the error carried an empty message.
                throw TimeoutException()
            }
        }
        return invokeSuccessHolder
        }
    }

    override fun provideOperationName() = "serverOperation"

    override fun provideProviderName() = "provider"

    override fun provideWrapperLevel() = 1 //fast

}
