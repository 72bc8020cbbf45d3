/*
 * Wraps a SsoLocalPluginOperation behind PluginOperationWrapper and exposes its defaultInvoke
 * either asynchronously through caller callbacks or synchronously with a 500 ms limit. The
 * operation must be supplied through injectOperation before any invoke, since it is held in a
 * lateinit field. Each call builds its own parameter copy carrying the method name. The blocking
 * path coordinates with the callbacks through a single latch whose monitor also guards the shared
 * result, flag and error message.
 */
package com.quaralia.plugin.wrapper

import android.content.Context
import com.quaralia.sso.plugin.fast.SsoLocalPluginOperation
import com.google.gson.JsonObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import plugin.operation.PluginOperation
import plugin.operation.PluginOperationWrapper

class SsoSsoLocalPluginOperationFastWrapper : PluginOperationWrapper<Context> {
    private lateinit var operation: SsoLocalPluginOperation

    override fun injectOperation(operation: PluginOperation<Context>) {
        // The cast fails with ClassCastException for any operation that is not a
        // SsoLocalPluginOperation.
        this.operation = operation as SsoLocalPluginOperation
    }

    override fun asyncInvoke(
        context: Context?,
        method: String?,
        parameterMap: Map<String, String>?,
        extraObj: Any?,
        onSuccess: ((JsonObject?) -> Unit)?,
        onError: ((Exception) -> Unit)?
    ) {
        // The caller's map is copied rather than modified. If the method is null, no "method" key
        // is added, and any key the caller supplied stays.
        val resolvedParameters = parameterMap?.toMutableMap() ?: HashMap()
        method?.let {
            resolvedParameters["method"] = it
        }
        operation.defaultInvoke(context, resolvedParameters, extraObj, {
            onSuccess?.invoke(it)
        }, {
            onError?.invoke(it)
        })
    }

    override fun syncInvoke(
        context: Context?,
        method: String?,
        parameterMap: Map<String, String>?,
        extraObj: Any?
    ): JsonObject? {
        var result: JsonObject? = null
        var isComplete = false
        var errorMsg: String? = null
        val countDownLatch = CountDownLatch(1)
        val resolvedParameters = parameterMap?.toMutableMap() ?: HashMap()
        method?.let {
            resolvedParameters["method"] = it
        }
        operation.defaultInvoke(context, resolvedParameters, extraObj, {
            // Both callbacks and the check after the wait lock the same latch, so result,
            // isComplete and errorMsg are seen consistently across threads. The !isComplete test
            // keeps only the first outcome.
            synchronized(countDownLatch) { if (!isComplete) {
                result = it
                isComplete = true
                countDownLatch.countDown()
            } }
        }, {
            synchronized(countDownLatch) { if (!isComplete) {
                // The fallback text means an error with no message still ends in Exception("invoke
                // failed") rather than a TimeoutException.
                errorMsg = it.message ?: "invoke failed"
                countDownLatch.countDown()
            } }
        })
        // make sure countDownLatch would be stopped
        countDownLatch.await(500, TimeUnit.MILLISECONDS)
        // When neither callback has arrived within 500 ms, errorMsg is still null and a
        // TimeoutException is thrown. An error that arrived in time is rethrown as a plain
        // Exception carrying its message.
        synchronized(countDownLatch) {
        if (!isComplete) {
            isComplete = true
            throw if (errorMsg.isNullOrEmpty()) {
                TimeoutException()
            } else {
                Exception(errorMsg)
            }
        }
        return result
        }
    }

    override fun provideProviderName(): String = "provider"
    override fun provideOperationName(): String = "localOperation"
    /**
     * Shares "provider" with the other wrappers here. Its operation name is "localOperation" and
     * its level is 1.
     */
    override fun provideWrapperLevel(): Int = 1
}
