/*
 * Contract that PluginManager relies on: injectOperation supplies the PluginOperation, the
 * provider and operation names key the registry, the level decides between duplicates, and the
 * invoke methods run synchronously or through callbacks.
 */
package plugin.operation

import com.google.gson.JsonObject

interface PluginOperationWrapper<C> {
    fun injectOperation(operation: PluginOperation<C>)
    fun provideProviderName(): String
    fun provideOperationName(): String
    fun provideWrapperLevel(): Int
    fun syncInvoke(context: C?, key: String?, params: Map<String, String>?, param: Any?): JsonObject?
    fun asyncInvoke(context: C?, key: String?, params: Map<String, String>?, param: Any?,
                    onSuccess: ((result: JsonObject?) -> Unit)?, onError: ((ex: Exception) -> Unit)?)
}
