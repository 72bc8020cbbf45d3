/*
 * Finds ServiceProvider implementations through java.util.ServiceLoader and caches them by class
 * name.
 */
package app.service

import app.service.provider.ServiceProvider
import java.util.ServiceLoader

/**
 * 服务查找者
 */
object ServiceLocator {
    private val services = HashMap<String, ServiceProvider>()

    /**
     * Returns the cached instance or the first one ServiceLoader yields. A miss isn't cached, so
     * the next call searches again.
     */
    fun <T : ServiceProvider> loadService(tClass: Class<T>): T? {
        if (services.containsKey(tClass.name)) {
            return services[tClass.name] as T
        }
        var service: T? = null
        val services = ServiceLoader.load(tClass).iterator()
        if (services.hasNext()) {
            service = services.next()
        }
        if (service != null) {
            this.services[tClass.name] = service
        }

        return service
    }
}
