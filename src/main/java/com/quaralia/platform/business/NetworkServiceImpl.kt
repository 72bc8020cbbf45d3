/*
 * Supplies the network layer's error mapping and its extra request interceptor. handleException
 * turns any throwable into an ApiException with a numeric category code, keeping a server-provided
 * message for HTTP errors. provideExtraInterceptors returns one interceptor that adds auth and
 * client headers to each request and encrypts the "params" field of form bodies through the
 * located ISecurityProvider. On the way back, it rewrites configured status codes to 403. The
 * hostname verifier and trust manager hooks both return null.
 */
package com.quaralia.platform.business

import android.net.ParseException
import android.text.TextUtils
import app.common.ConfigStore
import app.common.RequestParamsBuilder
import com.quaralia.core.util.security.SecurityParam
import com.quaralia.platform.service.providers.INetworkProvider
import com.quaralia.platform.service.providers.ISecurityProvider
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializer
import app.core.net.RetrofitFactory
import app.core.framework.net.client.NetworkManager
import log.config.LogTag
import service.locator.ServiceLocator
import app.net.exception.ApiException
import okhttp3.FormBody
import okhttp3.Interceptor
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.io.NotSerializableException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.X509TrustManager

open class NetworkServiceImpl: INetworkProvider {
    /**
     * Checks run in order and the first matching type wins: an existing ApiException passes
     * through unchanged, and anything unmatched, including a null throwable, becomes code 4000.
     */
    override fun handleException(e: Throwable?): ApiException {
        return when {
            e is ApiException -> e
            //HTTP错误
            e is HttpException -> {
                // The exception message is the default; it is replaced only when the error body
                // parses as a LogTag with a non-null tag. Parse failures are printed and the
                // default is kept. Reading the body with string() consumes it, e.g. a 404 becomes
                // ApiException(404, message, 404).
                var errorMsg = e.message
                val responseBody = e.response()?.errorBody()?.string()
                if (responseBody != null && responseBody.isNotEmpty()) {
                    try {
                        val errorResponse: LogTag = Gson().fromJson(responseBody, LogTag::class.java)
                        if (errorResponse.tag != null) {
                            errorMsg = errorResponse.tag
                        }
                    } catch (ex: Exception) {
                        //解析失败,不用处理
                        ex.printStackTrace()
                    }
                }
                ApiException(e.code(), errorMsg, e.code())
            }
            //连接错误
            e is SocketTimeoutException -> ApiException(4001, "", e)
            e is ConnectException -> ApiException(4001, "", e)
            e is ConnectTimeoutException -> ApiException(4001, "", e)
            e is UnknownHostException -> ApiException(4001, "", e)
            //空指针或SSL错误
            e is NullPointerException -> ApiException(4002, "", e)
            e is SSLHandshakeException -> ApiException(4003, "", e)
            //类转换错误
            e is ClassCastException -> ApiException(4004, "", e)
            //解析错误
            e is JsonParseException || e is JSONException|| e is JsonSerializer<*>
                    || e is NotSerializableException || e is ParseException -> ApiException(4005, "", e)
            e is IllegalStateException -> ApiException(4006, e)
            else -> ApiException(4000, e)
        }
    }

    override fun provideExtraInterceptors(
        securityParam: SecurityParam?,
        isSecurityEnable: Boolean
    ): List<Interceptor?> {
        val controlInterceptor = Interceptor { chain ->
            val original = chain.request()
            //基于原请求创建构建器
            val requestBuilder = original.newBuilder()
            // The lowercased copy is used only for matching, so "appLogin" and "AppLogin" are both
            // excluded from the Authorization header; the request keeps its original URL.
            val oldUrl = original.url().toString()
            val currentUrl = oldUrl.lowercase(Locale.ROOT)
            val token = RetrofitFactory.getAuthorization()
            // Authorization is added only when security is enabled, the URL is not a login or
            // token-refresh call, and the token is non-empty.
            if (isSecurityEnable && !currentUrl.contains("applogin") && !currentUrl.contains("refreshtoken")) {
                if (!TextUtils.isEmpty(token)) {
                    requestBuilder.header("Authorization", token)
                }
            }

            // header() replaces any same-named header already on the request, so these three
            // headers always carry the current config and request-param values.
            val clientId = ConfigStore.getString("oauth-client-id")
            requestBuilder.header("clientid", clientId)

            val userToken = RequestParamsBuilder.buildRequestParams()
            requestBuilder.header("User-Token", userToken)

            val frameInfo = RequestParamsBuilder.getAppInfoJson()
            requestBuilder.header("MobileFrame-Info", frameInfo)
            // Only form-encoded bodies are rebuilt; other bodies and body-less requests are sent
            // unchanged apart from the headers.
            if (original.body() is FormBody) {
                val body = original.body() as FormBody
                val builder = FormBody.Builder()
                var i = 0
                val length = body.size()
                while (i < length) {
                    val key = body.name(i)
                    // Only fields named exactly "params" are encrypted. Every other field is
                    // copied with its already-encoded name and value through addEncoded, so it is
                    // not encoded twice, and field order is kept.
                    if (TextUtils.equals(key, "params")) {
                        var paramsValue = body.value(i)
                        // Application-parameter URLs take the SM2 path with mode 1, under which
                        // SecurityServiceImpl passes no key to the plugin. Other URLs are
                        // encrypted only when securityParam is present and enabled; otherwise the
                        // value is sent as plain text.
                        if (NetworkManager.instance.isAppParamsUrl(currentUrl)) {
                            //应用参数接口固定使用SM2默认公钥加密
                            paramsValue = (ServiceLocator.getService(
                                ISecurityProvider::class.java
                            ).encryptWithMode(body.value(i), SecurityParam(2, arrayOf("")), 1))
                        } else {
                            //按安全参数加密(AES或SM2)
                            if (securityParam != null && securityParam.isSecurityEnable) {
                                paramsValue = (ServiceLocator.getService(ISecurityProvider::class.java).encrypt(paramsValue, securityParam))
                            }
                        }
                        builder.add("params", paramsValue)
                    } else {
                        builder.addEncoded(body.encodedName(i), body.encodedValue(i))
                    }
                    i++
                }
                // Keeps the original HTTP method while swapping in the rebuilt body.
                requestBuilder.method(original.method(), builder.build())
            }

            var response = chain.proceed(requestBuilder.build())
            val code = response.code()
            // The match is a substring test on the configured string: with "401,500", a 401 or 500
            // response reaches the caller as 403, with its body kept.
            val errorCodes = ConfigStore.getString("ejs_error-status-code")
            if (!TextUtils.isEmpty(errorCodes) && errorCodes.contains(code.toString())) {
                //修改状态码
                response = response.newBuilder().code(403)
                    .build()
            }
            response
        }
        return listOf(controlInterceptor)
    }

    override fun provideHostnameVerifier(): HostnameVerifier? {
        return null
    }

    override fun provideTrustManager(): X509TrustManager? {
        return null
    }
}
