/*
 * Finds Service2 implementations with java.util.ServiceLoader and caches one per interface, keyed
 * by class name.
 */
package service.locator

import java.util.ServiceLoader
import service.api.Service2

object ServiceLocator {

    @JvmField
    val services: MutableMap<String, Service2> = HashMap()

    /**
     * Throws IllegalStateException in the cases where findService returns null.
     */
    @JvmStatic
    fun <T : Service2> getService(tClass: Class<T>): T = findService(tClass) ?: throw IllegalStateException("service ${tClass.name} implementation not found in project scope")

    @JvmStatic
    fun <T : Service2> findService(tClass: Class<T>): T? {
        return if (services.containsKey(tClass.name)) {
            services[tClass.name] as T
        } else {
            // Only the first implementation is used, and only successful lookups are cached, so a
            // missing service is searched for again on every call.
            ServiceLoader.load(tClass).iterator().let { var result: T? = null; if (it.hasNext()) result = it.next(); result?.let { found -> services.put(tClass.name, found) }; result }
        }
    }

}
