/*
 * Wraps a ContactLocalPluginOperation so callers can invoke it either with callbacks or as a
 * blocking call that returns a JsonObject. Both paths send params, plus the method name under
 * KEY_METHOD, to defaultInvoke. injectOperation has to be called beforehand, or reading the
 * lateinit operation throws. The wrapper reports the operation name "localOperation".
 */
package com.quaralia.plugin.wrapper

import android.content.Context
import com.quaralia.contact.plugin.fast.ContactLocalPluginOperation
import com.google.gson.JsonObject
import plugin.operation.PluginOperation
import plugin.operation.PluginOperationWrapper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class ContactContactLocalPluginOperationFastWrapper : PluginOperationWrapper<Context> {

    private lateinit var operation: ContactLocalPluginOperation

    override fun injectOperation(operation: PluginOperation<Context>) {
        this.operation = operation as ContactLocalPluginOperation
    }

    override fun asyncInvoke(target: Context?, method: String?, params: Map<String, String>?, extra: Any?, onSuccess: ((t: JsonObject?) -> Unit)?, onError: ((t: Exception) -> Unit)?) {
        // A null params becomes an empty HashMap; otherwise a copy is taken, so adding the method
        // key never touches the caller's map.
        operation.defaultInvoke(target, (params?.toMutableMap() ?: HashMap<String, String>()).apply {
            if (method != null) {
                put(KEY_METHOD, method)
            }
        }, extra, { onSuccess?.invoke(it) }, { onError?.invoke(it) })
    }

    override fun syncInvoke(target: Context?, method: String?, params: Map<String, String>?, extra: Any?): JsonObject? {
        var result: JsonObject? = null
        var isInterrupt = false
        var errorMessage: String? = null
        val countDownLatch = CountDownLatch(1)
        operation.defaultInvoke(target, (params?.toMutableMap() ?: HashMap<String, String>()).apply {
            if (method != null) {
                put(KEY_METHOD, method)
            }
        }, extra, {
            synchronized(countDownLatch) { if (!isInterrupt) {
                result = it
                isInterrupt = true
                countDownLatch.countDown()
            } }
        }, {
            // isInterrupt is left false on failure, so after the wait the block below sees a
            // non-empty errorMessage and rethrows it. A null message is replaced so that this case
            // stays distinct from a timeout.
            synchronized(countDownLatch) { if (!isInterrupt) {
                errorMessage = it.message ?: "invoke failed"
                countDownLatch.countDown()
            } }
        })
        // Wait up to 500 ms for either callback
        countDownLatch.await(500, TimeUnit.MILLISECONDS)

        synchronized(countDownLatch) {
        if (!isInterrupt) {
            // Setting the flag under the lock makes any callback that fires after the 500 ms wait
            // a no-op. An error with an empty message is reported as TimeoutException.
            isInterrupt = true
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
        return "localOperation"
    }

    override fun provideProviderName(): String {
        return "provider"
    }
}

private const val KEY_METHOD = "method"
