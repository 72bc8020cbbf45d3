/*
 * Maps request failures to ApiException codes and supplies one OkHttp interceptor for every
 * request. The interceptor adds authorization, client and area headers, then rebuilds form bodies
 * so that the "params" field is encrypted or decrypted by target host. The host is chosen by
 * comparing the lowercased request URL with getMainEmp's origin and with a platform URL from
 * ConfigStore.
 */
package com.quaralia.workarea.bzt.service

import android.net.ParseException
import android.text.TextUtils
import app.common.ConfigStore
import app.core.net.RetrofitFactory
import app.core.framework.net.client.NetworkManager
import app.net.exception.ApiException
import service.locator.ServiceLocator
import app.util2.LocaleManager
import com.quaralia.core.util.security.SecurityParam
import com.quaralia.platform.business.NetworkServiceImpl
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.platform.service.providers.ISecurityProvider
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializer
import okhttp3.FormBody
import okhttp3.Interceptor
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.io.NotSerializableException
import java.util.Locale
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.X509TrustManager

open class BztNetworkServiceImpl: NetworkServiceImpl() {

    private val mCommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)

    override fun provideTrustManager(): X509TrustManager? = null

    override fun provideHostnameVerifier(): HostnameVerifier? = null

    /**
     * Branches are tested in order and the first match wins. An ApiException passes through
     * unchanged, and an HttpException keeps its HTTP status as the code. Timeouts, refused
     * connections and unknown hosts all share 4001, and parse or serialization errors share 4005.
     * Anything else, including a null throwable (no is-check matches null), becomes 4000.
     */
    override fun handleException(throwable: Throwable?): ApiException {
        return when (throwable) {
            is ApiException -> throwable
            is HttpException -> ApiException(throwable.code(), throwable.message, throwable.code())
            is SocketTimeoutException -> ApiException(4001, "", throwable)
            is ConnectException -> ApiException(4001, "", throwable)
            is ConnectTimeoutException -> ApiException(4001, "", throwable)
            is UnknownHostException -> ApiException(4001, "", throwable)
            is NullPointerException -> ApiException(4002, "", throwable)
            is SSLHandshakeException -> ApiException(4003, "", throwable)
            is ClassCastException -> ApiException(4004, "", throwable)
            is JsonParseException, //Gson
            is JSONException, //Json
            is JsonSerializer<*>, //Gson
            is NotSerializableException,
            is ParseException -> ApiException(4005, "", throwable)
            is IllegalStateException -> ApiException(4006, throwable)
            else -> ApiException(4000, throwable)
        }
    }

    companion object {
        private const val LANGUAGE_TYPE = "languagetype"
    }

    /**
     * The URL is lowercased with Locale.ROOT before any check, so every contains and startsWith
     * test compares against the lowercase form.
     */
    override fun provideExtraInterceptors(securityParam: SecurityParam?, withToken: Boolean): List<Interceptor> {
        val interceptors = ArrayList<Interceptor>()
        interceptors.add(Interceptor { chain ->
            val original = chain.request()
            // Request customization: add request headers
            val requestBuilder = original.newBuilder()
            val originalUrl = original.url().toString().lowercase(Locale.ROOT)
            val platformUrl = ConfigStore.getString("")
            if (withToken) {
                // URLs containing applogin or refreshtoken never get an Authorization header.
                // Platform URLs get the sub-token as Bearer; every other URL gets
                // RetrofitFactory's value plus the languagetype header.
                if (!originalUrl.contains("applogin") && !originalUrl.contains("refreshtoken")) {
                    if (!TextUtils.isEmpty(platformUrl) && originalUrl.startsWith(platformUrl)) {
                        requestBuilder.header("Authorization", "Bearer ${ConfigStore.getString("ejs_subToken")}")
                    } else {
                        requestBuilder.header("Authorization", RetrofitFactory.getAuthorization())
                        requestBuilder.header(LANGUAGE_TYPE, LocaleManager.getCachedLanguage())
                    }
                }
            }
            requestBuilder.header("clientid", ConfigStore.getString("oauth-client-id"))
            if (originalUrl.contains("getselectedunitorg")) {
                requestBuilder.header("appcode", ConfigStore.getString("ejs_areacode"))
            }

            // Rebuild form bodies, encrypting the "params" field depending on the target host
            val body = original.body()
            // Only form bodies are rebuilt, and other bodies pass unchanged. Fields other than
            // params are copied with their original encoding. Under the main origin, app-params
            // URLs are encrypted, and others go through decrypt only when securityParam is
            // enabled. Under the platform URL, params is encrypted, and it is left as is on any
            // other host.
            if (body is FormBody) {
                val builder = FormBody.Builder()
                for (i in 0 until body.size()) {
                    if (TextUtils.equals(body.name(i), "params")) {
                        var params = body.value(i)
                        if (originalUrl.startsWith(getMainEmp())) {
                            if (NetworkManager.instance.isAppParamsUrl(originalUrl)) {
                                params = ServiceLocator.getService(ISecurityProvider::class.java).encryptWithMode(
                                    body.value(i),
                                    SecurityParam(2, arrayOf("")), 1)
                            } else {
                                if (securityParam != null && securityParam.isSecurityEnable) {
                                    params = ServiceLocator.getService(ISecurityProvider::class.java).decrypt(params, securityParam)
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(platformUrl) && originalUrl.startsWith(platformUrl)){
                                params = ServiceLocator.getService(ISecurityProvider::class.java).encryptWithMode(
                                    body.value(i), SecurityParam(2, arrayOf("")), 1)
                            }
                        }
                        builder.add("params", params)
                    } else {
                        builder.addEncoded(body.encodedName(i), body.encodedValue(i))
                    }
                }
                requestBuilder.method(original.method(), builder.build())
            }

            chain.proceed(requestBuilder.build())
        })
        return interceptors
    }

    private fun getMainEmp(): String {
        var url=ConfigStore.getString("ejs_bztPlatformUrl")
        if (TextUtils.isEmpty(url)) {
            url = mCommonInfoProvider.getPlatformRestUrl().toString()

        }
        val parsedUrl = URL(url)
        val path: String = parsedUrl.path
        url = url.removeSuffix(path)
        url = url.replace(":" + parsedUrl.defaultPort, "")
        return url
    }
}
