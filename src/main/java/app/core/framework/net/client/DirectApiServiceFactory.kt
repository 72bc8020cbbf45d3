/*
 * Builds a fresh OkHttpClient and Retrofit for every service request and caches nothing. Each call
 * therefore pays the construction cost and gets its own connection pool. The create methods get a
 * client from NetworkManager's builder factory and pass it to buildService, which assembles
 * Retrofit and creates the proxy.
 */
package app.core.framework.net.client

import android.text.TextUtils
import app.core.framework.support.retrofit.RetrofitSupport
import service.locator.ServiceLocator
import com.quaralia.core.util.security.SecurityParam
import com.quaralia.platform.service.providers.ICommonInfoProvider
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * 不缓存 OkHttpClient 与 Retrofit 实例的服务工厂
 *
 */
class DirectApiServiceFactory : ApiServiceFactory {
    /**
     * Builds the client with isSecure = true; unlike the caching factory, a null securityParam is
     * passed on to the builder factory rather than producing null.
     */
    override fun <T> createService(baseUrl: String, serviceClass: Class<*>, securityParam: SecurityParam?, connectTimeout: Long, readTimeout: Long): T? {
        return buildService(baseUrl, serviceClass, buildClient(securityParam, connectTimeout, readTimeout))
    }

    override fun <T> createSecureService(baseUrl: String, serviceClass: Class<*>, securityParam: SecurityParam?, connectTimeout: Long, readTimeout: Long): T? {
        // Uses isSecure = false and, unlike the caching factory, also accepts a null securityParam
        // without throwing.
        return buildService(baseUrl, serviceClass, createClientBuilder(securityParam, connectTimeout, readTimeout).build())
    }

    override fun <T> createDefaultSecureService(baseUrl: String, serviceClass: Class<*>, connectTimeout: Long, readTimeout: Long): T? {
        return createSecureService(baseUrl, serviceClass,
                ServiceLocator.getService(ICommonInfoProvider::class.java).securityParam, connectTimeout, readTimeout)
    }

    override fun <T> createDefaultService(baseUrl: String, serviceClass: Class<*>, connectTimeout: Long, readTimeout: Long): T? {
        return createService(baseUrl, serviceClass,
                ServiceLocator.getService(ICommonInfoProvider::class.java).securityParam, connectTimeout, readTimeout)
    }

    fun <T> buildService(baseUrl: String, serviceClass: Class<*>, client: OkHttpClient?): T? {
        var result: T? = null
        try {
            // The create methods above never pass a null client, so that check guards direct
            // callers; an empty base URL returns null.
            if (TextUtils.isEmpty(baseUrl) || client == null) return null
            val builder = Retrofit.Builder()
            builder.baseUrl(baseUrl)
            builder.client(client)
            builder.addConverterFactory(RetrofitSupport.createFactory())
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            val retrofit = builder.build()
            // Unchecked cast; Retrofit errors such as a non-interface class or a base URL without
            // a trailing slash are caught and become null.
            result = retrofit.create(serviceClass) as T?
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Client construction runs outside buildService's try, so anything thrown while building the
     * client reaches the caller.
     */
    private fun createClientBuilder(securityParam: SecurityParam?, connectTimeout: Long, readTimeout: Long): OkHttpClient.Builder {
        return NetworkManager.getBuilderFactory().newClientBuilder(securityParam, false, connectTimeout, readTimeout)
    }

    private fun buildClient(securityParam: SecurityParam?, connectTimeout: Long, readTimeout: Long): OkHttpClient {
        val builder = NetworkManager.getBuilderFactory().newClientBuilder(securityParam, true, connectTimeout, readTimeout)
        return builder.build()
    }
}
