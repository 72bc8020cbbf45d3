/*
 * Adapts a BztSsoServerPluginOperation to the PluginOperationWrapper contract, so callers get both
 * a callback-based call and a blocking call over the same defaultInvoke. injectOperation must run
 * before either invoke, because the operation field is lateinit and would throw if it were still
 * unset. Both invoke paths copy the parameters, add the method name under "method" and pass the
 * copy on. syncInvoke then waits on a latch and turns the callback outcome into a return value or
 * an exception.
 */
package com.quaralia.plugin.wrapper

import android.content.Context
import com.quaralia.workarea.bzt.plugin.sso.BztSsoServerPluginOperation
import com.google.gson.JsonObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import plugin.operation.PluginOperation
import plugin.operation.PluginOperationWrapper

class SsoBztSsoServerPluginOperationFastWrapper : PluginOperationWrapper<Context> {
    private lateinit var operation: BztSsoServerPluginOperation

    override fun injectOperation(operation: PluginOperation<Context>) {
        // Handing over any other PluginOperation type throws ClassCastException here, so the field
        // only ever holds this specific operation.
        this.operation = operation as BztSsoServerPluginOperation
    }

    override fun asyncInvoke(
        context: Context?,
        method: String?,
        parameterMap: Map<String, String>?,
        extraObj: Any?,
        onSuccess: ((JsonObject?) -> Unit)?,
        onError: ((Exception) -> Unit)?
    ) {
        // Copying leaves the caller's map untouched, and a null map starts empty. A non-null
        // method overwrites any "method" entry the caller supplied.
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
            // Only success sets isComplete. The error branch leaves it false, so the check after
            // the wait turns the stored message into an exception.
            synchronized(countDownLatch) { if (!isComplete) {
                result = it
                isComplete = true
                countDownLatch.countDown()
            } }
        }, {
            synchronized(countDownLatch) { if (!isComplete) {
                errorMsg = it.message ?: "invoke failed"
                countDownLatch.countDown()
            } }
        })
        // make sure countDownLatch would be stopped
        countDownLatch.await(500, TimeUnit.MILLISECONDS)
        // The wait returns after 500 ms even if no callback arrived. Setting isComplete under the
        // lock makes any later callback a no-op. For example, a reply at 700 ms is ignored because
        // the caller has already received a TimeoutException.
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
    override fun provideOperationName(): String = "serverOperation"
    override fun provideWrapperLevel(): Int = 2
}
