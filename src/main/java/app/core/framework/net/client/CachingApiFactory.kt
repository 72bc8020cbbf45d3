/*
 * Builds Retrofit service proxies while reusing one OkHttpClient per client key and one Retrofit
 * per base URL plus client key. Each public create call first computes the client key, building
 * and storing the client if it is absent. getServiceFromCache then derives the Retrofit key,
 * builds or reuses that Retrofit, and asks it for the service. Both maps are shared by every
 * caller of this factory instance. Creation uses a check, a lock on the map and a second check, so
 * concurrent callers build at most one instance per key.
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
import java.util.concurrent.ConcurrentHashMap

/**
 * 通过缓存 OkHttpClient 与 Retrofit 实例创建请求服务的工厂类
 *
 */
class CachingApiFactory : ApiServiceFactory {
    /**
     * Keyed by the string from getOrCreateOkHttpKey, which is the secure flag, an underscore and
     * the security parameter's string form; timeouts are not in the key, so a cached client keeps
     * the timeouts of the call that first built it.
     */
    val okHttpClients: MutableMap<String, OkHttpClient> = ConcurrentHashMap()
    val retrofits: MutableMap<String, Retrofit> = ConcurrentHashMap()

    /**
     * Uses a client built with isSecure = true; a null securityParam yields a null key, so the
     * result is null and nothing is built.
     */
    override fun <T> createService(baseUrl: String, serviceClass: Class<*>, securityParam: SecurityParam?, connectTimeout: Long, readTimeout: Long): T? {
        return getServiceFromCache(baseUrl, serviceClass, getSecureClientKey(securityParam, connectTimeout, readTimeout))
    }

    override fun <T> createSecureService(baseUrl: String, serviceClass: Class<*>, securityParam: SecurityParam?, connectTimeout: Long, readTimeout: Long): T? {
        // The !! throws NullPointerException for a null securityParam before getServiceFromCache's
        // try, so that case reaches the caller instead of returning null; the client is built with
        // isSecure = false.
        return getServiceFromCache(baseUrl, serviceClass, getOkHttpKey(securityParam!!, connectTimeout, readTimeout))
    }

    override fun <T> createDefaultSecureService(baseUrl: String, serviceClass: Class<*>, connectTimeout: Long, readTimeout: Long): T? {
        // The parameter is read from the common info provider on every call, so one with a
        // different string form selects or builds a different cached client.
        return createSecureService(baseUrl, serviceClass,
                ServiceLocator.getService(ICommonInfoProvider::class.java).securityParam, connectTimeout, readTimeout)
    }

    override fun <T> createDefaultService(baseUrl: String, serviceClass: Class<*>, connectTimeout: Long, readTimeout: Long): T? {
        // Goes through createService, so a null parameter here returns null instead of throwing.
        return createService(baseUrl, serviceClass,
                ServiceLocator.getService(ICommonInfoProvider::class.java).securityParam, connectTimeout, readTimeout)
    }

    /**
     * 获取客户端操作实例
     *
     * @param baseUrl       基于路由
     * @param serviceClass  操作实体
     * @param okHttpKey     缓存请求属性
     * @param <T>           对象
     * @return 实体对象
     */
    fun <T> getServiceFromCache(baseUrl: String?, serviceClass: Class<*>, okHttpKey: String?): T? {
        var serviceValue: T? = null
        try {
            // TextUtils.isEmpty treats null as empty, so null inputs return null here and the !!
            // below cannot see a null.
            if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(okHttpKey)) return null
            // The client must already be cached under the key; the public methods ensure this by
            // calling getOrCreateOkHttpKey first, and an unknown key quietly yields null.
            if (okHttpClients[okHttpKey] != null) {
                val retrofitKey: String? = getOrCreateRetrofit(baseUrl!!, okHttpKey!!)
                val retrofit: Retrofit = retrofits[retrofitKey]
                        ?: throw Exception("instance of retrofit is Uninstantiated (null)")
                // Unchecked cast, so a T that does not match serviceClass fails later with
                // ClassCastException; Retrofit.create rejects non-interface classes, which the
                // catch turns into null.
                serviceValue = retrofit.create(serviceClass) as T?
            }
        } catch (e: Exception) {
            // Every failure, including Retrofit rejecting a base URL whose path lacks a trailing
            // slash, is printed and becomes a null return.
            e.printStackTrace()
        }
        return serviceValue
    }

    private fun getOkHttpKey(securityParam: SecurityParam, connect: Long, read: Long): String? {
        return getOrCreateOkHttpKey(securityParam, false, connect, read)
    }

    /**
     * 获取或创建 okhttpclient实例
     *
     * @return okhttpclient字符串识别码
     */
    private fun getOrCreateOkHttpKey(securityParam: SecurityParam?, isSecure: Boolean,
                                     connectTimeout: Long, readTimeout: Long): String? {
        // Example: isSecure = true with a parameter printing as P gives "true_P"; the callers in
        // this class never pass a null parameter here.
        val okHttpStr = java.lang.Boolean.toString(isSecure) + "_" + securityParam
        if (okHttpClients[okHttpStr] == null) {
            // Re-checking under the lock stops two threads that both saw a miss from each building
            // a client.
            synchronized(okHttpClients) {
                if (okHttpClients[okHttpStr] == null) {
                    val builder = NetworkManager.getBuilderFactory().newClientBuilder(
                            securityParam, isSecure, connectTimeout, readTimeout)
                    val client = builder.build()
                    okHttpClients[okHttpStr] = client
                }
            }
        }
        return okHttpStr
    }

    /**
     * 获取 okhttpclient字符串识别码，securityParam 为空时返回 null
     *
     * @return okhttpclient字符串识别码
     */
    private fun getSecureClientKey(securityParam: SecurityParam?, connectTimeout: Long,
                                   readTimeout: Long): String? {
        return if (securityParam == null) null else getOrCreateOkHttpKey(securityParam, true, connectTimeout, readTimeout)
    }

    /**
     * 获取或创建 retrofit 实例
     *
     * @param baseurl         基地址
     * @return retrofit 实例的缓存键
     */
    fun getOrCreateRetrofit(baseurl: String, okHttpClientKey: String): String? {
        val key = "$baseurl" + "_" + okHttpClientKey
        if (retrofits[key] == null) {
            synchronized(retrofits) {
                if (retrofits[key] == null) {
                    val builder = Retrofit.Builder()
                    builder.baseUrl(baseurl)
                    // Reads the client by key without checking; getServiceFromCache calls this
                    // only after it has confirmed the client exists.
                    builder.client(okHttpClients[okHttpClientKey])
                    builder.addConverterFactory(RetrofitSupport.createFactory())
                    // Lets service methods return RxJava 2 types, alongside the converter from
                    // RetrofitSupport.
                    builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    val retrofit = builder.build()
                    retrofits[key] = retrofit
                }
            }
        }
        return key
    }
}
