package lib.core.applet

/**
 * Weex 引擎设置：cacheEnabled 为 false 时不加载本地缓存的骨架屏
 */
object EngineConfig {
    @JvmStatic
    var cacheEnabled = true

    @JvmStatic
    fun isCacheEnabled() = cacheEnabled
}
