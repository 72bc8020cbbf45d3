/*
 * Adapts an IflytekSpeechRecognitionAction to PluginOperationWrapper by passing each call to its
 * defaultInvoke with the method name merged into the parameters. injectOperation must run first,
 * since the operation field is lateinit. asyncInvoke hands the callbacks straight through, while
 * syncInvoke blocks up to 500 ms on a latch and then returns the JSON or throws.
 */
package com.quaralia.plugin.wrapper

import android.content.Context
import com.quaralia.speech.fastplugin.IflytekSpeechRecognitionAction
import com.google.gson.JsonObject
import plugin.operation.PluginOperation
import plugin.operation.PluginOperationWrapper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class SpeechIflytekSpeechRecognitionActionFastWrapper :
    PluginOperationWrapper<android.content.Context> {

    private lateinit var operation: IflytekSpeechRecognitionAction

    override fun injectOperation(operation: PluginOperation<android.content.Context>) {
        // The cast throws ClassCastException for any other PluginOperation type.
        this.operation = operation as IflytekSpeechRecognitionAction
    }

    override fun asyncInvoke(
        context: Context?,
        method: String?,
        params: Map<String, String>?,
        extra: Any?,
        onResult: ((result: JsonObject?) -> Unit)?,
        onError: ((e: Exception) -> Unit)?
    ) {
        // Copying leaves the caller's map untouched; {"a":"1"} with method "start" becomes
        // {"a":"1","method":"start"}, overwriting any "method" key.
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
        // Callbacks may write these from another thread, so each access is guarded by
        // synchronized(latch).
        var result: JsonObject? = null
        var hasCompleted = false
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
                    // hasCompleted stays false here, so the check after the wait throws this
                    // message.
                    errorMessage = exception.message ?: "invoke failed"
                    latch.countDown()
                } }
            })
        // Without a result in time, report the error message or a timeout
        latch.await(500, TimeUnit.MILLISECONDS)
        synchronized(latch) {
        if (!hasCompleted) {
            // Marking completion under the lock turns any callback arriving after the timeout into
            // a no-op.
            hasCompleted = true
            throw if (errorMessage.isNullOrEmpty()) TimeoutException() else Exception(errorMessage)
        }
        // Only reached after the result callback; result is null if the operation delivered null
        // JSON.
        return result
        }
    }
    override fun provideProviderName(): String = "provider"
    override fun provideOperationName(): String = "recognize"
    override fun provideWrapperLevel(): Int = 1
}
