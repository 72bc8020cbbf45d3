/*
 * Declares how callers get a Retrofit service proxy of type T for a base URL with connect and read
 * timeouts, where null means none could be made. The Default variants drop securityParam, which
 * both implementations here fetch from ServiceLocator.
 */
package app.core.framework.net.client

import com.quaralia.core.util.security.SecurityParam

/**
 * 创建 Retrofit 服务的工厂。
 *
 */
interface ApiServiceFactory {
    /**
     * T is not tied to serviceClass, so the caller's expected type decides the cast, and a
     * mismatch shows up only where the result is used.
     */
    fun <T> createService(baseUrl: String, serviceClass: Class<*>, securityParam: SecurityParam?, connectTimeout: Long, readTimeout: Long): T?

    fun <T> createSecureService(baseUrl: String, serviceClass: Class<*>, securityParam: SecurityParam?, connectTimeout: Long, readTimeout: Long): T?
    fun <T> createDefaultSecureService(baseUrl: String, serviceClass: Class<*>, connectTimeout: Long, readTimeout: Long): T?
    fun <T> createDefaultService(baseUrl: String, serviceClass: Class<*>, connectTimeout: Long, readTimeout: Long): T?
}
