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
        this.operation = operation as SmPluginOperation
    }

    override fun asyncInvoke(
        params1: Context?,
        params2: String?,
        params3: Map<String, String>?,
        params4: Any?,
        callback: ((JsonObject?) -> Unit)?,
        errorCallback: ((Exception) -> Unit)?
    ) {
        // Copy so adding "method" leaves the caller's map unchanged; a null map becomes empty.
        val params3 = params3?.toMutableMap() ?: hashMapOf()
        params2?.apply {
            // Overrides any "method" key already in the map.
            params3["method"] = this
        }
        // Results pass straight through; with a null callback they are dropped.
        operation.defaultInvoke(params1, params3, params4, {
            callback?.invoke(it)
        }, {
            errorCallback?.invoke(it)
        })
    }

    override fun syncInvoke(
        params1: Context?,
        params2: String?,
        params3: Map<String, String>?,
        params4: Any?
    ): JsonObject? {
        var callback: JsonObject? = null
        var hasCallback = false
        var errorCallback: String? = null
        val countDownLatch = CountDownLatch(1)
        var params3 = params3?.toMutableMap() ?: hashMapOf()
        params2?.apply {
            params3["method"] = this
        }
        operation.defaultInvoke(params1, params3, params4, {
            // Only the first success is kept.
            synchronized(countDownLatch) { if (!hasCallback) {
                callback = it
                hasCallback = true
                countDownLatch.countDown()
            } }
        }, {
            synchronized(countDownLatch) { if (!hasCallback) {
                // The fallback text keeps an error without a message from being reported as a
                // timeout.
                errorCallback = it.message ?: "invoke failed"
                countDownLatch.countDown()
            } }
        })
        countDownLatch.await(500L, TimeUnit.MILLISECONDS)//最多500毫秒
        // Decided by the flag, not the await result: an error, or no success within 500 ms,
        // throws.
        synchronized(countDownLatch) {
        if (!hasCallback) {//没有成功回调
            hasCallback = true
            if (errorCallback.isNullOrEmpty()) {
                throw TimeoutException()
            } else {
                throw Exception(errorCallback)
            }
        }
        // Null when the operation succeeded with a null result.
        return callback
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
