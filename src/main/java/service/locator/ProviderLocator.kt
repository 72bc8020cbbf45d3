package service.locator

import service.api.Service2

/**
 * The provider-named face of [ServiceLocator]: the same ServiceLoader lookup and the same cache.
 */
object ProviderLocator {

    @JvmStatic
    fun <T : Service2> getService(tClass: Class<T>): T = ServiceLocator.getService(tClass)

    @JvmStatic
    fun <T : Service2> getProvider(tClass: Class<T>): T = ServiceLocator.getService(tClass)

    @JvmStatic
    fun <T : Service2> findProvider(tClass: Class<T>): T? = ServiceLocator.findService(tClass)
}
