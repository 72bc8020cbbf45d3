/*
 * Adapts a plugin operation to a wrapper interface by folding the method name into one argument
 * map for the operation's defaultInvoke. injectOperation must run first, since both invoke paths
 * read the late-initialised operation. asyncInvoke passes the operation's callbacks straight
 * through. syncInvoke blocks the caller on a one-count latch for up to 500 ms and turns the
 * outcome into a return value or a thrown exception.
 */
package com.quaralia.plugin.wrapper

import android.content.Context
import com.quaralia.ui.plugin.fast.UIProviderPluginOperation
import com.google.gson.JsonObject
import plugin.operation.PluginOperation
import plugin.operation.PluginOperationWrapper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class UiUIProviderPluginOperationFastWrapper : PluginOperationWrapper<Context> {

    private lateinit var operation: UIProviderPluginOperation

    override fun injectOperation(operation: PluginOperation<Context>) {
        // The cast throws ClassCastException if a different operation type is injected.
        this.operation = operation as UIProviderPluginOperation
    }

    override fun asyncInvoke(
        caller: Context?,
        method: String?,
        arguments: Map<String, String>?,
        data: Any?,
        onSuccess: ((result: JsonObject?) -> Unit)?,
        onError: ((e: Exception) -> Unit)?
    ) {
        // A fresh copy, so the caller's map is never changed; null arguments give an empty map.
        val args = arguments?.toMutableMap() ?: HashMap()
        // A non-null method overwrites any "method" entry already present.
        method?.let { args["method"] = it }
        this.operation.defaultInvoke(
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
        this.operation.defaultInvoke(
            caller, args, data,
            { d -> synchronized(signal) {
                // Only the first callback to get here counts; once the wait has ended and set
                // operationFinish, late ones are dropped.
                if (!operationFinish) {
                    result = d
                    operationFinish = true
                    signal.countDown()
                }
            } }, { e -> synchronized(signal) {
                if (!operationFinish) {
                    // The flag stays false so the block below throws; a success arriving before
                    // that block still wins and returns its result.
                    mErrorMsg = e.message ?: "invoke failed"
                    signal.countDown()
                }
            } }
        )

        // No success within the wait: report the callback's error, or a timeout if none came
        signal.await(500, TimeUnit.MILLISECONDS)
        synchronized(signal) {
        if (!operationFinish) {
            operationFinish = true
            if (mErrorMsg.isNullOrEmpty()) {
                // Also reached when the error's message was an empty string.
                throw TimeoutException()
            } else {
                throw Exception(mErrorMsg)
            }
        }
        return result
        }
    }

    override fun provideProviderName(): String = "provider"

    override fun provideOperationName(): String = "operation"

    override fun provideWrapperLevel(): Int = 1

}
