package plugin.operation

/**
 * Implementations are found by ServiceLoader; the plugin name becomes the top-level lookup key.
 */
interface PluginOperation<in C> {
    fun providePluginName(): String
}
