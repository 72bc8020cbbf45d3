/*
 * Registry that finds PluginOperation implementations with ServiceLoader, wraps each in a wrapper
 * class found by name, and stores wrappers by plugin, provider and operation name. Until
 * loadPlugins or register has run, every lookup misses; a miss throws in invokeSync and goes to
 * onError in dispatchAsync.
 */
package plugin.manager

import android.content.Context
import com.google.gson.JsonObject
import plugin.operation.PluginOperation
import plugin.operation.PluginOperationWrapper
import java.util.Locale
import java.util.ServiceConfigurationError
import java.util.ServiceLoader

class PluginManager private constructor() {

    /**
     * A plugin key can map to an empty provider map when its wrapper failed to load.
     */
    val plugins = HashMap<String, HashMap<String, HashMap<String, PluginOperationWrapper<Context>>>>()

    object Holder{
        private val manager = PluginManager()
        fun getManager(): PluginManager = manager
    }

    companion object {
        fun getInstance(): PluginManager = Holder.getManager()
    }

    /**
     * Any missing level throws IllegalArgumentException naming all four parts, key included.
     */
    @Throws(Exception::class)
    fun invokeSync(context: Context?, pluginName: String, providerName: String, operationName: String,
                   key: String?, params: Map<String, String>?, param: Any?): JsonObject? =
            (plugins[pluginName]?.get(providerName)?.get(operationName) ?:
            throw IllegalArgumentException("invalid plugin: $pluginName.$providerName.$operationName.$key"))
                    .syncInvoke(context, key, params, param)

    fun dispatchAsync(context: Context?, pluginName: String, providerName: String, operationName: String,
                              key: String?, params: Map<String, String>?, param: Any?,
                               onSuccess: ((result: JsonObject?) -> Unit)?, onError: ((ex: Exception) -> Unit)?) {
        // asyncInvoke returns Unit, so the elvis branch runs only on a failed lookup; with a null
        // onError a miss is silent.
        plugins[pluginName]?.get(providerName)?.get(operationName)?.let {
            it.asyncInvoke(context, key, params, param, onSuccess, onError)
        } ?: onError?.invoke(IllegalArgumentException("invalid plugin: $pluginName.$providerName.$operationName.$key"))
    }

    fun capitalize(s: String): String {
        // Only the first character changes, using the default locale: "route" becomes "Route",
        // while "Route" and "" come back unchanged.
        return if (s.isNotEmpty()) s[0].let { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }.plus(s.substring(1)) else s
    }

    /**
     * load plugins using ServiceLoader
     *
     */
    @Suppress("UNCHECKED_CAST")
    fun loadPlugins() {
        val operations = ServiceLoader.load(PluginOperation::class.java).iterator()
        while (true) {
            // A listed operation that cannot be loaded is skipped; the ones after it still load.
            val pluginOperation = try { if (!operations.hasNext()) break; operations.next() } catch (e: ServiceConfigurationError) { continue }
                    // The plugin entry is created before wrapping, so a failed wrapper leaves an
                    // empty entry that hasPlugin reports as false.
                    pluginOperation.providePluginName().apply {
                        if (!plugins.containsKey(this))
                            plugins[this] = HashMap()
                        wrapAndRegister(this, pluginOperation as PluginOperation<Context>)
                    }
                }
    }

    fun wrapAndRegister(pluginName: String, pluginOperation: PluginOperation<Context>) {
        // The class name joins the capitalized plugin name, the operation's simple class name and
        // FastWrapper, so plugin map with class RouteOp gives MapRouteOpFastWrapper; it needs a
        // public no-argument constructor.
        try {
            (Class.forName("com.quaralia.plugin.wrapper.${capitalize(pluginName)}${pluginOperation::class.java.simpleName}FastWrapper").getConstructor().newInstance()
                    as PluginOperationWrapper<Context>).let {
                it.injectOperation(pluginOperation)
                register(pluginName, it.provideProviderName(), it.provideOperationName(), it)
            }
        } catch (e: Exception) {
            // A missing class, failed cast or constructor error is printed and the operation stays
            // unregistered.
            e.printStackTrace()
        }
    }

    fun hasPlugin(pluginName: String): Boolean {
        return !plugins[pluginName].isNullOrEmpty()
    }

    fun register(pluginName: String, providerName: String, operationName: String, wrapper:
    PluginOperationWrapper<Context>) {
        if (!plugins.containsKey(pluginName))
            plugins[pluginName] = HashMap()
        if (!plugins[pluginName]!!.containsKey(providerName))
            plugins[pluginName]!![providerName] = HashMap()
        // The higher provideWrapperLevel wins: level 2 replaces an existing level 1, but an equal
        // level keeps the wrapper registered first.
        plugins[pluginName]!![providerName]!![operationName]?.let {
            if (it.provideWrapperLevel() < wrapper.provideWrapperLevel()) plugins[pluginName]!![providerName]!![operationName] = wrapper
        } ?: apply { plugins[pluginName]!![providerName]!![operationName] = wrapper }
    }
}
