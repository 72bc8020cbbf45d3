/*
 * Adapts a ContactRx2ServerPluginOperation to PluginOperationWrapper under operation name
 * "serverOperation" and provider name "provider". asyncInvoke passes results straight to the
 * optional callbacks. syncInvoke blocks the calling thread for up to 500 ms and turns the outcome
 * into a return value, a TimeoutException or a plain Exception. injectOperation must run before
 * either call.
 */
package com.quaralia.plugin.wrapper

import android.content.Context
import com.quaralia.contact.plugin.fast.ContactRx2ServerPluginOperation
import com.google.gson.JsonObject
import plugin.operation.PluginOperation
import plugin.operation.PluginOperationWrapper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class ContactContactRx2ServerPluginOperationFastWrapper : PluginOperationWrapper<Context> {

    private lateinit var operation: ContactRx2ServerPluginOperation

    override fun injectOperation(operation: PluginOperation<Context>) {
        this.operation = operation as ContactRx2ServerPluginOperation
    }

    override fun asyncInvoke(target: Context?, method: String?, params: Map<String, String>?, extra: Any?, onSuccess: ((t: JsonObject?) -> Unit)?, onError: ((t: Exception) -> Unit)?) {
        // A missing onSuccess or onError is tolerated: the lambdas passed on are never null and
        // simply do nothing in that case.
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
            // A callback records anything only while isInterrupt is false. Because the latch
            // starts at a count of 1, a single countDown releases the waiting thread.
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
            if (errorMessage.isNullOrEmpty()) {
                throw java.util.concurrent.TimeoutException()
            } else {
                throw Exception(errorMessage)
            }
        } else {
            // Returns whatever onSuccess delivered, which may itself be null. For example, a
            // success after 120 ms returns that object without waiting out the full 500 ms.
            return result
        }
        }
    }

    override fun provideWrapperLevel(): Int {
        return 1
    }

    override fun provideOperationName(): String {
        return "serverOperation"
    }

    override fun provideProviderName(): String {
        return "provider"
    }
}

private const val KEY_METHOD = "method"
