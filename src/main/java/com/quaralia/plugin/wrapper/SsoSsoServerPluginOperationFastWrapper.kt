/*
 * Presents a SsoServerPluginOperation through the PluginOperationWrapper interface, forwarding
 * calls to its defaultInvoke. injectOperation has to be called first to fill the lateinit
 * operation field. asyncInvoke simply relays success or failure to optional callbacks. syncInvoke
 * blocks the calling thread for up to 500 ms on a latch, then returns the JSON result or throws,
 * depending on which callback arrived first.
 */
package com.quaralia.plugin.wrapper

import android.content.Context
import com.quaralia.sso.plugin.fast.SsoServerPluginOperation
import com.google.gson.JsonObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import plugin.operation.PluginOperation
import plugin.operation.PluginOperationWrapper

class SsoSsoServerPluginOperationFastWrapper : PluginOperationWrapper<Context> {
    private lateinit var operation: SsoServerPluginOperation

    override fun injectOperation(operation: PluginOperation<Context>) {
        // Any operation of another type causes a ClassCastException at injection time.
        this.operation = operation as SsoServerPluginOperation
    }

    override fun asyncInvoke(
        context: Context?,
        method: String?,
        parameterMap: Map<String, String>?,
        extraObj: Any?,
        onSuccess: ((JsonObject?) -> Unit)?,
        onError: ((Exception) -> Unit)?
    ) {
        val resolvedParameters = parameterMap?.toMutableMap() ?: HashMap()
        method?.let {
            resolvedParameters["method"] = it
        }
        // Null callbacks are accepted. In that case the matching result or error is dropped
        // without notice.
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
        // A fresh copy of the parameters is made per call, so concurrent calls don't share or
        // alter the caller's map. The method value replaces any existing "method" key.
        val resolvedParameters = parameterMap?.toMutableMap() ?: HashMap()
        method?.let {
            resolvedParameters["method"] = it
        }
        operation.defaultInvoke(context, resolvedParameters, extraObj, {
            synchronized(countDownLatch) { if (!isComplete) {
                result = it
                isComplete = true
                countDownLatch.countDown()
            } }
        }, {
            // On error, only the message is kept and isComplete stays false. The post-wait block
            // sees this and throws Exception(errorMsg).
            synchronized(countDownLatch) { if (!isComplete) {
                errorMsg = it.message ?: "invoke failed"
                countDownLatch.countDown()
            } }
        })
        // make sure countDownLatch would be stopped
        countDownLatch.await(500, TimeUnit.MILLISECONDS)
        // Once the wait times out or is released, this block decides the outcome. It marks the
        // call complete so that a late success or error callback changes nothing. For example,
        // with no reply by 500 ms, the caller gets a TimeoutException.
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
    /**
     * This wrapper shares the operation name "serverOperation" with the Bzt server wrapper, but it
     * reports level 1 where that one reports 2.
     */
    override fun provideWrapperLevel(): Int = 1
}
