/*
 * Adapts a WplPagePluginOperation to the PluginOperationWrapper contract, registered as
 * "openNewPage" under "provider". injectOperation must run before either invoke. Both invoke paths
 * copy the caller's map, add the method name under "method" and pass it to defaultInvoke.
 * asyncInvoke only relays the two callbacks, while syncInvoke blocks the caller on a latch until a
 * callback fires or 500 ms pass.
 */
package com.quaralia.plugin.wrapper

import android.content.Context
import com.quaralia.app.plugin.fast.WplPagePluginOperation
import com.google.gson.JsonObject
import plugin.operation.PluginOperation
import plugin.operation.PluginOperationWrapper
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class ValvirioWplPagePluginOperationFastWrapper : PluginOperationWrapper<Context> {
    /**
     * Set only by injectOperation; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var operation: WplPagePluginOperation
    override fun injectOperation(operation: PluginOperation<Context>) {
        // Any other operation type fails here with ClassCastException.
        this.operation = operation as WplPagePluginOperation
    }

    override fun asyncInvoke(
        context: Context?,
        method: String?,
        param: Map<String, String>?,
        callback: Any?,
        success: ((data: JsonObject?) -> Unit)?,
        failed: ((error: Exception) -> Unit)?
    ) {
        // Copied so the caller's map is left unchanged; a null map becomes an empty one.
        val params = param?.toMutableMap() ?: HashMap()
        // Overwrites any "method" key in param: param {"method":"a"} with method "b" sends "b". A
        // null method leaves param as is.
        method?.let { params += "method" to it }
        operation.defaultInvoke(context, params, callback, {
            success?.invoke(it)
        }, {
            failed?.invoke(it)
        })
    }

    override fun syncInvoke(
        context: Context?,
        method: String?,
        param: Map<String, String>?,
        callback: Any?
    ): JsonObject? {
        // 完成信号
        val latch = CountDownLatch(1)
        // Guarded by the latch monitor; once true, later callbacks are ignored.
        var finished: Boolean = false
        var invokeSuccessHolder: JsonObject? = null
        var invokeErrorMessageHolder: String? = null
        val params = param?.toMutableMap() ?: HashMap()
        method?.let { params += "method" to it }
        operation.defaultInvoke(context, params, callback, {
            synchronized(latch) { if (!finished) {
                invokeSuccessHolder = it
                finished = true
                latch.countDown()
            } }
        }, {
            synchronized(latch) { if (!finished) {
                // finished stays false, so the check after waiting throws this message.
                invokeErrorMessageHolder = it.message ?: "invoke failed"
                latch.countDown()
            } }
        })
        // The boolean result is ignored; timeout versus callback is decided from finished and the
        // stored message.
        latch.await(500, TimeUnit.MILLISECONDS)
        synchronized(latch) {
        if (!finished) {
            // Marks the call done so a callback arriving after the timeout changes nothing.
            finished = true
            val message = invokeErrorMessageHolder
            if (!message.isNullOrEmpty()) {
                throw Exception(message)
            } else {
                // Reached when nothing fired within 500 ms, or when the error message was an empty
                // string.
                throw TimeoutException()
            }
        }
        // Null if the operation reported success with null data.
        return invokeSuccessHolder
        }
    }

    override fun provideOperationName() = "openNewPage"

    override fun provideProviderName() = "provider"

    override fun provideWrapperLevel() = 1 //fast

}
