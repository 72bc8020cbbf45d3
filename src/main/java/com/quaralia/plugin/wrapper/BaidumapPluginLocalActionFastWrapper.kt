/*
 * Exposes a PluginLocalAction through the PluginOperationWrapper contract, with a callback call
 * and a blocking call that both go through defaultInvoke. injectOperation must run first, because
 * both invoke methods read the lateinit operation. syncInvoke turns the two callbacks into a
 * return value or an exception by waiting on a latch.
 */
package com.quaralia.plugin.wrapper

import android.content.Context
import com.quaralia.baidumap.plugin.fast.PluginLocalAction
import com.google.gson.JsonObject
import plugin.operation.PluginOperation
import plugin.operation.PluginOperationWrapper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class BaidumapPluginLocalActionFastWrapper: PluginOperationWrapper<Context>  {

    private lateinit var operation: PluginLocalAction

    override fun injectOperation(operation: PluginOperation<Context>) {
        this.operation = operation as PluginLocalAction
    }

    override fun asyncInvoke(target: Context?, method: String?, params: Map<String, String>?, extra: Any?, onSuccess: ((t: JsonObject?) -> Unit)?, onError: ((t: Exception) -> Unit)?) {
        // toMutableMap copies params, so the caller's map is left unchanged. A non-null method
        // overwrites any "method" key already present.
        operation.defaultInvoke(target, (params?.toMutableMap() ?: HashMap<String, String>()).apply {
            if (method != null) {
                put(KEY_METHOD, method)
            }
        }, extra, { onSuccess?.invoke(it) }, { onError?.invoke(it) })
    }

    override fun syncInvoke(target: Context?, method: String?, params: Map<String, String>?, extra: Any?): JsonObject? {
        var result:JsonObject? = null
        var isInterrupt = false
        var errorMessage:String? = null
        val countDownLatch = CountDownLatch(1)
        operation.defaultInvoke(target, (params?.toMutableMap() ?: HashMap<String, String>()).apply {
            if (method != null) {
                put(KEY_METHOD, method)
            }
        }, extra, {
            // The callbacks and the waiting thread use the latch as a shared lock, so checking and
            // setting isInterrupt happens atomically. Once the waiter has given up, a late result
            // is discarded.
            synchronized(countDownLatch) { if (!isInterrupt) {
                result = it
                isInterrupt = true
                countDownLatch.countDown()
            } }
        }, {
            synchronized(countDownLatch) { if (!isInterrupt) {
                errorMessage = it.message ?: "invoke failed"
                countDownLatch.countDown()
            } }
        })
        // Wait up to 500 ms for either callback
        countDownLatch.await(500, TimeUnit.MILLISECONDS)

        synchronized(countDownLatch) {
        if (!isInterrupt) {
            isInterrupt = true
            // For example, no callback within 500 ms gives TimeoutException, while onError with a
            // null message gives Exception("invoke failed"). An error whose message is the empty
            // string is also reported as a timeout.
            if (errorMessage.isNullOrEmpty()) {
                throw java.util.concurrent.TimeoutException()
            } else {
                throw Exception(errorMessage)
            }
        } else {
            return result
        }
        }
    }

    override fun provideWrapperLevel(): Int {
        return 1
    }

    override fun provideOperationName(): String {
        return "operation"
    }

    override fun provideProviderName(): String {
        return "provider"
    }
}

private const val KEY_METHOD = "method"
