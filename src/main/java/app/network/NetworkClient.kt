/*
 * Builds the ApiService lazily on first access to api and caches it until resetService clears it,
 * so the next access rebuilds it with current settings. Interceptors run in the order they are
 * added: logging, any extras from the provider, the per-method @Timeout adjuster, then the
 * clientid setter. The trust manager and hostname verifier come from the provider when present.
 * The base URL is the platform REST URL, or a string resource if that URL is null or empty.
 */
package app.network

import app.card.launcher.AppLauncher
import app.common.AppContext
import app.service.ServiceLocator
import com.quaralia.ec.R
import com.quaralia.ec.ecservice.IECInternalCommonInfoProvider
import com.quaralia.ec.ecservice.IECInternalNetworkServiceProvider
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Invocation
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext

object NetworkClient {

    val networkProvider = ServiceLocator.loadService(IECInternalNetworkServiceProvider::class.java)


    private val commonInfoProvider = ServiceLocator.loadService(IECInternalCommonInfoProvider::class.java)
    private var service: ApiService?=null
    val api: ApiService
        get(){
            if (service == null) {
                val builder = Retrofit.Builder()
                val okHttpClientBuilder = OkHttpClient().newBuilder()
                okHttpClientBuilder.addInterceptor(LoggingInterceptor())
                // The extras receive the common security param, or Pair(0, empty array) when the
                // provider or the value is null. A null list adds nothing.
                networkProvider?.provideExtraInterceptors(
                    commonInfoProvider?.securityParam ?: Pair(0, arrayOf()), true
                )
                    ?.forEach { okHttpClientBuilder.addInterceptor(it) }

                if (networkProvider?.provideTrustManager() != null) {
                    // If SSL setup throws, the error is printed and the client keeps the default
                    // socket factory.
                    try {
                        val sslContext = SSLContext.getInstance("SSL")
                        sslContext.init(null, arrayOf(networkProvider.provideTrustManager()!!), SecureRandom())
                        okHttpClientBuilder.sslSocketFactory(sslContext.socketFactory)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                networkProvider?.provideHostnameVerifier()?.let {
                    okHttpClientBuilder.hostnameVerifier(it)
                }

                // Reads the Invocation tag that Retrofit attaches to each request to find @Timeout
                // on the called interface method. When it is present, connect, read and write
                // limits are each set to that many milliseconds for this call only (3000 for
                // getMpDetail). Otherwise the client defaults stay.
                okHttpClientBuilder.addInterceptor { chain ->
                    val request = chain.request()

                    // 获取 Retrofit 方法上的 @Timeout 注解
                    val timeout = request.tag(Invocation::class.java)
                        ?.method()
                        ?.getAnnotation(Timeout::class.java)

                    timeout?.let {
                        val timeoutValue = it.timeout.toLong() // 毫秒
                        return@addInterceptor chain
                            .withConnectTimeout(timeoutValue.toInt(), TimeUnit.MILLISECONDS)
                            .withReadTimeout(timeoutValue.toInt(), TimeUnit.MILLISECONDS)
                            .withWriteTimeout(timeoutValue.toInt(), TimeUnit.MILLISECONDS)
                            .proceed(request)
                    }

                    chain.proceed(request)
                }
                okHttpClientBuilder.addInterceptor(ClientIdInterceptor())
                val httpClient = okHttpClientBuilder.build()
                builder.client(httpClient)
                val baseUrl: String = if (AppLauncher.getPlatformRestUrl().isNullOrEmpty()) AppContext.application
                    .getString(R.string.ec_applet_base_url) else AppLauncher.getPlatformRestUrl()!!
                builder.baseUrl(baseUrl)
                builder.addConverterFactory(GsonConverterFactory.create())
                service = builder.build().create(ApiService::class.java)
            }

            return service!!
        }

    fun resetService() {
        service = null
    }

    /**
     * Sets the clientid header from AppLauncher.getFallbackUrl(). When that value is null or
     * empty, the request passes through unchanged.
     */
    class ClientIdInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            val builder = request.newBuilder()
            val fallbackUrl = AppLauncher.getFallbackUrl()
            val clientId = fallbackUrl
            if (!clientId.isNullOrEmpty()) {
                // Removing the header first leaves a single clientid value instead of adding a
                // second one.
                builder.removeHeader("clientid")
                builder.addHeader("clientid", clientId)
                request = builder.build()
            }
            val response = chain.proceed(request)
            return response
        }
    }
}
