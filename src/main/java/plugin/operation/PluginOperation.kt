package plugin.operation

import com.google.gson.JsonObject

/**
 * Implementations are found by ServiceLoader; the plugin name becomes the top-level lookup key.
 */
interface PluginOperation<in C> {
    fun providePluginName(): String

    /** Runs the operation that params["method"] names and answers through one of the callbacks. */
    fun defaultInvoke(
        context: C?,
        params: Map<String, String>?,
        extra: Any?,
        successCallback: (JsonObject?) -> Unit,
        errorCallback: (Exception) -> Unit
    )
}
