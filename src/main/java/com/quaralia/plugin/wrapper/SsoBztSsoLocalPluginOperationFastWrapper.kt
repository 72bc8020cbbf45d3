/*
 * Wraps a BztSsoLocalPluginOperation behind PluginOperationWrapper, forwarding calls to its
 * defaultInvoke with the method name added under the "method" key. The operation is lateinit, so
 * injectOperation has to be called before asyncInvoke or syncInvoke. The async path forwards
 * callbacks as given; the sync path waits up to 500 ms for the first callback and converts it into
 * a return value or an exception.
 */
package com.quaralia.plugin.wrapper

import android.content.Context
import com.quaralia.workarea.bzt.plugin.sso.BztSsoLocalPluginOperation
import com.google.gson.JsonObject
import plugin.operation.PluginOperation
import plugin.operation.PluginOperationWrapper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class SsoBztSsoLocalPluginOperationFastWrapper :
    PluginOperationWrapper<android.content.Context> {

    private lateinit var operation: BztSsoLocalPluginOperation

    override fun injectOperation(operation: PluginOperation<android.content.Context>) {
        // Injecting a different PluginOperation type fails here with ClassCastException.
        this.operation = operation as BztSsoLocalPluginOperation
    }

    override fun asyncInvoke(
        context: Context?,
        method: String?,
        params: Map<String, String>?,
        extra: Any?,
        onResult: ((result: JsonObject?) -> Unit)?,
        onError: ((e: Exception) -> Unit)?
    ) {
        // The mutable copy lets "method" be added without changing params; a null params map
        // yields just {"method": method}.
        val safeParams = params?.toMutableMap() ?: hashMapOf()
        if (method != null) safeParams["method"] = method
        operation.defaultInvoke(
            context,
            safeParams,
            extra,
            { json ->
                onResult?.invoke(json)
            },
            { exception ->
                onError?.invoke(exception)
            })
    }

    override fun syncInvoke(
        context: Context?,
        method: String?,
        params: Map<String, String>?,
        extra: Any?
    ): JsonObject? {
        var result: JsonObject? = null
        var hasCompleted = false
        // The latch is both the wake-up signal and the lock shared by the callbacks and the
        // waiting thread.
        val latch = CountDownLatch(1)
        var errorMessage: String? = null
        val safeParams = params?.toMutableMap() ?: hashMapOf()
        if (method != null) safeParams["method"] = method
        operation.defaultInvoke(
            context,
            safeParams,
            extra,
            { json ->
                synchronized(latch) { if (!hasCompleted) {
                    result = json
                    hasCompleted = true
                    latch.countDown()
                } }
            },
            { exception ->
                synchronized(latch) { if (!hasCompleted) {
                    // A null exception message becomes "invoke failed", so the thrown Exception
                    // always carries text.
                    errorMessage = exception.message ?: "invoke failed"
                    latch.countDown()
                } }
            })
        // Without a result in time, report the error message or a timeout
        latch.await(500, TimeUnit.MILLISECONDS)
        synchronized(latch) {
        if (!hasCompleted) {
            // After a timeout no callback can still set result, because this flag is checked under
            // the same lock.
            hasCompleted = true
            // No callback within 500 ms leaves errorMessage null, which yields TimeoutException.
            throw if (errorMessage.isNullOrEmpty()) TimeoutException() else Exception(errorMessage)
        }
        return result
        }
    }
    override fun provideProviderName(): String = "provider"
    override fun provideOperationName(): String = "localOperation"
    override fun provideWrapperLevel(): Int = 2
}
