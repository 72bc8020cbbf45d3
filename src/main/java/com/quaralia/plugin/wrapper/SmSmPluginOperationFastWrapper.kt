/*
 * Wraps an SmPluginOperation for the plugin framework under the operation name "operation",
 * provider "provider" and level 1. Calls are forwarded to defaultInvoke with a copied parameter
 * map whose "method" key carries the requested method. asyncInvoke simply relays the callbacks,
 * and syncInvoke waits at most 500 ms for the first one to finish. injectOperation has to be
 * called before invoking.
 */
package com.quaralia.plugin.wrapper

import android.content.Context
import com.quaralia.sm.plugin.fast.SmPluginOperation
import com.google.gson.JsonObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import plugin.operation.PluginOperation
import plugin.operation.PluginOperationWrapper

class SmSmPluginOperationFastWrapper : PluginOperationWrapper<Context> {
    private lateinit var operation: SmPluginOperation
    override fun injectOperation(operation: PluginOperation<Context>) {
        // The injected operation must be an SmPluginOperation, or the cast throws
        // ClassCastException.
        this.operation = operation as SmPluginOperation
    }

    override fun asyncInvoke(
        context: Context?,
        method: String?,
        params: Map<String, String>?,
        extra: Any?,
        callback: ((JsonObject?) -> Unit)?,
        errorCallback: ((Exception) -> Unit)?
    ) {
        // The caller's map is copied, so adding "method" never changes it; a null map starts
        // empty.
        val params = params?.toMutableMap() ?: hashMapOf()
        method?.apply {
            params["method"] = this
        }
        operation.defaultInvoke(context, params, extra, {
            callback?.invoke(it)
        }, {
            errorCallback?.invoke(it)
        })
    }

    override fun syncInvoke(
        context: Context?,
        method: String?,
        params: Map<String, String>?,
        extra: Any?
    ): JsonObject? {
        var result: JsonObject? = null
        var hasCallback = false
        var errorMessage: String? = null
        val countDownLatch = CountDownLatch(1)
        var params = params?.toMutableMap() ?: hashMapOf()
        method?.apply {
            params["method"] = this
        }
        operation.defaultInvoke(context, params, extra, {
            // The monitor on the latch serialises the callbacks with the caller's timeout check,
            // so a result is stored at most once.
            synchronized(countDownLatch) { if (!hasCallback) {
                result = it
                hasCallback = true
                countDownLatch.countDown()
            } }
        }, {
            synchronized(countDownLatch) { if (!hasCallback) {
                // A null exception message becomes "invoke failed", so this path normally ends in
                // a plain Exception rather than a timeout.
                errorMessage = it.message ?: "invoke failed"
                countDownLatch.countDown()
            } }
        })
        // The wait ends on the first countDown or after 500 ms, whichever comes first.
        countDownLatch.await(500L, TimeUnit.MILLISECONDS)//最多500毫秒
        synchronized(countDownLatch) {
        if (!hasCallback) {//没有成功回调
            // Once the flag is set, a result arriving after the wait is discarded instead of
            // overwriting anything.
            hasCallback = true
            if (errorMessage.isNullOrEmpty()) {
                throw TimeoutException()
            } else {
                throw Exception(errorMessage)
            }
        }
        // Can be null when the operation reports success with a null JsonObject.
        return result
        }
    }

    override fun provideOperationName(): String {
        return "operation"
    }

    override fun provideProviderName(): String {
        return "provider"
    }

    override fun provideWrapperLevel(): Int {
        return 1
    }
}
