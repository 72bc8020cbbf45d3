/*
 * Holds a process-wide singleton whose interceptor list and per-host cookie map are exposed
 * through the companion. It also supplies the default OkHttpBuilderFactory that both service
 * factories use. Each builder wires in CookieStore over the shared cookies, timeouts in seconds,
 * SSL settings from the network provider or SslConfigHelper, a small connection pool and a fixed
 * interceptor order. The provider is looked up once, when the companion initializes.
 */
package app.core.framework.net.client

import okhttp3.logging.HttpLoggingInterceptor as LoggingInterceptor
import app.core.framework.net.SslConfigHelper
import app.core.framework.support.interceptor.CommonInterceptor
import service.locator.ServiceLocator
import com.quaralia.core.net.SimpleRequest
import com.quaralia.core.util.security.SecurityParam
import com.quaralia.platform.service.providers.INetworkProvider
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Cookie
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * Configures a reusable OkHttpClient builder with SSL, timeout and extra interceptors.
 * 主要作用：
 * 1.设置网络请求的网络框架构造和cookies的存储取值器
 * 2.设置网络请求的链接超时和读取超时的时间参数
 * 3.设置网络协议框架对网层同的https链接校验证书信任识别
 * 4.设置网络请求的连接池
 * 5.设置网络请求的日志显示框架
 * 6.设置网络请求得到的数据做特例过滤和更改处理的拦截器
 *
 */
class NetworkManager private constructor() {
    /**
     * Global interceptors added last to every new builder; the list is read at build time, so
     * additions affect only clients built afterwards, not ones CachingApiFactory already holds.
     */
    private val interceptors = ArrayList<Interceptor>()
    /**
     * Maps host to its cookies; CookieStore reads and writes it.
     */
    private val cookies = HashMap<String, List<Cookie>>()

    fun isAppParamsUrl(url: String): Boolean {
        return url.lowercase().contains("getappparams")
                || url.lowercase().contains("appstartparams")
    }

    companion object {
        val instance = NetworkManager()
        /**
         * Fetched once and reused for every builder this factory creates.
         */
        private val networkProvider = ServiceLocator.getService(INetworkProvider::class.java)
        private var builderFactory: OkHttpBuilderFactory = object : OkHttpBuilderFactory {
            /**
             * 	创建网络请求构造器
             *
             *	@return 网络请求构造器
             */
            override fun newClientBuilder(securityParam: SecurityParam?, isSecure: Boolean,
                                          connectTimeout: Long, readTimeout: Long): OkHttpClient.Builder {
                // A fresh builder per call, so settings from one call never carry into another.
                val builder = OkHttpClient().newBuilder()
                //设置cookies存储器
                builder.cookieJar(CookieStore())
                //设置连接超时时间
                builder.connectTimeout(connectTimeout, TimeUnit.SECONDS)
                //设置读取超时时间
                builder.readTimeout(readTimeout, TimeUnit.SECONDS)
                // The socket factory always comes from SslConfigHelper; only the paired trust
                // manager comes from the provider when it supplies one, else from the helper.
                if (networkProvider.provideTrustManager() != null) {
                    builder.sslSocketFactory(SslConfigHelper.getSslSocketFactory(), networkProvider.provideTrustManager()!!)
                } else {
                    builder.sslSocketFactory(SslConfigHelper.getSslSocketFactory(), SslConfigHelper.getTrustManager())
                }
                // Same fallback rule for hostname verification.
                if (networkProvider.provideHostnameVerifier() != null) {
                    builder.hostnameVerifier(networkProvider.provideHostnameVerifier()!!)
                } else {
                    builder.hostnameVerifier(SslConfigHelper.getHostnameVerifier())
                }
                // Keeps at most 5 idle connections, each evicted after 1 second idle.
                builder.connectionPool(ConnectionPool(5, 1, TimeUnit.SECONDS))
                // Application interceptors run in the order added: CommonInterceptor, then
                // logging, provider extras, and the global list last.
                builder.addInterceptor(CommonInterceptor())
                if (SimpleRequest.NEED_LOG) {
                    val loggingInterceptor = LoggingInterceptor()
                    // LoggingInterceptor always logs at body level: loggingInterceptor.setLevel(LoggingInterceptor.Level.BODY)
                    builder.addInterceptor(loggingInterceptor)
                }
                // Extras may vary with the security parameter and secure flag; null or empty adds
                // none.
                val extraInterceptors = networkProvider.provideExtraInterceptors(securityParam, isSecure)
                if (extraInterceptors != null && extraInterceptors.isNotEmpty()) {
                    for (interceptor in extraInterceptors) {
                        builder.addInterceptor(interceptor)
                    }
                }
                for (interceptor in getInterceptors()) {
                    builder.addInterceptor(interceptor)
                }
                return builder
            }
        }

        fun getCookies(): HashMap<String, List<Cookie>> {
            return instance.cookies
        }

        fun getInterceptors(): ArrayList<Interceptor> {
            return instance.interceptors
        }

        fun getBuilderFactory(): OkHttpBuilderFactory {
            return builderFactory
        }
    }
}
