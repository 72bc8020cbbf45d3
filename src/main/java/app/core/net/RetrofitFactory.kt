package app.core.net

import app.core.framework.net.client.CachingApiFactory
import app.core.framework.net.client.DirectApiServiceFactory
import com.quaralia.core.util.security.SecurityParam
import com.quaralia.platform.service.providers.ICommonInfoProvider
import okhttp3.MediaType
import service.locator.ServiceLocator

/**
 * Retrofit services for the app's servers: [getService] reuses one client and service per base
 * URL, [createService] builds a fresh one each call. Both give null when the base URL is unusable.
 */
object RetrofitFactory {
    private const val CONNECT_TIMEOUT = 15L
    private const val READ_TIMEOUT = 15L

    @JvmField
    val CONTENT_TYPE_FORM: MediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")!!

    private val cachingFactory = CachingApiFactory()
    private val directFactory = DirectApiServiceFactory()

    @JvmStatic
    fun <T> getService(baseUrl: String, serviceClass: Class<T>): T? =
        cachingFactory.createDefaultService(baseUrl, serviceClass, CONNECT_TIMEOUT, READ_TIMEOUT)

    @JvmStatic
    fun <T> createService(baseUrl: String, serviceClass: Class<T>): T? =
        directFactory.createDefaultService(baseUrl, serviceClass, CONNECT_TIMEOUT, READ_TIMEOUT)

    @JvmStatic
    fun <T> createService(baseUrl: String, serviceClass: Class<T>, securityParam: SecurityParam?): T? =
        directFactory.createService(baseUrl, serviceClass, securityParam, CONNECT_TIMEOUT, READ_TIMEOUT)

    /** "Bearer <access token>" of the signed-in user, "" when there is no token. */
    @JvmStatic
    fun getAuthorization(): String {
        val accessToken = ServiceLocator.getService(ICommonInfoProvider::class.java).token.optString("access_token")
        return if (accessToken.isNullOrEmpty()) "" else "Bearer $accessToken"
    }
}
